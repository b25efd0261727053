/*
 * Shows a pull-to-refresh news list for one channel, held in activeKanal and restored from
 * preferences at start. MasterModel loads pages and calls back onResponse, which reads the
 * channel's JSON section and turns its item field into a JSONArray. That array either fills a new
 * MasterAdapter, wrapped in a ThumbnailAdapter, or replaces or extends the current one's rows.
 * Side-menu picks, made directly or through the static iShowKanal.loadKanal, switch the channel
 * and start a new request. Row taps open detail, topic or ads screens keyed by a guid parsed from
 * the row tag. On create the activity also trims old cached details, advances a rating-prompt
 * counter and starts a version-check request.
 */
package com.belneza.kompas.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.adapters.SimpleSideMenuAdapters;
import com.belneza.kompas.official.analytics.FlurryUtil;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.commonsware.cwac.ThumbnailAdapter;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.components.TimeUtility;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.configs.Logging.LOGTYPE;
import com.belneza.kompas.official.interfaces.IShowKanal;
import com.belneza.kompas.official.interfaces.ModelResponseInterface;
import com.belneza.kompas.official.models.MasterModel;
import com.belneza.kompas.official.models.VersionCheckClass;
import com.belneza.kompas.official.receivers.ReminderBroadcastReceiver;
import com.belneza.kompas.official.views.MasterActivity;
import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the listener for MasterModel responses, list taps, drawer open and close events, and
 * the version-check Task; IShowKanal lets other code switch the channel through the static
 * iShowKanal reference.
 */
public class MainActivity extends  MasterActivity implements ModelResponseInterface , AdapterView.OnItemClickListener , DrawerGarment.IDrawerCallbacks,Task.TaskListener,IShowKanal{

	/********* GLOBAL VAR **********/
	private PullToRefreshListView activityMainList = null;
	/**
	 * Picks both the JSON tag onResponse reads and the row layout setThumbnailAdapter builds;
	 * onCreate overwrites this default with the saved channel.
	 */
	private Global.KANAL_LIST activeKanal = KANAL_LIST.terbaru; 
	/**
	 * True from the first request until the first onResponse. While it is set the scroll listener
	 * asks for no next page, because an empty list already satisfies lastItem == totalItemCount (0
	 * == 0).
	 */
	private boolean isFirstRun = false;
	/**
	 * The adapter currently shown by the list, refreshed from the list in onResponse and read by
	 * onItemClick for the row data; it stays null until a response is rendered.
	 */
	private ThumbnailAdapter thumbnailAdapter = null;
	/**
	 * Holds the rows of the last page parsed, whether the page sent them as a single JSONObject item
	 * or as a JSONArray.
	 */
	private JSONArray data = new JSONArray();

	/******** END OF GLOBAL VAR ********/
	public static IShowKanal iShowKanal = null;
	private final static int LOGIN_TAG = 1;
	/**
	 * Passed to createDialog; it is the only tag for which the positive button does any work.
	 */
	private final static int FORGOT_PASSWORD_TAG = 2;
	private MasterModel masterModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSideMenuAvailabily(true);
		setHeaderLeftButton(true);
		setHeaderRightButton(true);

		super.onCreate(savedInstanceState);
		AppDelegate.setContext(this);

		try {
			// Removes cached news_details rows whose created value is at or before the cutoff from
			// deleteBeginPeriode. Any failure is swallowed so a database error cannot stop the
			// activity from starting.
			DatabasePersistentData.deleteData(this,DatabasePersistentData.PersistentTable.news_details,"created <= '" + deleteBeginPeriode() + "'");
		} catch (Exception e) {
		}

		// Loaded before MasterModel is built so that the first request asks for the last channel
		// the user viewed.
		activeKanal = PreferenceUtil.loadLastKanal(this);

		activityMainList = (PullToRefreshListView) findViewById(R.id.acitivy_main_list);

		ImageView pullToRefreshImageArrow = (ImageView) activityMainList.findViewById(R.id.pull_to_refresh_image);

		if (pullToRefreshImageArrow != null) {
			// Hides the arrow image, found by id inside the pull-to-refresh view, when that view
			// contains it.
			pullToRefreshImageArrow.setVisibility(View.INVISIBLE);
		}

		masterModel = new MasterModel(this,activeKanal);
		masterModel.setModelResponseInterface(this);
		// The answer comes back through onResponse; this request is sent before the list listeners
		// below are attached.
		masterModel.newRequest();

		isFirstRun = true;

