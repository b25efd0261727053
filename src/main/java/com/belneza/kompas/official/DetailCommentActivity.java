/*
 * Shows the comment thread of one article in a pull-to-refresh list and loads it ten comments per
 * page from a URL template passed in the launching intent. Each load fills in the page URL and
 * runs a Task with this activity as listener. The response callbacks hand the JSON to processData,
 * which builds the adapters for page 1 and appends to them for later pages. Three page counters
 * shared with the scroll listeners keep a new page from being asked for while one is loading.
 * onResume restarts from page 1, so the first load happens there and not in onCreate.
 */
package com.belneza.kompas.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.kompas.official.adapters.DetailCommentAdapter;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.commonsware.cwac.ThumbnailAdapter;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.TimeUtils;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Logging;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DetailCommentActivity extends Activity implements Task.TaskListener {

	private final String TAG = DetailCommentActivity.class.getSimpleName();
	private Context _context;
	private View footerView = null;
	
	private PullToRefreshListView detailCommentList;
	private ListView detailCommentListView;
	/**
	 * Passed unchanged to the write-comment screen; loading uses commentLinkFormat instead.
	 */
	public String commentLink = "";
	/**
	 * URL template holding {page} and {limit} placeholders, filled in by createLink.
	 */
	private String commentLinkFormat = "";
	private String detailKanal = "";
	private String guid = "";
	
	/**
	 * True from onCreate until the first response is processed; it keeps the first scroll listener
	 * from paging before page 1 has arrived.
	 */
	private boolean isFirstRun = false;
	
	private ThumbnailAdapter commentThumbnailAdapter = null;
	private DetailCommentAdapter detailCommentAdapter = null;
	
	/** paging handling */
	private int pageNumber = 0;
	/**
	 * Page whose request is in flight; processData resets it to 0 once a response is handled, so a
	 * value equal to pageNumber means a load is running.
	 */
	private int pageNumberOnProcess = 0;
	/**
	 * Last page whose comments arrived. It starts at -1 so no page matches before the first load.
	 */
	private int pageNumberProcess = -1;
	
	private TextView adsTimestamp;
	
	private ImageButton headerCircleButton;
	private ImageButton headerLeftButton;
	private ImageButton headerRightButton;
	private ImageView headerMain;
	private LinearLayout headerViewLayout;
	
	private LinearLayout writeCommentLayout;
	private EditText writeComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.belneza.kompas.official.R.layout.detail_comment_activity);
		
		_context = this;
		AppDelegate.setContext(this);
		View view = getLayoutInflater().inflate(R.layout.footer_endless, null, true);
		footerView = (LinearLayout) view.findViewById(R.id.footer_endless);
		
		detailCommentList = (PullToRefreshListView) findViewById(R.id.detail_comment_list);
		if(detailCommentList != null) {
			detailCommentListView = detailCommentList.getRefreshableView();
			detailCommentListView.setDivider(new ColorDrawable(getResources().getColor(R.color.landing_page_list_divider)));
			detailCommentListView.setDividerHeight(2);
			// The footer is added once, before any adapter is set, because older Android releases
			// reject addFooterView once an adapter is set.
			detailCommentListView.addFooterView(footerView);
			
			detailCommentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
	            @Override
	            public void onRefresh() 
	            {
	            	newPageRequest();
	            }
	        });
			
			detailCommentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
					// Index one past the last visible row; it equals totalItemCount only when the
					// list is scrolled to its end.
					final int lastItem = firstVisibleItem + visibleItemCount;
					
					// More than 9 rows means at least one full page of 10 has loaded; with fewer
					// rows this listener never asks for more.
					if(detailCommentAdapter != null && detailCommentAdapter.getCount() > 9) 
					{	
						// Pages only once the last requested page has arrived, the bottom is
						// reached and the first response was handled. Example: after page 2
						// arrives both counters are 2, so reaching the bottom shows the footer and
						// requests page 3; pageNumber becomes 3 and this test stays false until
						// page 3 is processed.
						if((pageNumber == pageNumberProcess) && (lastItem == totalItemCount) && !isFirstRun) 
						{
							footerView.setVisibility(View.VISIBLE);
							
							nextPageRequest();
						}
						
					}
				}
			});
		}
		
		detailCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{ }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				final int lastItem = firstVisibleItem + visibleItemCount;
				
				// pageNumberOnProcess is 0 between responses and equals pageNumber while a page
				// loads, so this test passes only when no load is running.
				if(lastItem == totalItemCount && detailCommentAdapter != null && pageNumberOnProcess != pageNumber) 
				{
					nextPageRequest();
				}
			}
		});
		
		/*
		 * set first run to true
		*/
		isFirstRun = true;
		
		// Keys read from the launching intent; the write-comment screen later receives the same
		// four values.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			commentLink = extras.getString("comment_link");
			commentLinkFormat = extras.getString("link");
			detailKanal = extras.getString("kanal");
			
			Logging.setLog(Logging.LOGTYPE.error, "detail kanal", detailKanal, null);
			
			guid = extras.getString("guid");
		}
		
		headerCircleButton = (ImageButton) findViewById(R.id.header_right_circle);
		headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);
		headerRightButton = (ImageButton) findViewById(R.id.header_right_button);
		
		if(headerLeftButton != null) {
			headerLeftButton.setVisibility(View.VISIBLE);
			headerLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.close_button));
			headerLeftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		if(headerRightButton != null) 
		{
			// The profile and circle buttons are shown only when the LOGIN_FEATURE resource is
			// true; the signed-out icon is set either way.
			if(getResources().getBoolean(R.bool.LOGIN_FEATURE)) 
			{
				headerRightButton.setVisibility(View.VISIBLE);
				headerCircleButton.setVisibility(View.VISIBLE);
			}
			headerRightButton.setImageDrawable(getResources().getDrawable(R.drawable.user_before_sign_in));
			
			headerCircleButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Auth auth = new Auth(DetailCommentActivity.this);
            		// Logged-in users get a logout confirmation; others leave this screen, which
            		// is finished before the login screen starts.
            		if(auth.isLogin())
            		{
            			createAlertDialog("Warning", "Logout?");
            		}
            		else
            		{
            			finish();
            			
            			Intent intent = new Intent(DetailCommentActivity.this, LoginActivity.class);
            			startActivity(intent);
            		}
				}
			});
		}
		
		writeComment = (EditText) findViewById(R.id.write_comment);
		writeCommentLayout = (LinearLayout) findViewById(R.id.write_comment_layout);
		
		// The comment field and its layout are made visible only when the WRITE_COMMENT_FEATURE
		// resource is true, but the click listener is attached either way.
		if(getResources().getBoolean(R.bool.WRITE_COMMENT_FEATURE)) 
		{
			writeComment.setVisibility(View.VISIBLE);
			
			writeCommentLayout.setVisibility(View.VISIBLE);
		}
		
		writeComment.setOnClickListener(onClickWriteComment);
		
		// Keeps the soft keyboard hidden when the screen opens, even though the comment field is
		// an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		addAdsTimeStamp();
	}

	@Override
	protected void onDestroy() 
	{
		commentThumbnailAdapter = null;
		detailCommentAdapter = null;
		
		super.onDestroy();
	}
	
	/**
	 * Builds a hidden banner showing the current long date on black at alpha 128 of 255, about
	 * half transparent, and adds it to the header layout. A tap on the main header image then
	 * toggles it between shown and gone.
	 */
	private void addAdsTimeStamp() {
		adsTimestamp = new TextView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		adsTimestamp.setGravity(Gravity.CENTER);
		adsTimestamp.setBackgroundColor(Color.argb(128, 0, 0, 0));
		adsTimestamp.setVisibility(View.GONE);
		adsTimestamp.setLayoutParams(layoutParams);
		adsTimestamp.setText(TimeUtils.showLongDateString());
		adsTimestamp.setTypeface(FontUtil.getLucidaBold(this));
		adsTimestamp.setPadding(0, 5, 0, 5);
		adsTimestamp.setTextColor(Color.WHITE);
		
		headerViewLayout = (LinearLayout) findViewById(R.id.header_view_layout);
		if(headerViewLayout != null) {
			headerViewLayout.addView(adsTimestamp);
		}
		
		headerMain = (ImageView) findViewById(R.id.header_main);
		if(headerMain != null) {
			headerMain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(adsTimestamp != null) {
						adsTimestamp.setVisibility(adsTimestamp.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * Empties the adapter and restarts from page 1. Used for pull-to-refresh and on every resume,
	 * which also loads the first page after onCreate.
	 */
	private void newPageRequest()
	{
		if(detailCommentAdapter != null) {
			detailCommentAdapter.clear();
			
			detailCommentAdapter.clearCounter();
		}
		
		pageNumber = 1;
		
		// Marking page 1 as in flight blocks the second scroll listener until processData resets
		// the counter.
		pageNumberOnProcess = pageNumber;
		
		loadCommentData();
	}
	
	/**
	 * Sets pageNumber and pageNumberOnProcess to the new page before loading, so both scroll
	 * listeners see it as in flight. pageNumberProcess follows when the page's comments arrive.
	 */
	private void nextPageRequest()
	{
		pageNumber = pageNumber + 1;
		
		pageNumberOnProcess = pageNumber;
		
		loadCommentData();
	}
	
	private void loadCommentData()
	{
		// Each call creates a fresh Task; its result comes back through onRequestSuccess or
		// onRequestFailed, and both call processData.
		Task task = new Task(this);
		task.setUrl(createLink());
		task.setRequest("");
		task.setTaskListener(this);
		task.execute();
	}
	
	private String createLink()
	{
		// Example: with pageNumber 3, every {page} becomes 3 and every {limit} becomes 10,
		// matching the page size the scroll listener tests against.
		String link = commentLinkFormat.replace("{page}", "" + pageNumber);
		link = link.replace("{limit}", "10");
		
		return link;
	}
	
	/**
	 * convert comment data
	 * @param data
	 */
	private synchronized void processData(JSONObject data){	
		// Cleared on any response, including failures and responses without comments, so the first
		// scroll listener may page afterwards.
		isFirstRun = false;
		
		try 
		{
			if(detailCommentList != null) {
				footerView.setVisibility(View.GONE);
			}
			
			// Pages after the first are appended to the existing adapter. Like page 1, "item" may be
			// a single object, which is then appended as a one-element array.
			if(!data.isNull("xml") && !data.getJSONObject("xml").isNull("comment"))
			{
				// Branches on the page counter as it stands now: page 1 replaces the adapters and
				// any later page appends to them.
				if(pageNumber > 1) 
				{
					JSONArray dataArray = new JSONArray();
					
					
					// optJSONArray returns null when item is a single object and not an array,
					// which selects the one-element path.
					if(data.getJSONObject("xml").getJSONObject("comment").optJSONArray("item") != null) {
						dataArray = data.getJSONObject("xml").getJSONObject("comment").getJSONArray("item");
					} else {
						dataArray.put(data.getJSONObject("xml").getJSONObject("comment").getJSONObject("item"));
					}
					
					AppDelegate applicationContext = (AppDelegate) getApplicationContext();
					
					detailCommentAdapter.addData(dataArray);
					detailCommentAdapter.notifyDataSetChanged();
					if(commentThumbnailAdapter != null) {
						commentThumbnailAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					JSONArray dataArray = new JSONArray();
					// getString yields item's JSON text, and parsing it again with JSONTokener
					// tells an object from an array. If it is neither, dataArray stays empty and
					// an adapter with no rows is set.
					String item = data.getJSONObject("xml").getJSONObject("comment").getString("item");
					Object obj = new JSONTokener(item).nextValue();
					if(obj instanceof JSONObject)
					{
						dataArray.put(data.getJSONObject("xml").getJSONObject("comment").getJSONObject("item"));
					}
					else if (obj instanceof JSONArray)
					{
						dataArray = data.getJSONObject("xml").getJSONObject("comment").getJSONArray("item");
					}
					
					ArrayList<JSONArray> arrJsonItem = new ArrayList<JSONArray>(Arrays.asList(dataArray));
				
					detailCommentAdapter = new DetailCommentAdapter(this, dataArray, R.layout.detail_comment_activity);
					
					AppDelegate appDelegate = (AppDelegate) getApplicationContext();
					
					// The ThumbnailAdapter wraps the comment adapter and uses the application's
					// cache to fill the comment_user_image views; the list is given the wrapper,
					// not the inner adapter.
					commentThumbnailAdapter = new ThumbnailAdapter(this, detailCommentAdapter, 
							appDelegate.getCache(), new int[]{R.id.comment_user_image});
					
					if(detailCommentListView != null) {
						detailCommentListView.setAdapter(commentThumbnailAdapter);
					}
				}
				
				// Recorded only when the response held xml.comment, so a response without comments
				// leaves pageNumber ahead of pageNumberProcess and keeps the first scroll listener
				// from paging.
				pageNumberProcess = pageNumber;
			}
			
			// Ends the pull-to-refresh animation after every parse that does not throw.
			if(detailCommentList != null) {
				footerView.setVisibility(View.GONE);
				detailCommentList.onRefreshComplete();
			}
		}
		catch(Exception e) 
		{
			Logging.setLog(Logging.LOGTYPE.error, "", "process detail comment data", e);
		}
		
		// Runs even after an exception, so a parse that throws still unblocks the second scroll
		// listener.
		pageNumberOnProcess = 0;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		final Auth auth = new Auth(DetailCommentActivity.this);
		// The profile button shows the picture Auth reports for the current login state.
		headerRightButton.setImageBitmap(auth.getImageLogin());
		
		// Reloads from page 1 on every resume, including the first one after onCreate and the
		// return from the write-comment screen.
		newPageRequest();
	}
	
	View.OnClickListener onClickWriteComment = new View.OnClickListener() {
		
		@Override
		public void onClick(View button) {
			if (button.getId() == R.id.write_comment) 
			{
				Auth auth = new Auth(_context);
		    	// Logged-in users go to the write-comment screen with the same article keys this
		    	// screen received; request code 1 tags its result.
		    	if(auth.isLogin()) 
		    	{
		    		/** go to detail write comment activity */
		    		Intent writeCommentIntent = new Intent(_context, DetailWriteCommentActivity.class);
		    		writeCommentIntent.putExtra("kanal", detailKanal);
		    		writeCommentIntent.putExtra("guid", guid);
		    		writeCommentIntent.putExtra("comment_link", commentLink);
		    		writeCommentIntent.putExtra("link", commentLinkFormat);
		    		startActivityForResult(writeCommentIntent, 1);
		    	} 
		    	else 
		    	{
		    		/** go to login activity */
			    	Intent intent = new Intent(_context, LoginActivity.class);
			    	startActivity(intent);
		    	}
			}
		}
	};
	
	public void createAlertDialog(String title, String message)
    {
		final Auth auth = new Auth(DetailCommentActivity.this);
    	AlertDialog.Builder confirmDialog;
    	
    	// The Builder with THEME_HOLO_LIGHT needs API 11 (Honeycomb), so older releases fall back
    	// to the default theme.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    	{
    		confirmDialog = new AlertDialog.Builder(DetailCommentActivity.this);
    	}
    	else
    	{
    		confirmDialog = new AlertDialog.Builder(DetailCommentActivity.this,
    				AlertDialog.THEME_HOLO_LIGHT);
    	}
    	
    	confirmDialog.setTitle(title);
		confirmDialog.setMessage(message);
    	confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			// Marks the user logged out and clears the stored email locally, sends the logout
    			// request, then restores the signed-out icon.
    			auth.setAuthType(Auth.AuthType.LOGOUT);
            	auth.setUrl(auth.getAuthUrl(auth.requestBuilder()));
            	auth.setLoginStatus(false);
            	auth.setEmailPref("");
            	
            	auth.request();
            	
            	dialog.dismiss();
            	
    			headerRightButton.setImageDrawable(getResources().getDrawable(R.drawable.user_before_sign_in));
    		}
    	});

    	confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});

    	confirmDialog.show();
    }

	@Override
	public void onPreExecute() 
	{ }

	@Override
	public void onRequestSuccess(Object tag, JSONObject response) 
	{
		processData(response);
		
		Logging.setLog(Logging.LOGTYPE.error, "detail comment", response.toString(), null);
	}

	@Override
	public void onRequestFailed(Object tag, JSONObject response) 
	{
		// Failure responses go through the same parsing; without xml.comment they only clear the
		// first-run flag, hide the footer, stop the refresh animation and reset the in-flight
		// counter.
		processData(response);
		
		Logging.setLog(Logging.LOGTYPE.error, "detail comment", response.toString(), null);
	}

	/**
	 * Connection errors leave pageNumberOnProcess at the requested page, so neither scroll
	 * listener asks for another page until a later load is processed.
	 */
	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int errorCode) 
	{ }

	@Override
	public void onKeyPairError() 
	{ }
}