		if (activityMainList != null) {
			// Registers this activity for drawer events, so onDrawerOpened and onDrawerClosed can
			// disable and re-enable the list.
			sideMenuDrawerCallBack(this);

			ListView listView = activityMainList.getRefreshableView();
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.landing_page_list_divider)));
			listView.setDividerHeight(2);
			listView.setOnItemClickListener(this);	
			listView.setBackgroundColor(Color.WHITE);

			//set event on refresh at list view
			activityMainList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					if (masterModel != null) {
						// A pull starts a fresh first-page request; when onResponse later receives
						// isNewRequest true for the existing channel, it replaces the adapter rows
						// instead of appending them.
						masterModel.newRequest();
					}
				}
			});

			//set listener on scroll of list
			listView.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Counts every row the ListView holds, headers included. With firstVisibleItem
					// 5, visibleItemCount 8 and totalItemCount 13, lastItem is 13, so the bottom
					// is reached and the next page is requested. This can repeat on each scroll
					// event while the list stays at the bottom.
					final int lastItem = firstVisibleItem + visibleItemCount;

					//check if the end of scroll is reach, so we no more item in list
					if ((lastItem == totalItemCount)
							&& (masterModel != null) 
							&& !isFirstRun) {
						//next page request
						masterModel.nextPageRequest();
					}
				}

			});
		}	

		//instance of home activity
		if (iShowKanal == null) {
           // Only the first live instance registers itself; later instances leave the static
           // reference unchanged. onDestroy releases it.
           iShowKanal = this;
		}
		
		// Advances the launch counter and may show the rating dialog; every onCreate counts,
		// including recreation of this activity.
		checkShowRateGooglePlay();

		// Asks for the version status beside the list requests; onRequestFailed hands the answer to
		// updateCheckVersionObject.
		Task versionCheckTask = new Task(this);
		// Runs apart from MasterModel, with this activity as its Task listener.
		versionCheckTask.setUrl(Global.VERSION_CHECK);
		versionCheckTask.setTaskListener(this);
		versionCheckTask.executeRequest();
	}

	@SuppressWarnings("unused")
	private void createForgotPasswordDialog() {
		// Uses FORGOT_PASSWORD_TAG so the positive button opens the password page in WebViewLink.
		createDialog("Forgot Password", "Please OK for Forgot Password", "OK", "cancel", FORGOT_PASSWORD_TAG);
	}

	@SuppressWarnings("unused")
	private void createLoginDialog(){
		// The positive button calls login; both buttons close the dialog.
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);

		alertBox.setTitle("Login Dialog");
		alertBox.setMessage("Please Login using your Warta ID");
		alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				//login with account ID

				login();

				dialog.dismiss();

			}

		});
		alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		alertBox.show();
	}

	/**
	 * Builds a two-button alert whose positive action depends on tag; for any tag other than
	 * FORGOT_PASSWORD_TAG the positive button starts nothing.
	 */
	private void createDialog(String title,String message,String positiveButton,String negativeButton, final int tag){
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);

		alertBox.setTitle(title);
		alertBox.setMessage(message);
		alertBox.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (tag == FORGOT_PASSWORD_TAG) {
					Intent i = new Intent(MainActivity.this,WebViewLink.class);
					i.putExtra("link", " https://login.warta.example/act.php?do=ForgotPasswd&skin=default&sr=account&done=https%3A%2F%2Flogin.warta.example%2Flogins.php%3Fsrvc%3Dact%26sr%3Daccount%26done%3Dhttps%3A%2F%2Flogin.warta.example%2Fhome.php%3F");
					startActivity(i);
					dialog.dismiss();
				}
			}

		});
		alertBox.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		alertBox.show();
	}

	private void login() {
		// The Auth instance is never stored, so whatever login work it does has to begin in its
		// constructor.
		@SuppressWarnings("unused")
		Auth auth = new Auth(MainActivity.this,Auth.AuthType.LOGIN);
	}

	@SuppressWarnings("unused")
	private void pushActivation() {
		try {
			//check push notif status
			GCMRegistrar.checkDevice(MainActivity.this);
			GCMRegistrar.checkManifest(MainActivity.this);

			String regId = GCMRegistrar.getRegistrationId(MainActivity.this);
			// An empty id means the device has not registered yet, so it registers with the sender
			// id; otherwise the existing id is sent to the server again.
			if (regId.equals("")) {
				GCMRegistrar.register(MainActivity.this, Global.PUSH_NOTIF_SENDER_ID);
			}
			else {
				GCMIntentService.registerIdToServer(MainActivity.this, regId);
			}
		} catch (Exception ex) {

			Logging.setLog(LOGTYPE.error, "", "push activation", ex);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only when it still points to this instance, so destroying a
		// second instance leaves the first one registered.
		if (iShowKanal == this) {
			iShowKanal = null;
		}

		
		try {
			//clear push notif
			GCMRegistrar.onDestroy(MainActivity.this);	
		} catch (Exception e) {
		}
	}
	@Override
	public void onRequest() {

	}
	@Override
	public void onResume() {
		super.onResume();

		// The flag is reset after finishing, so only this resume closes the activity and a later
		// instance is not closed as well.
		if (AppDelegate.fromStaticPage) {
			finish();
			AppDelegate.fromStaticPage = false;
		}

	}

	@SuppressWarnings("unused")
	@Override
	public void onResponse(Object responseObject, int responseCode,boolean isNewRequest) {
		// Used only for the timing values in the log lines of this method.
		long startTime = System.currentTimeMillis();
		Logging.setLog(LOGTYPE.error, "", "cacheshow: "+startTime, null);

		// Cleared on every response, valid or not, which lets the scroll listener start paging.
		isFirstRun = false;
		boolean isValidRespnse = true;

		//check result
		if (responseObject == null || !responseObject.getClass().equals(JSONObject.class)) {
			// Accepts only an exact JSONObject; null, other types and subclasses skip all
			// rendering.
			isValidRespnse = false;
		}

		final JSONObject response = isValidRespnse ? (JSONObject) responseObject : null;

		// A present result tag means no further pages; the model is told the list is complete and
		// nothing is rendered.
		if (isValidRespnse && !response.isNull(Global.API_GET_HEADLINE_RESULT)) {
			//reach end of list

			if (masterModel != null) {
				masterModel.setListComplete(true);
			}			
			isValidRespnse = false;
		}

		if (isValidRespnse) {
			Logging.setLog(LOGTYPE.error, "", "cacheshow: startrender: "+(System.currentTimeMillis() - startTime), null);

			try {
				// Starts empty so that when the channel's tag is absent, value has no item field
				// and data is left as the last page parsed.
				JSONObject value = new JSONObject();

				//get result value
				switch (activeKanal) {
				case top_stories:
					if (!response.isNull(Global.API_GET_TOP_STORIES_TAG)) {
						value = response.getJSONObject(Global.API_GET_TOP_STORIES_TAG);
					}
					break;
				case headlines:
					if (!response.isNull(Global.API_GET_HEADLINE_JSON_TAG)) {
						value = response.getJSONObject(Global.API_GET_HEADLINE_JSON_TAG);
					}
					break;		

				case terbaru:
				case video:
				case news:
				case nasional:
				case regional:
				case jakarta:
				case internasional:
				case bisnis:
				case super_ball:
				case sport:
				case seleb:
				case tekno:
				case otomotif:	
				case pemilu_2014:
				case lifestyle:
				case kesehatan:
				case tribunners:
				case edukasi:
				case iptek:
					if (!response.isNull(Global.API_GET_LATEST_JSON_TAG)) {
						value = response.getJSONObject(Global.API_GET_LATEST_JSON_TAG);
					}
					break;
				case foto:
					if (!response.isNull(Global.API_GET_TODAYPHOTOS_JSON_TAG)) {
						value = response.getJSONObject(Global.API_GET_TODAYPHOTOS_JSON_TAG);
					}
					break;
				case terpopuler:
					if (!response.isNull(Global.API_GET_MOST_POPULER_TAG)) {
						value = response.getJSONObject(Global.API_GET_MOST_POPULER_TAG);
					}
					break;
				case terkomentari:
					if (!response.isNull(Global.API_GET_MOST_COMMENTED_TAG)) {
						value = response.getJSONObject(Global.API_GET_MOST_COMMENTED_TAG);
					}
					break;
				case topik_pilihan:
					// Read without an isNull check, so a missing tag throws a JSONException that
					// the catch logs, with the finally block still ending the refresh.
					value = response.getJSONObject(Global.API_XML_JSON_TAG);
					break;
				default:
					break;
				}


				if (!value.isNull(Global.API_ITEM_JSON_TAG)) {
					/*
					 * data ada 2 tipe, ada kalanya dia mengirim JSONOBject
					 * misal total data hanya 1, tapi ada kalanya dia mengirim 
					 * JSONArray kalau data lebih dari 1, maka untuk memaintain nya, maka di 
					 * lakukan method seperti ini
					 */

					String item = value.getString(Global.API_ITEM_JSON_TAG);
					// ITEM may be one object or an array of them. Either way data becomes this
					// page's rows, which the adapter then adds or sets.
					Object json = new JSONTokener(item).nextValue();
					// getString on an array returns its JSON text, which is parsed again here.
					// "{...}" becomes a one-element array and "[{...},{...}]" a two-element array;
					// any other value, such as a plain string, leaves data unchanged.
					if (json instanceof JSONObject)
						data = new JSONArray().put(json);
					else if (json instanceof JSONArray)
						data = new JSONArray(item);

				}

				Logging.setLog(LOGTYPE.error, "", "cacheshow: startrender2: "+(System.currentTimeMillis() - startTime), null);

				//set it to adapter	+ set on list view			
				if (activityMainList != null) {
					ListView listView = activityMainList.getRefreshableView();
					if (listView != null) {

						//get master adapter based on last view
						MasterAdapter masterAdapter = null;
						// The cast relies on ListView wrapping the set adapter in a
						// HeaderViewListAdapter, which it does when header or footer views exist;
						// the wrapped adapter is the ThumbnailAdapter set below.
						if (listView.getAdapter() != null && (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()) != null) {
							// Refreshes the field from the list, so onItemClick reads whichever
							// adapter is actually shown.
							thumbnailAdapter = (ThumbnailAdapter) (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());

							if (thumbnailAdapter != null) {
								masterAdapter = thumbnailAdapter.getMasterAdapter();	
							}
						}

						//check whether it need new adapter or not
						if (masterAdapter == null || !masterAdapter.getKanalList().equals(activeKanal)) {
							//cannot find master active or master adapter list not same with the active list
							//need new master adapter for specific list type
							masterAdapter = new MasterAdapter(MainActivity.this, data,activeKanal);
							// setThumbnailAdapter returns null for any channel it does not list,
							// or when building the adapter throws.
							thumbnailAdapter = setThumbnailAdapter(activeKanal, masterAdapter);
							listView.setAdapter(thumbnailAdapter);
						}
						else if (masterAdapter.getKanalList().equals(activeKanal)) {
							//every have same list, hand to retrieve it
							if (isNewRequest) {
								//new data, just replace it							
								masterAdapter.setNewData(data);
							}
							else {
								//it need add to topic
								masterAdapter.addData(data);
							}
						}

						//it set new or refresh adapter
						masterAdapter.setKanalList(activeKanal);
						// Redraws the rows after the data was set or added, whichever branch ran
						// above.
						thumbnailAdapter.notifyDataSetChanged();

						//complete refreshing list
						activityMainList.onRefreshComplete();	
					}
				}
			} catch (Exception ex) {

				Logging.setLog(LOGTYPE.error, "", "Parsing headline data.", ex);
			} finally{
				// Ends the pull-to-refresh indicator even when parsing threw.
				if (activityMainList != null) {
					activityMainList.onRefreshComplete();	
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A local data array that hides the field; it holds every row of the shown adapter and is
		// sent to the next screen as the list extra.
		MasterAdapter masterAdapter;
		JSONArray data = null;
		if (thumbnailAdapter != null) {
			masterAdapter = thumbnailAdapter.getMasterAdapter();
			data = masterAdapter.getData();
		}

		// The row type is told apart by which view id the tapped row contains, checked in this
		// order: headline header, video title, general title, then topic content.
		if (view.findViewById(R.id.landing_page_item_header) != null) {	
			TextView selectedItem = (TextView) view.findViewById(R.id.landing_page_item_header);

			//process get guid from tag
			String[] extractGuid = selectedItem.getTag().toString().split("&");
			String guid="";
			for (int i=0;i < extractGuid.length;i++) {
				if (extractGuid[i].contains("command=")) {
					guid = extractGuid[i].replace("command=", "");
				}
			}	

			// Checks the whole tag without regard to case; ad rows open in the ads browser with
			// the full tag as the link and no guid.
			if (selectedItem.getTag().toString().toLowerCase().contains("command=ads")) {
				Intent i = new Intent(MainActivity.this, AdsInternalBrowserActivity.class);
				i.putExtra("link", selectedItem.getTag().toString());
				startActivity(i);
				
			}
			else {
				Intent i = new Intent(MainActivity.this, DetailPageActivityViewPager.class);
				i.putExtra("link", selectedItem.getTag().toString());
				i.putExtra("guid", guid);			
				i.putExtra("kanal", activeKanal.name());
				if (data != null) {
					i.putExtra("list", data.toString());
				}	
				
				// Stores the guid and channel in AppDelegate fields and sets the
				// from-other-activity flag before the detail screen starts.
				AppDelegate.selectedGuid = guid;
				AppDelegate.selectedKanal = activeKanal.name();
				Util.setFromOtherActivityFromAppDelegate(this, true);
				
				startActivity(i);
			}			
		}	
		else if (view.findViewById(R.id.general_page_video_title) != null) {
			TextView selectedItem = (TextView) view.findViewById(R.id.general_page_video_title);

			//process get guid from tag
			String[] extractGuid = selectedItem.getTag().toString().split("&");
			String guid="";
			for (int i=0;i < extractGuid.length;i++) {
				if (extractGuid[i].contains("command=")) {
					guid = extractGuid[i].replace("command=", "");
				}
			}	

			Intent i = new Intent(MainActivity.this, DetailPageActivityViewPager.class);
			i.putExtra("link", selectedItem.getTag().toString());
			i.putExtra("guid", guid);			
			i.putExtra("kanal", activeKanal.name());
			if (data != null) {
				i.putExtra("list", data.toString());
			}
			
			AppDelegate.selectedGuid = guid;
			AppDelegate.selectedKanal = activeKanal.name();
			Util.setFromOtherActivityFromAppDelegate(this, true);
			
			startActivity(i);		
		}
		else if (view.findViewById(R.id.general_page_title) != null) {
			TextView selectedItem = (TextView) view.findViewById(R.id.general_page_title);

			//process get guid from tag
			String[] extractGuid = selectedItem.getTag().toString().split("&");
			String guid="";
			for (int i=0;i < extractGuid.length;i++) {
				if (extractGuid[i].contains("command=")) {
					guid = extractGuid[i].replace("command=", "");
				}
			}	

			Intent i = new Intent(MainActivity.this, DetailPageActivityViewPager.class);
			i.putExtra("link", selectedItem.getTag().toString());
			i.putExtra("guid", guid);			
			i.putExtra("kanal", activeKanal.name());
			if (data != null) {
				i.putExtra("list", data.toString());
			}
			
			AppDelegate.selectedGuid = guid;
			AppDelegate.selectedKanal = activeKanal.name();
			Util.setFromOtherActivityFromAppDelegate(this, true);
			
			startActivity(i);		
		}
		else if (view.findViewById(R.id.main_topic_page_content_view) != null) {			
			// Topic rows are detected through their content view, but the tag is read from the
			// item header view.
			TextView selectedItem = (TextView) view.findViewById(R.id.main_topic_page_item_header);

			//process get guid from tag
			String[] extractGuid = selectedItem.getTag().toString().split("&");
			String guid="";
			for (int i=0;i < extractGuid.length;i++) {
				if (extractGuid[i].contains("command=")) {
					guid = extractGuid[i].replace("command=", "");
				}
			}	

			// Topic rows open MainTopicActivity instead of the detail pager; the extras are the
			// same.
			Intent i = new Intent(MainActivity.this, MainTopicActivity.class);
			i.putExtra("link", selectedItem.getTag().toString());
			i.putExtra("guid", guid);			
			i.putExtra("kanal", activeKanal.name());
			if (data != null) {
				i.putExtra("list", data.toString());
			}
			
			AppDelegate.selectedGuid = guid;
			AppDelegate.selectedKanal = activeKanal.name();
			Util.setFromOtherActivityFromAppDelegate(this, true);
			
			startActivity(i);		
		}
	}

	@Override
	protected void selectedItem(String selectedView) {
		// Matches the menu text against string resources. A null selectedView falls through with
		// terbaru and loads it if another channel is active; social, about and unknown entries
		// turn loading off and close the menu. Channel entries do not call hideSideMenu here.
		boolean isNeedLoadingData = true;
		KANAL_LIST selectedKanal = KANAL_LIST.terbaru;

		if (selectedView != null) {

			if (selectedView.equals(getResources().getString(R.string.smi_berita_pilihan))) {

				selectedKanal = KANAL_LIST.top_stories;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_headlines))) {

				selectedKanal = KANAL_LIST.headlines;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_topik_pilihan))) {

				selectedKanal = KANAL_LIST.topik_pilihan;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_terbaru))) {

				selectedKanal = KANAL_LIST.terbaru;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_foto))) {

				selectedKanal = KANAL_LIST.foto;

			}	
			else if (selectedView.equals(getResources().getString(R.string.smi_video))) {

				selectedKanal = KANAL_LIST.video;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_news))) {

				selectedKanal = KANAL_LIST.news;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_news_national))) {

				selectedKanal = KANAL_LIST.nasional;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_news_regional))) {

				selectedKanal = KANAL_LIST.regional;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_news_megapolitan))) {

				selectedKanal = KANAL_LIST.jakarta;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_news_international))) {

				selectedKanal = KANAL_LIST.internasional;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_ekonomi))) {

				selectedKanal = KANAL_LIST.bisnis;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_bola))) {

				selectedKanal = KANAL_LIST.super_ball;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_olahraga))) {

				selectedKanal = KANAL_LIST.sport;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_entertainment))) {

				selectedKanal = KANAL_LIST.seleb;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_tekno))) {

				selectedKanal = KANAL_LIST.tekno;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_otomotif))) {

				selectedKanal = KANAL_LIST.otomotif;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_female))) {

				selectedKanal = KANAL_LIST.pemilu_2014;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_health))) {

				selectedKanal = KANAL_LIST.kesehatan;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_travel))) {

				selectedKanal = KANAL_LIST.lifestyle;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_properti))) {

				selectedKanal = KANAL_LIST.tribunners;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_edukasi))) {

				selectedKanal = KANAL_LIST.edukasi;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_sains))) {

				selectedKanal = KANAL_LIST.iptek;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_terpopuler))) {

				selectedKanal = KANAL_LIST.terpopuler;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_terkomentari))) {

				selectedKanal = KANAL_LIST.terkomentari;

			}

			else if (selectedView.equals(getResources().getString(R.string.smi_terpopuler))) {

				selectedKanal = KANAL_LIST.terpopuler;

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_social))) {

				isNeedLoadingData = false;
				//show social media page
				Intent social = new Intent(MainActivity.this, SosialPageActivity.class);
				// Opened for a result with Global.ACTIVITY_REQUEST_CODE; loading stays off and the
				// current list is kept.
				startActivityForResult(social,Global.ACTIVITY_REQUEST_CODE);

				hideSideMenu();

			}
			else if (selectedView.equals(getResources().getString(R.string.smi_about_us))) {

				isNeedLoadingData = false;
				//show about us page
				Intent aboutPage = new Intent(MainActivity.this, AboutPageActivity.class);
				startActivity(aboutPage);

				hideSideMenu();

			}

			else {

				isNeedLoadingData = false;

				//only close the side menu
				hideSideMenu();
			}

		}

		if (isNeedLoadingData) {
			// Picking the channel already shown starts no request. The model gets the new channel
			// before newRequest, so the request targets it.
			if (activeKanal != selectedKanal) {
				activeKanal = selectedKanal;

				if (masterModel != null) {
					masterModel.setKanalList(activeKanal);
					masterModel.newRequest();
				}

			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Global.ACTIVITY_REQUEST_CODE) {

		} 

	}

	/**
	 * Wraps masterAdapter in a ThumbnailAdapter that shares the application image cache and fills
	 * the listed image view ids for the channel's row layout: video uses video ids, headlines the
	 * landing image, topik_pilihan the topic image, and the rest the general small icon and image.
	 * It returns null for an unlisted channel or when construction throws.
	 */
	private ThumbnailAdapter setThumbnailAdapter(KANAL_LIST itemSelected,MasterAdapter masterAdapter){	
		ThumbnailAdapter thumbAdapter = null;		

		try {
			AppDelegate appDelegate = (AppDelegate) getApplicationContext();
			switch (itemSelected) {
			case top_stories:

				thumbAdapter = new ThumbnailAdapter(this, masterAdapter, appDelegate.getCache(),
						new int[]{R.id.general_page_small_icon,R.id.general_page_image});
				break;
			case headlines:

				thumbAdapter = new ThumbnailAdapter(this, masterAdapter, appDelegate.getCache(),
						new int[]{R.id.landing_page_item_image});

				break;
			case topik_pilihan:

				thumbAdapter = new ThumbnailAdapter(this, masterAdapter, appDelegate.getCache(),
						new int[]{R.id.general_page_small_icon,R.id.main_topic_page_item_image});

				break;		

			case terbaru:
			case news:
			case nasional:
			case regional:
			case jakarta:
			case internasional:
			case bisnis:
			case super_ball:
			case sport:
			case seleb:
			case tekno:
			case otomotif:	
			case pemilu_2014:
			case lifestyle:
			case kesehatan:
			case tribunners:
			case edukasi:
			case iptek:
			case terpopuler:
			case terkomentari :					
				thumbAdapter = new ThumbnailAdapter(this, masterAdapter, appDelegate.getCache(),
						new int[]{R.id.general_page_small_icon,R.id.general_page_image});

				break;

			case foto:

				thumbAdapter = new ThumbnailAdapter(this, masterAdapter, appDelegate.getCache(),
						new int[]{R.id.general_page_small_icon,R.id.general_page_image});				

				break;

			case video:

				thumbAdapter = new ThumbnailAdapter(this, masterAdapter, appDelegate.getCache(),
						new int[]{R.id.general_page_video_small_icon,R.id.general_page_video_image});			

				break;			


			default:
				break;
			}
		} catch (Exception ex) {

			Logging.setLog(LOGTYPE.error, "", "set thumbnail adapter", ex);
		}

		return thumbAdapter;
	}

	@Override
	public void onDrawerOpened() {

		// Disables the list while the drawer is open, so taps and scrolls do not reach the rows
		// underneath; onDrawerClosed turns it back on.
		if (activityMainList.getRefreshableView() != null) {
			activityMainList.getRefreshableView().setEnabled(false);	
		}		

	}

	@Override
	public void onDrawerClosed() {

		if (activityMainList.getRefreshableView() != null) {
			activityMainList.getRefreshableView().setEnabled(true);

		}

	}

	/**
	 * A cancelable dialog offers an update button and an ignore button. A non-cancelable one,
	 * which back and outside taps cannot close, has only the update button, and that button opens
	 * the store page and finishes the activity.
	 */
	private void showUpdateVersionDialog(VersionCheckClass versionCheck,boolean isDialogCancelable) {
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCanceledOnTouchOutside(isDialogCancelable);
			alertDialog.setCancelable(isDialogCancelable);

			//set version string description
			alertDialog.setTitle(versionCheck.getMessage());

			if (isDialogCancelable) {
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, versionCheck.getActionButtonTitle(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// go to google play

						Util.openGooglePlay(MainActivity.this,"com.belneza.kompas.official");

					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, versionCheck.getIgnoreButtonTitle(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			}
			else{
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, versionCheck.getActionButtonTitle(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// go to google play
						Util.openGooglePlay(MainActivity.this,"com.belneza.kompas.official");

						//unsupported version, close this activity

						MainActivity.this.finish();
					}
				});
			}

			// Showing Alert Message
			alertDialog.show();

		} catch (Exception ex) {

			Logging.setLog(LOGTYPE.error, "", "show update version dialog", ex);
		}
	}

	private void updateCheckVersionObject(JSONObject response) {
		// Stores the parsed result on the application object before any dialog is shown. A dialog
		// appears only when isCheckProcess is true and the status is unsupported (forced) or
		// supported (optional); any other status shows nothing.
		AppDelegate appDelegate = (AppDelegate) this.getApplicationContext();
		appDelegate.versionCheck = new VersionCheckClass(this,response);

		if (appDelegate.versionCheck.isCheckProcess()) {
			// have to update apps or notify
			if (appDelegate.versionCheck.getVersionStatus() == Global.VERSION_STATUS.unsupported) {				
				showUpdateVersionDialog(appDelegate.versionCheck,false);
			}
			else if (appDelegate.versionCheck.getVersionStatus() == Global.VERSION_STATUS.supported) {				
				showUpdateVersionDialog(appDelegate.versionCheck,true);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// isAlreadyRun is reset only when the whole app goes to the background; isAppsActive is
		// cleared on every pause.
		if (Util.isApplicationSentToBackground(this)) {
			if(Global.DEBUG_MODE)
			Toast.makeText(this, "Home: "+System.currentTimeMillis(), Toast.LENGTH_LONG).show();	

			AppDelegate.isAlreadyRun = false;			
		}		

		AppDelegate.isAppsActive = false;
	}


	@Override
	public void onPreExecute() {

	}


	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int errorCode) {

	}


	@Override
	public void onRequestSuccess(Object tag, JSONObject response) {
		// Logs the raw response only; no state changes here.
		Logging.setLog(LOGTYPE.error, "Warta Login", response.toString(), null);
	}


	@Override
	public void onRequestFailed(Object tag, JSONObject response) {
		updateCheckVersionObject(response);
	}


	@Override
	public void onKeyPairError() {
	}

	@Override
	public void onStart() {
		super.onStart();

		Logging.setLog(LOGTYPE.info, "MainActivity on start", "onStart called", null);

		// Starts analytics tracking for this screen; onStop ends both sessions.
		EasyTracker.getInstance().activityStart(this);
		FlurryUtil.startSessionWithFlurry(this, Global.ANALYTIC_VIEW_NEWS_LIST);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Logging.setLog(LOGTYPE.info, "MainActivity on stop", "onStop called", null);

		EasyTracker.getInstance().activityStop(this);
		FlurryUtil.endSessionWithFlurry(this, Global.ANALYTIC_VIEW_NEWS_LIST);

		// On every stop, records the last access time and schedules the reminder alarm.
		ReminderBroadcastReceiver alarm = new ReminderBroadcastReceiver();
		alarm.setLastAccessTimeStamp(this);
		alarm.setAlarmReminder(this);
	}

	private String deleteBeginPeriode() {

		// TimeUtility.dayBefore(DATABASE_CACHE_DAYS) is turned into a string and placed inside
		// quotes in the delete clause built in onCreate.
		return ((TimeUtility.dayBefore(Global.DATABASE_CACHE_DAYS))+ ""); 
	}

	private void showRequestRatingDialog(String title, String content, String yesBtnTitle,String noBtnTitle){
		try {
			// Uses a custom confirmation layout; a BadTokenException, raised when the window can
			// no longer host a dialog, is caught and printed.
			final Dialog dialog = new Dialog(this,R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_confirmation_dialog );
			TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
			TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_message);
			Button btnYes = (Button) dialog.findViewById(R.id.button_ok);
			Button btnNo = (Button) dialog.findViewById(R.id.button_cancel);

			dialogTitle.setText(title);
			dialogContent.setText(content);
			btnYes.setText(yesBtnTitle);
			btnNo.setText(noBtnTitle);

			btnNo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					dialog.dismiss();
				}
			});

			btnYes.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					//set google play preferences as postive rate then redirect to google play
					SharedPreferences pref = getBaseContext().getSharedPreferences(Global.TAG, Activity.MODE_PRIVATE);
					SharedPreferences.Editor prefEdit = pref.edit();
					prefEdit.putBoolean("Prefs.RateGooglePlay.isRated", true);
					prefEdit.commit();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(getString(R.string.googleplay_market_link)));
					startActivity(i);
					dialog.dismiss();
				}
			});

			dialog.show();

		}catch(WindowManager.BadTokenException e){
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}catch(Throwable e) {
		}
	}

	/**
	 * Counts launches until the rating is given. If the interval is 5, launches 1 to 4 store
	 * counter values 1 to 4. The fifth reaches 5, which doubles the interval to 10, resets the
	 * counter and shows the dialog; the next prompt comes after ten more launches, then twenty.
	 */
	public void checkShowRateGooglePlay(){
		// use preferences to count app launches
		SharedPreferences pref = getBaseContext().getSharedPreferences(Global.TAG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		boolean isRated = pref.getBoolean("Prefs.RateGooglePlay.isRated", false);

		if(!isRated){
			int intervalToShow = pref.getInt("Prefs.RateGooglePlay.IntervalShow", Global.INTERVAL_SHOW_RATING_GOOGLEPLAY);
			int counter = pref.getInt("Prefs.RateGooglePlay.Counter", 0);

			// Pre-increment, so the current launch is counted before the comparison.
			if (++counter >= intervalToShow) {
				intervalToShow = intervalToShow * 2;
				prefEdit.putInt("Prefs.RateGooglePlay.IntervalShow", intervalToShow);
				prefEdit.putInt("Prefs.RateGooglePlay.Counter", 0);

				//show dialog here
				showRequestRatingDialog(String.format(getString(R.string.dialog_rate_googleplay_title),getString(R.string.app_name)),//title
						String.format(getString(R.string.dialog_rate_googleplay_content),getString(R.string.app_name)),//msg
						getString(R.string.dialog_rate_googleplay_yes_btn),//Yes btn txt
						getString(R.string.dialog_rate_googleplay_no_btn));//No btn txt
			} else {
				prefEdit.putInt("Prefs.RateGooglePlay.Counter", counter);
			}
			// One commit covers whichever branch ran above.
			prefEdit.commit();
		}
	}

	@Override
	public void loadKanal(String selectedItem) {
		// Reuses the side-menu handling, then notifies the side-menu adapter, cast to
		// SimpleSideMenuAdapters, so its rows redraw.
		selectedItem(selectedItem);
		if (sideMenuList != null) {
			((SimpleSideMenuAdapters) sideMenuList.getAdapter()).notifyDataSetChanged();
		}
	}
}
