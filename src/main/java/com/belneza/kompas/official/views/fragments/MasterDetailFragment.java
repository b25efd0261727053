/*
 * Shows one news article inside a pager page. It first paints any cached copy of the article from
 * the local database, then fetches the article from the network. The network result is parsed from
 * its NewsML tree into a DetailData, written back to the cache and rendered again. Rendering fills
 * placeholders in a raw HTML template and loads the result into a web view, with font sizes taken
 * from a stored zoom step. Every parsed article also starts a second request for related news,
 * which is drawn as a table of links in a second web view. The host activity calls the public
 * zoom, share, browser and comment methods, most of which first check that _detailData has been
 * set.
 */
package com.belneza.kompas.official.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belneza.kompas.official.DetailCommentActivity;
import com.belneza.kompas.official.DetailPageActivityViewPager;
import com.belneza.kompas.official.DetailPageActivityViewPagerDummy;
import com.belneza.kompas.official.R;
import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.analytics.AnalyticsUtil;
import com.belneza.kompas.official.components.CustomWebViewClient;
import com.belneza.kompas.official.components.CustomWebViewClientInternalBrowser;
import com.belneza.kompas.official.components.DatabaseHelper;
import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.DatabasePersistentData.PersistentTable;
import com.belneza.kompas.official.components.FacebookShareHelper;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.components.TimeUtility;
import com.belneza.kompas.official.components.TwitterUtils;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.configs.Logging.LOGTYPE;
import com.belneza.kompas.official.views.CustomRelativeLayoutForWebview;
import com.belneza.kompas.official.views.TwitterInternalWebview;
import com.belneza.kompas.official.views.web.CustomWebviewScroll;
import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class MasterDetailFragment extends Fragment {
	/**
	 * JSON keys that lead through the NewsML tree to the article's NITF body; the body content
	 * object holds the media, paragraphs, source and comment count.
	 */
	public static final String DETAIL_DATA_CONTENT = "DataContent";
	public static final String DETAIL_DATA_NITF = "nitf";
	public static final String DETAIL_DATA_BODY = "body";
	public static final String DETAIL_DATA_BODY_HEAD = "body.head";
	public static final String DETAIL_DATA_HEADLINE = "headline";
	public static final String DETAIL_DATA_HL1 = "hl1";
	public static final String DETAIL_DATA_BODY_CONTENT = "body.content";
	public static final String DETAIL_DATA_PARAGRAPH = "p";
	/**
	 * Two ad slots taken from the layout in onCreateView; both get requests built from the same
	 * builder.
	 */
	private PublisherAdView adView;
	private PublisherAdView adView2;
	public CustomWebviewScroll detailWebview;
	public CustomWebviewScroll detailRelatedWebview;
	public ImageButton footerRightButtonLeft;
	private DetailData _detailData;
	private DetailDataForRelatedNews _detailDataForRelatedNews;
	/**
	 * Base pixel sizes for the article template; each zoom step adds 3 to every one of them, so
	 * step 2 gives a 20px title, 17px paragraphs and a 26px line height.
	 */
	public static int DEFAULT_FONT_PARAGRAPH = 11;
	public static int DEFAULT_FONT_TITLE = 14;
	public static int DEFAULT_LINEHEIGHT_PARAGRAPH = 20;
	public CustomRelativeLayoutForWebview masterDetailActivityView;
	/**
	 * Parsed fragment arguments; a non-null "kanal" key in them selects the section-only path in
	 * onCreateView.
	 */
	private JSONObject data = new JSONObject();
	/**
	 * Kept from the moment shareWith starts the Twitter sign-in until onActivityResult finishes
	 * it, because the token exchange needs the same client and request token.
	 */
	private Twitter twitter;
	private RequestToken requestToken;
	private EditText inputTwitterText;	
	/**
	 * Heights written into the {header_panel} and {footer_panel} styles of the template; nothing
	 * in this class changes them from 0.
	 */
	private int headerPanelHeight = 0;
	private int footerPanelHeight = 0;
	private Activity activity = null;
	/**
	 * Latest raw article response from the network; processDetailData reads every field from it.
	 */
	private JSONObject _data = new JSONObject();
	private JSONObject _dataRelatedNews = new JSONObject();
	/**
	 * Article URL for the network request; it stays null when the arguments carry a kanal instead
	 * of a guid.
	 */
	private String _link = null;
	private String _relatedNewsLink = null;
	private String _selectedKanal = "";
	/**
	 * Article id; it is empty until onCreateView reads it, and loadCacheData overwrites it with
	 * the guid of the cached row it finds.
	 */
	private String _guid = "";
	
	/**
	 * Builds a page for the pager. The article JSON is stored as a string under
	 * Global.DETAIL_VIEW_PAGER and is parsed only later in onCreateView, so a malformed string
	 * surfaces there and not here.
	 */
	public static final MasterDetailFragment newInstance(String data, String kanal)
	{
		MasterDetailFragment masterDetailFragment = new MasterDetailFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString(Global.DETAIL_VIEW_PAGER, data);
		bundle.putString("kanal", kanal);
		masterDetailFragment.setArguments(bundle);
	    return masterDetailFragment;
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A JSONException here leaves the fields at their defaults; the view is still built and
		// load() still runs, with a null _link.
		try
		{
			
			// The string comes from newInstance; on the path without a kanal, getString throws
			// JSONException when "guid" is missing.
			data = new JSONObject(getArguments().getString(Global.DETAIL_VIEW_PAGER));
			// When "kanal" is present only the section is taken. _guid stays empty and _link stays
			// null, so the cache lookup and the network request run without an article id.
			if (!data.isNull("kanal"))
			{			
				_selectedKanal = data.getString("kanal");
			}
			else
			{
				_guid = data.getString("guid");
				_link = MasterAdapter.getDetailUrl(PreferenceUtil.loadLastKanal(getActivity()), _guid, false);
			}
			// Built on both paths, from the last stored kanal and whatever _guid holds at this
			// point.
			_relatedNewsLink = MasterAdapter.getDetailRelatedNewsUrl(PreferenceUtil.loadLastKanal(getActivity()), _guid);
		}
		catch (JSONException e)
		{
			
		}		
		View parentView = inflater.inflate(R.layout.master_detail_activity_fragment , container, false);

		detailWebview = (CustomWebviewScroll)parentView.findViewById(R.id.detail_webview);
		// The host activity must be a DetailPageActivityViewPager or a subtype of it; any other
		// host fails here with a ClassCastException.
		detailWebview.setIWebviewPanel((DetailPageActivityViewPager)this.getActivity());		
		masterDetailActivityView = (CustomRelativeLayoutForWebview)parentView.findViewById(R.id.master_detail_activity_view);
		adView = (PublisherAdView)masterDetailActivityView.findViewById(R.id.ad_view);
    	adView2 = (PublisherAdView)masterDetailActivityView.findViewById(R.id.ad_view2);
    	PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
    	// In debug builds three ids are registered as test devices so that they receive test ads:
    	// the emulator, this device's upper-case MD5 of ANDROID_ID, and one fixed id.
    	if (Global.DEBUG_MODE)
    	{
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 		
			String deviceId = Util.md5(android_id).toUpperCase();							
			adRequest.addTestDevice(deviceId);
			adRequest.addTestDevice("281536D5BBF393F02B1DAF5F6F2085D4");
    	}
    	// build() is called once per slot, so each ad view gets its own request with the same
    	// settings.
    	adView2.loadAd(adRequest.build());
    	adView.loadAd(adRequest.build());
		// findViewById yields null when the layout has no such view. A view of another type
		// throws, the exception is caught and the field stays null, and in either case related
		// news is never drawn.
		try
		{
			detailRelatedWebview = (CustomWebviewScroll)parentView.findViewById(R.id.detail_related_webview);
		}
		catch (Exception ex)
		{
			
		}
		// Starts the cache paint and the network fetch before the view has even been returned.
		load();
		return parentView;
	}
	
	/**
	 * Blanks the article web view and runs the whole cache-then-network load again; it does
	 * nothing if the view was never created.
	 */
	public void cleanWebview()
	{
		if (detailWebview != null)
		{
			// The blank page replaces the old article before the reload, so the old text is not
			// left showing while load() runs.
			detailWebview.loadDataWithBaseURL("file:///android_asset/", "<html><head></head><body></body></html>" , "text/html", "utf-8", null);
			load();
		}
	}
	
	public void load()
	{
		// A cached copy is painted first so the reader sees text while the request runs.
		// loadCacheData can return false after it has partly filled _detailData, and in that case
		// nothing is painted here.
		if (loadCacheData())
		{
			if (_detailData != null)
			{
				processCacheDetailData();
				viewHtml();
			}
		}	
		// The network request runs whether or not the cache hit, and its result replaces whatever
		// the cache painted.
		Task task = new Task (getActivity());
		task.setUrl(_link);		
		task.setRequest("");
		task.setTaskListener(new Task.TaskListener() {
			
			@Override
			public void onRequestSuccess(Object tag, JSONObject response) {
			  _data = response;
			  // processDetailData must run first because it builds the fresh _detailData that
			  // saveCacheData stores and viewHtml renders; it also starts the related-news
			  // request.
			  processDetailData();
			  // Only the pager's first article pushes its comment count to the activity, so the
			  // pages loaded next to it do not overwrite the counter.
			  if (DetailPageActivityViewPager.firstGuid.equals(_guid))
			  {
				  fillCommentCountText();
			  }			  
			  saveCacheData();
			  viewHtml();
			}
			
			@Override
			public void onRequestFailed(Object tag, JSONObject response) {
				_data = response;
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment News Detail onRequestFailed", "request fail", null);
				// the article (NewsML) has no response code and comes here; an answer without it holds no
				// article, so a page read from the cache stays and nothing is cached
				if (response == null || response.isNull("NewsML")) return;
				processDetailData();
				// On this path a DetailPageActivityViewPagerDummy host also updates the counter,
				// which the success path does not do.
				if (DetailPageActivityViewPager.firstGuid.equals(_guid) || getActivity() instanceof DetailPageActivityViewPagerDummy)
				{
					fillCommentCountText();
				}				
				saveCacheData();
				viewHtml();
			}
			
			@Override
			public void onPreExecute() {
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment News Detail onPreExecute", "preexecute", null);
			}
			
			@Override
			public void onKeyPairError() {
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment News Detail onKeyPairError", "key pair error", null);
			}
			
			@Override
			public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment News Detail onConnectionFailedWithErrorCode", "connection failed", null);
			}
		});
		task.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A match on either the result code or the request code routes the result to Twitter,
		// since the sign-in web view is started with this request code. After a successful
		// exchange the tweet dialog opens at once.
		if ((resultCode == Global.TWITTER_REQUEST_RESULT) || (requestCode == Global.TWITTER_REQUEST_RESULT))
		{
		   // processTwitterAuth gets the client and request token kept from shareWith; both are
		   // null if the sign-in flow was not started by this fragment.
		   if (TwitterUtils.processTwitterAuth(twitter, requestToken, data, getActivity()))
		   {
				shareWithTwitter(getActivity());				
		   }
		}
		else
		{
			try
			{
				
				// Every other result goes to the active Facebook session, and any exception thrown
				// there is dropped.
				Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
			}
			catch (Exception ex)
			{
				
			}
		}
	}	
	
	/**
	 * Called at the end of every processDetailData. Both outcomes render: a failed response is
	 * drawn from whatever JSON it carries, and a null response skips drawing.
	 */
	private void getRelated()
	{
		Task relatedNewsTask = new Task (getActivity());
		relatedNewsTask.setUrl(_relatedNewsLink);		
		relatedNewsTask.setRequest("");
		relatedNewsTask.setTaskListener(new Task.TaskListener() {
			
			@Override
			public void onRequestSuccess(Object tag, JSONObject response) {
			  _dataRelatedNews = response;
			  viewRelatedNewsData();
			}
			
			@Override
			public void onRequestFailed(Object tag, JSONObject response) {
				// A failure response still replaces any earlier related data.
				_dataRelatedNews = response;
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment Related News onRequestFailed", "request fail", null);
				viewRelatedNewsData();
			}
			
			@Override
			public void onPreExecute() {
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment Related News onPreExecute", "preexecute", null);
			}
			
			@Override
			public void onKeyPairError() {
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment Related News onKeyPairError", "key pair error", null);
			}
			
			@Override
			public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment Related News onConnectionFailedWithErrorCode", "connection failed", null);
			}
		});
		relatedNewsTask.execute();		
	}
	
	/**
	 * Stored zoom step; step 0 maps to the base sizes.
	 */
	private int getScale()
	{
		return PreferenceUtil.loadDetailZoom(getActivity());
	}
	
	/**
	 * Shared by zoom and updateZoom.
	 */
	private int scale = 0;
	public void zoom()
	{
		scale = getScale();
		// Cycles the stored step 0→1→2→3→4→1. Any value above 3 wraps to 1, so step 0 is only seen
		// before the first zoom.
		if (scale>3) scale = 1;
		else scale++;
		
		// Saved before rendering, so that updateZoom and later viewHtml calls pick up the same
		// step.
		PreferenceUtil.saveDetailZoom(getActivity(), scale);		
		int paragraphFontSize = DEFAULT_FONT_PARAGRAPH+(scale*3);
		int titleFontSize = DEFAULT_FONT_TITLE+(scale*3);
		int paragraphLineHeight = DEFAULT_LINEHEIGHT_PARAGRAPH+(scale*3);
		
		
		// Re-renders the whole page from the template with the new sizes rather than patching its
		// styles. Without parsed data only the stored step changes.
		if (detailWebview != null && _detailData != null)
		{
			if (Global.DEBUG_MODE) Toast.makeText(getActivity(), "zoom MASTER " + scale, Toast.LENGTH_SHORT).show();
			detailWebview.loadDataWithBaseURL("file:///android_asset/", _detailData.getHtmlWithData(titleFontSize, paragraphFontSize, paragraphLineHeight) , "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Applies the stored step to a page that is already loaded, through JavaScript and without
	 * reloading it. This needs the template's content_title and content_paragraph ids and the
	 * JavaScript that viewHtml enables.
	 */
	public void updateZoom()
	{
		scale = getScale();	
		int paragraphFontSize = DEFAULT_FONT_PARAGRAPH+(scale*3);
		int titleFontSize = DEFAULT_FONT_TITLE+(scale*3);
		int paragraphLineHeight = DEFAULT_LINEHEIGHT_PARAGRAPH+(scale*3);
			
		if (detailWebview != null)
		{
			// Three javascript: URLs are sent, one per style, each as a separate load.
			detailWebview.loadUrl("javascript:document.getElementById('content_title').style.fontSize='" + titleFontSize +"px';");
			detailWebview.loadUrl("javascript:document.getElementById('content_paragraph').style.lineHeight='" + paragraphLineHeight +"px';");
			detailWebview.loadUrl("javascript:document.getElementById('content_paragraph').style.fontSize='" + paragraphFontSize +"px';");
		}
	}	
	
	/**
	 * Fills _detailData from the cached row for _guid, and returns true only when every column was
	 * read without an exception.
	 */
	private boolean loadCacheData()
	{
		boolean result = false;
		try
		{
			// quotes are doubled so the guid cannot break out of the SQL literal
			JSONObject data = DatabasePersistentData.loadData(getActivity(), PersistentTable.news_details, "guid = '" + _guid.replace("'", "''") + "'", "publish_date LIMIT 0, 10");
			// Expects the helper's envelope: a response whose code is "200" and whose data array
			// holds the rows. Anything else counts as a miss.
			if (!data.isNull("response") && data.getJSONObject("response").getString("code").equals("200")) 
			{										
				JSONArray responseJsonArray = data.getJSONObject("response").getJSONArray("data");
				if (responseJsonArray.length() > 0)
				{
					// Only the first row is used.
					JSONObject response = responseJsonArray.getJSONObject(0);
					// An existing _detailData is reused and its cache flag is left as it was, so a
					// network copy is overwritten field by field.
					if (_detailData == null)
					{
						_detailData = new DetailData(getActivity());
						_detailData.setCache(true);
					}
						_detailData.setAuthor(response.getString("author"));
						_detailData.setCaption(response.getString("caption"));
						// Setting _paragraphs directly makes getParagraphs return the stored HTML
						// as it is, instead of joining the paragraph list. In debug builds a
						// "Cache" marker is put in front of it, so cached renders can be told
						// apart.
						_detailData._paragraphs = Global.DEBUG_MODE ? "<br />Cache<br />" : "";
						_detailData._paragraphs += response.getString("content");
						_detailData.setEditor(response.getString("editor"));
						// The stored guid replaces _guid; that value later decides the
						// comment-counter check and the key used by saveCacheData.
						_guid = response.getString("guid");
						_detailData.setHeaderImage(response.getString("picture"));
						_detailData.setNonFormattedTimeStamp(response.getString("publish_date"));
						_detailData.setTitle(response.getString("title"));
						// getInt and getString throw on a missing column, which skips result =
						// true and leaves the fields already set in place.
						_detailData.setCommentCount(response.getInt("comment_count"));
					    _detailData.setNewsSource(response.getString("news_source"));
					    _detailData.setNewsSourceLink(response.getString("news_source_link"));					
					    result = true;
					}
			}
		}
		catch (Exception ex)
		{
			// On any failure a new DatabaseHelper is opened and closed; its own errors are
			// ignored.
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment loadCacheData ERROR :", "load cache data", ex);
			try
			{
				DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
				databaseHelper.close();				
			}
			catch (Exception exe)
			{}
		}	
		
		return result;
	}
	
	/**
	 * Rebuilds _detailData from _data, the NewsML response. Every field is read in its own try, so
	 * one absent node leaves only that field at its default of "" or 0.
	 */
	private void processDetailData()
	{
		// A new object is built for every network result, so nothing from the cached copy carries
		// over, not even _paragraphs.
		_detailData = new DetailData(getActivity());
		_detailData.setCache(false);
		try
		{
		  // The headline lines sit three NewsComponent levels deep under NewsItem.
		  _detailData.setTitle(_data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsLines").getString("HeadLine"));
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData", "process", ex);
		}	
		
		try
		{
		  _detailData.setShortLink(_data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsLines").getString("ShortenLink"));
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData", "process", ex);
		}
		
		try
		{
		  	_detailData.setLink(_data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsLines").getString("MoreLink"));
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData", "process", ex);
		}

		try
		{
		  	_detailData.setSlugLine(_data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsLines").getString("SlugLine"));
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData", "getslugline", ex);
		}		
		
		try
		{
			// "media" is read as text first because it can be one object or an array of objects;
			// the tokener then tells the two apart.
			String item = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getString("media");
			Object json = new JSONTokener(item).nextValue();
			if (json instanceof JSONObject)
			{
				// A single media object always becomes the header image, whatever its mime-type.
				String source = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getJSONObject("media").getJSONObject("media-reference").getJSONObject("@attributes").getString("source");
				_detailData.setHeaderImage(source);				
			}
			else if (json instanceof JSONArray)
			{
				JSONArray media = (JSONArray)json;
				// Each array entry is sorted by its mime-type: a later image or video overrides an
				// earlier one, and other types are skipped. For example, [image a, video b, image
				// c] leaves image c and video b.
				for (int i=0;i<media.length();i++)
				{
					JSONObject object = media.getJSONObject(i);
					JSONObject mediaRef =  object.getJSONObject("media-reference");
					if (mediaRef.getJSONObject("@attributes").getString("mime-type").toLowerCase().contains("image"))
					{
						String source = mediaRef.getJSONObject("@attributes").getString("source");
						_detailData.setHeaderImage(source);
					}
					else if (mediaRef.getJSONObject("@attributes").getString("mime-type").toLowerCase().contains("video"))
					{
						String source = mediaRef.getJSONObject("@attributes").getString("source");
						_detailData.setHeaderVideo(source);
					}
				}				
			}
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData img url ERROR :", "process header image / video url", ex);
		}
		
		try
		{
			String copyright = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getJSONObject("media").getJSONObject("media-reference").getJSONObject("@attributes").getString("copyright");
		    _detailData.setCopyRight(copyright);			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try
		{
			// DateLine sits one level higher than the headline lines; it holds the compact
			// timestamp that getTimestamp reformats.
			String dateline = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getString("DateLine");
			_detailData.setTimestamp(dateline);
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData timestamp ERROR :", "process", ex);
		}		
		
		try
		{			  
			// "p" is normally an array of paragraphs. When it is a single string, getJSONArray
			// throws and the fallback adds it as one paragraph.
			JSONArray paragraphs = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getJSONArray(DETAIL_DATA_PARAGRAPH);
			for (int i=0;i<paragraphs.length();i++)
			{
				_detailData.addContentParagraphs(paragraphs.getString(i));
			}
		}
		catch (Exception ex)
		{
			try
			{
				String paragraph = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getString(DETAIL_DATA_PARAGRAPH);
				_detailData.addContentParagraphs(paragraph);
			}
			catch (Exception er)
			{}
		}			
		try
		{
			// Each attribution part is read on its own and left empty when missing, so one absent
			// node does not drop the others.
			String author = "";
			try
			{				
				author = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getString("Author");
			}
			catch (Exception ex)
			{}
			
			String publishedBy = "";
			try
			{
				publishedBy = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getString("PublishedBy");
			}
			catch (Exception ex)
			{}
			
			String newsSource = "";
			try
			{
				newsSource = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getJSONObject("source").getString("value");
			}
			catch (Exception ex)
			{}			
			
			String newsSourceLink = "";
			try
			{
				newsSourceLink = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getJSONObject("source").getString("link");
			}
			catch (Exception ex)
			{}			

			// Builds the byline HTML. The parts that are present are labelled Penulis, Editor and
			// Sumber, HTML-encoded and joined by <br />. Example: author "A", no editor, source
			// "S" with link L gives "Penulis: A<br />Sumber: <a
			// href='L-openin-external-browser-kompascom'>S</a>".
			StringBuilder buffer = new StringBuilder();
			if (!author.trim().equals(""))
			{
				buffer.append("Penulis: " + TextUtils.htmlEncode(author));
			}
			if (!publishedBy.trim().equals(""))
			{
				if (!buffer.toString().trim().equals(""))
				{
					buffer.append("<br />");
				}									
				buffer.append("Editor: " + TextUtils.htmlEncode(publishedBy));
			}
			if (!newsSource.trim().equals(""))
			{
				if (!buffer.toString().trim().equals(""))
				{
					buffer.append("<br />");
				}													
				// The source is written only when it has a name; a name with an empty link gives
				// an href that holds only the suffix.
				buffer.append("Sumber: " + "<a href='" +
                        TextUtils.htmlEncode(newsSourceLink) + "-openin-external-browser-kompascom'>" + TextUtils.htmlEncode(newsSource) + "</a>");		
			}			

			// The raw values are kept as well, because saveCacheData stores author, editor and
			// source separately from the built byline.
			_detailData.setAuthor(author);
			_detailData.setEditor(publishedBy);
			_detailData.setNewsSource(newsSource);
			_detailData.setNewsSourceLink(newsSourceLink);
			_detailData.setPublishedBy(buffer.toString());
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData published ERROR :", "process", ex);
		}		

		try
		{			  
			String mediaCaption = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getJSONObject("media").getString("media-caption");
			_detailData.setCaption(mediaCaption);
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData caption ERROR :", "get media caption", ex);				 			
		}	
		
		try
		{			  
			// A missing comment_count leaves the count at 0.
			int commentCount = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("NewsComponent").getJSONObject("ContentItem").getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF).getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT).getInt("comment_count");
			_detailData.setCommentCount(commentCount);
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData commentcount ERROR :", "get comment count", ex);				 			
		}			
		
		try
		{
			// The section name comes from NewsManagement and not from the fragment arguments;
			// openCommentList and the comment link fall back on it.
			String kanal = _data.getJSONObject("NewsML").getJSONObject("NewsItem").getJSONObject("NewsManagement").getJSONObject("NewsItemType").getJSONObject("@attributes").getString("FormalName");
			_detailData.setKanal(kanal);			
		}
		catch (Exception ex)
		{
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment processDetailData formal name ERROR :", "get comment kanal", ex);				 			
		}

		if (_detailData != null)
		{
			// Loads the template now, choosing the video template when a header video was found;
			// without it getHtmlWithData has no text to fill.
			_detailData.loadHtmlTemplate();
		}
		Logging.setLog(LOGTYPE.error, "", "Judulcomment_counter: " + _detailData.getTitle() + ": " + _detailData.getCommentCount() , null);
		// The related request starts only after the article has been parsed, so its analytics can
		// read the title.
		getRelated();
	}
	
	/**
	 * Cached data needs only its template. Cached rows carry no video, because saveCacheData
	 * writes an empty video and loadCacheData does not read it back, so the plain template is
	 * always chosen here.
	 */
	private void processCacheDetailData()
	{
		_detailData.loadHtmlTemplate();
	}	
	
	/**
	 * Stores the current _detailData as one row keyed by _guid. Content is the joined paragraph
	 * HTML and publish_date is the raw DateLine, and loadCacheData reads both back into the same
	 * fields.
	 */
	private void saveCacheData()
	{
		if (_detailData != null)
		{				 				
					JSONArray datas = new JSONArray();
	        		JSONObject data = new JSONObject();
	        		try
	        		{
	        		    data.put("author", _detailData.getAuthor());
	        		    data.put("caption", _detailData.getCaption());
	        		    // getParagraphs also keeps the joined text in _paragraphs, so paragraphs
	        		    // added to the list later no longer show.
	        		    data.put("content", _detailData.getParagraphs());
	        		    data.put("created", TimeUtility.now("yyyy-MM-dd HH:mm:ss"));
	        		    data.put("editor", _detailData.getEditor());
	        		    data.put("guid", _guid);
	        		    data.put("link", _detailData.getLink());
	        		    data.put("picture", _detailData.getHeaderImage());
	        		    data.put("publish_date", _detailData.getNonFormattedTimeStamp());
	        		    data.put("shorten_link", _detailData.getShortLink());
	        		    data.put("title", _detailData.getTitle());
	        		    data.put("video", "");
	        		    data.put("comment_count", _detailData.getCommentCount());
	        		    data.put("news_source", _detailData.getNewsSource());
	        		    data.put("news_source_link", _detailData.getNewsSourceLink());
	        		    datas.put(data);	        		    
	        		}
	        		catch (Exception ex)
	        		{
	        			Logging.setLog(LOGTYPE.error, "MasterDetailFragment saveCacheData ERROR :", "detail data cache", ex);					
	        		}	        		
	        		// Runs even when building the row failed part way, in which case the array is
	        		// empty.
	        		try
	        		{
	                    DatabasePersistentData.insertData(getActivity(), PersistentTable.news_details, datas, null);
	        		}
	        		catch (Exception ex)
	        		{
						Logging.setLog(LOGTYPE.error, "MasterDetailFragment saveCacheData ERROR :", "save detail cache data", ex);					
	        		}
		}
	}
	
	/**
	 * Renders _detailData into the article view at the current zoom. It runs up to twice per load,
	 * once for the cache and once for the network result, and logs an analytics event each time.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public synchronized void viewHtml() {		
		if (detailWebview != null && _detailData != null)
		{
			HashMap<String, String> parameters = new HashMap<String, String>();			
			parameters.put(Global.ANALYTIC_ARTICLE_VIEWED, _detailData.getTitle());
			parameters.put(Global.ANALYTIC_SECTION_KANAL, _selectedKanal);
			AnalyticsUtil.logEvent(getActivity(), Global.ANALYTIC_SECTION_SELECTED, parameters, false);			
			// JavaScript is enabled because updateZoom restyles the page through javascript: URLs.
			detailWebview.getSettings().setJavaScriptEnabled(true);
			detailWebview.getSettings().setDomStorageEnabled(true);
			detailWebview.getSettings().setBuiltInZoomControls(false);

			// A new client is set on every render.
			CustomWebViewClient customWebViewClient = new CustomWebViewClient(getActivity());
			detailWebview.setWebViewClient(customWebViewClient);
			
			// construct html source
			detailWebview.loadDataWithBaseURL("file:///android_asset/", _detailData.getHtmlWithData(getDefaultFontTitle(), getDefaultFontParagraph(), getDefaultLineHeightParagraph()) , "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Draws the related list into the second web view, but only when both that view and a response
	 * exist.
	 */
	private void viewRelatedNewsData()
	{
		
		if (detailRelatedWebview != null && _dataRelatedNews != null)
		{
			// The analytics call reads _detailData; any failure is logged and the list is still
			// drawn.
			try
			{
				HashMap<String, String> parameters = new HashMap<String, String>();			
				parameters.put(Global.ANALYTIC_ARTICLE_VIEWED, _detailData.getTitle());
				parameters.put(Global.ANALYTIC_SECTION_KANAL, _selectedKanal);
				AnalyticsUtil.logEvent(getActivity(), Global.ANALYTIC_SECTION_SELECTED, parameters, false);				
			}
			catch (Exception ex)
			{
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment viewRelatedNewsData ERROR :", "view related news data Analytics", ex);					
			}			
			detailRelatedWebview.getSettings().setDomStorageEnabled(true);
			detailRelatedWebview.getSettings().setBuiltInZoomControls(false);

			CustomWebViewClientInternalBrowser customWebViewClientInternalBrowser = new CustomWebViewClientInternalBrowser(getActivity());
			detailRelatedWebview.setWebViewClient(customWebViewClientInternalBrowser);			
			StringBuilder buffer = new StringBuilder();	
			try
			{				
				_detailDataForRelatedNews = new DetailDataForRelatedNews(getActivity());
				// Expects detail.related.item to be an array. Any other shape throws, the outer
				// catch logs it, and the view is left as it was.
				JSONArray items = _dataRelatedNews.getJSONObject("detail").getJSONObject("related").getJSONArray("item");
				if (items.length() > 0)
				{
					for (int i=0;i<items.length();i++)
					{
						try
						{
							JSONObject item = items.getJSONObject(i);	
							buffer.append("<tr>");
							buffer.append("<td style='color: #027dd1; padding: 10px;'>");
							// Each row links to a custom URL built from the encoded guid and
							// section, with the encoded title as its text.
							buffer.append("<div class='elip'><a href='http:////detail_guid"+TextUtils.htmlEncode(item.getString("guid"))+"//"+ TextUtils.htmlEncode(_selectedKanal) +"'><font color='#027dd1'>"+ TextUtils.htmlEncode(item.getString("title"))+"</font></a></div>");
							buffer.append("</td>");
							buffer.append("</tr>");
						}
						catch (Exception ex)
						{
							Logging.setLog(LOGTYPE.error, "MasterDetailFragment _detailDataForRelatedNews ERROR :", "logging related news list iterate", ex);					
						}
					}
					detailRelatedWebview.setVisibility(View.VISIBLE);
					// The template's {rows} placeholder takes all rows at once; when every row
					// failed, the empty buffer still shows the bare template.
					detailRelatedWebview.loadDataWithBaseURL("file:///android_asset/", _detailDataForRelatedNews.getHtml().replace("{rows}", buffer.toString()) , "text/html", "utf-8", null);					
				}
				else
				{
					// With no items the view is still shown, but with a blank page.
					detailRelatedWebview.setVisibility(View.VISIBLE);
					detailRelatedWebview.loadDataWithBaseURL("file:///android_asset/", "<html><head></head><body>&nbsp;</body></html>" , "text/html", "utf-8", null);
				}
			}
			catch (Exception ex)
			{
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment _detailDataForRelatedNews ERROR :", "logging related news iterate", ex);					
			}			
		}
	}	
	
	/**
	 * Title size for the stored step; for example, step 0 gives 14 and step 4 gives 26.
	 */
	private int getDefaultFontTitle()
	{
		int result = DEFAULT_FONT_TITLE+(getScale()*3);
		return result;
	}
	
	/**
	 * Paragraph size: 11 plus 3 for each step.
	 */
	private int getDefaultFontParagraph()
	{
		int result = DEFAULT_FONT_PARAGRAPH+(getScale()*3);
		return result;
	}
	
	/**
	 * Line height: 20 plus 3 for each step.
	 */
	private int getDefaultLineHeightParagraph()
	{
		int result = DEFAULT_LINEHEIGHT_PARAGRAPH+(getScale()*3);
		return result;
	}		
	
	
	/**
	 * Hands the title, slug line, caption, header image and short link to the feed dialog helper.
	 * It is reached only through shareWith, which has already checked _detailData.
	 */
	private void shareWithFacebook(Activity activity)
	{
		FacebookShareHelper facebookShareHelper = new FacebookShareHelper(activity, _detailData.getTitle(), _detailData.getSlugLine(), _detailData.getCaption(), _detailData.getHeaderImage(), _detailData.getShortLink());
	    facebookShareHelper.publishFeedDialog();			
	}
	
	/**
	 * Opens a dialog with an editable tweet of the form "title shortLink via <app name>", limited
	 * to 140 characters. Send posts it using the credentials kept in the default preferences.
	 */
	private void shareWithTwitter(Activity activity)
	{
		inputTwitterText = new EditText(activity);
		inputTwitterText.setText(String.valueOf(_detailData.getTitle()) + " " + _detailData.getShortLink() + " via " + getResources().getString(R.string.TWITTER_VIA_APPS));
		inputTwitterText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)});
		inputTwitterText.setLines(3);
		new AlertDialog.Builder(activity)
	    .setTitle(getString(R.string.share_article_dialog_title))
	    .setMessage("Message")
	    .setView(inputTwitterText)
	    .setPositiveButton(getString(R.string.share_with_twitter_send_button_title), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	                Editable value = inputTwitterText.getText();
	                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	                try
	                {
	                   // Send failures are only logged.
	                   TwitterUtils.sendTweet(prefs, value.toString());
	                }
	                catch (Exception ex)
	                {
	                	Logging.setLog(LOGTYPE.error, "MasterDetailFragment shareWithTwitter ERROR :", "send tweet", ex);					
	                }
	        }
	    }).setNegativeButton(getString(R.string.share_with_twitter_cancel_button_title), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            // Canceled.
	        }
	    }).show();			
	}
	
	/**
	 * The chooser lets the user pick an app. Recipients are left empty, and the body is the title,
	 * the short link and the shared footer, separated by blank lines.
	 */
	private void shareWithEmail(Activity activity)
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, _detailData.getTitle());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,_detailData.getTitle() + "\r\n\r\n" + _detailData.getShortLink() + "\r\n\r\n" + Global.EMAIL_SHARE_NEWS_FOOTER);
		activity.startActivity(Intent.createChooser(emailIntent, "Share using Email"));			
	}
	
	@SuppressWarnings("deprecation")
	private void shareWithCopyPaste(Activity activity)
	{
		// Below Honeycomb only the text clipboard exists. Later versions get a plain-text ClipData
		// labelled "link" with the same "title shortLink" text.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			android.text.ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(String.valueOf(_detailData.getTitle()) + " " + _detailData.getShortLink());
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = android.content.ClipData.newPlainText("link", String.valueOf(_detailData.getTitle()) + " " + _detailData.getShortLink());
			clipboard.setPrimaryClip(clip);
		}
	}
	
	/**
	 * Dispatches on the menu label passed in by comparing it with the localized share string
	 * resources; an unknown label does nothing.
	 */
	public void shareWith(Activity activity, String shareMedia)
	{
		// nothing to share before the article or its cached copy has loaded
		if (_detailData == null)
		{
			return;
		}
		if (shareMedia.equals(activity.getString(R.string.share_with_facebook)))
		{
			shareWithFacebook(activity);
		}
		else if (shareMedia.equals(activity.getString(R.string.share_with_twitter)))
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// Without stored credentials the OAuth flow starts instead. A request token is fetched
			// with the detail-page callback, and its authentication URL is opened in
			// TwitterInternalWebview; onActivityResult then finishes the sign-in and opens the
			// tweet dialog.
			if (TwitterUtils.isAuthenticated(prefs))
			{
				shareWithTwitter(activity);
			}
			else
			{
			    // A fresh client is created for every attempt that is not yet signed in, and it is
			    // kept in the field for onActivityResult.
			    twitter = new TwitterFactory().getInstance();
			    twitter.setOAuthConsumer(Global.TWITTER_CONSUMER_KEY, Global.TWITTER_CONSUMER_SECRET);
			    try {
			        requestToken = twitter.getOAuthRequestToken(Global.TWITTER_CALLBACK_URL_DETAILPAGE);					    	
					Intent intent = new Intent(activity, TwitterInternalWebview.class);
			    	intent.putExtra(Global.URL_LINK, Uri.parse(requestToken.getAuthenticationURL()).toString());
					// Started from the fragment, so the result comes back to this fragment's
					// onActivityResult.
					startActivityForResult(intent, Global.TWITTER_REQUEST_RESULT);
				} catch (TwitterException e) {
					Logging.setLog(LOGTYPE.error, "MasterDetailFragment shareWith ERROR :", "twitter", e);					
				}
			}
		}
		else if (shareMedia.equals(activity.getString(R.string.share_with_email)))
		{
			shareWithEmail(activity);
		}
		else if (shareMedia.equals(activity.getString(R.string.share_with_copy_paster)))
		{
			shareWithCopyPaste(activity);
		}
	}

	/**
	 * Opens the article's MoreLink in an external viewer, without a transition animation.
	 */
	public void openInBrowser(Activity activity)
	{
		if (_detailData != null)
		{
			Uri uri = Uri.parse(_detailData.getLink()); 
			Intent openInBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
			openInBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivity(openInBrowserIntent);	
		}
	}
	
	
	/**
	 * Holds one article's parsed fields together with its HTML template. Every string starts as
	 * "", so a getter returns null only after its setter was given null.
	 */
	public class DetailData
	{
		private String _html = "";		
		private ArrayList<String> _contentParagraphs = new ArrayList<String>();
		private String _caption = "";
		private String _title = "";
		private String _shortLink = "";
		private String _slugLine = "";
		private String _link = "";
		private String _headerImage = "";
		private String _headerVideo = "";
		private String _copyRight = "";
		private String _timestamp = "";
		private String _author = "";
		private String _editor = "";
		private String _newsSource = "";
		private String _newsSourceLink = "";
		private String _publishedBy = "";
		/**
		 * Public so that loadCacheData can store the cached body directly; while it is empty,
		 * getParagraphs builds it from the paragraph list.
		 */
		public String _paragraphs = "";
		private Context _context;
		private boolean _cache = false;
		private int _commentCount = 0;
		private String _kanal = "";
		
		public void setHtml(String html)
		{
			_html = html;
		}
		
		public DetailData(Context context)
		{
			_context = context;
		}
		
		public String getHtml()
		{
			return _html;
		}		
		
		public void setContentParagraphs(ArrayList<String> contentParagraphs)
		{
			_contentParagraphs = contentParagraphs;
		}
		
		public ArrayList<String> getContentParagraphs()
		{
			return _contentParagraphs;
		}
		
		/**
		 * The null check covers a list that was replaced by setContentParagraphs(null).
		 */
		public void addContentParagraphs(String paragraph)
		{
			if (getContentParagraphs() != null)
			{
				_contentParagraphs.add(paragraph);
			}
		}
		
		public String getCaption()
		{
			return _caption;
		}
		
		public void setCaption(String caption)
		{
			_caption = caption;
		}
		
		public void setTitle(String title)
		{
			_title = title;
		}
		
		public String getTitle()
		{
			return _title;
		}
		
		public void setShortLink(String shortLink)
		{
			_shortLink = shortLink;
		}
		
		public String getShortLink()
		{
			return _shortLink;
		}
		
		public void setSlugLine(String slugLine)
		{
			_slugLine = slugLine;
		}
		
		public String getSlugLine()
		{
			return _slugLine;
		}
		
		public void setLink(String link)
		{
			_link = link;
		}
		
		public String getLink()
		{
			return _link;
		}
		
		public void setHeaderImage(String headerImage)
		{
			_headerImage = headerImage;
		}
		
		public String getHeaderImage()
		{
			return _headerImage;
		}
		
		public void setHeaderVideo(String headerVideo)
		{
			_headerVideo = headerVideo;
		}
		
		public String getHeaderVideo()
		{
			return _headerVideo;
		}		
		
		public void setCopyRight(String copyRight)
		{
			_copyRight = copyRight;
		}
		
		public String getCopyRight()
		{
			return _copyRight;
		}	

		public void setTimestamp(String timestamp)
		{
			_timestamp = timestamp;
		}
		
		/**
		 * Formats the raw DateLine as "weekday, dd Mon yyyy | HH:mm WIB", skipping index 8 as a
		 * separator. Example: "20140305T091530" becomes "2014-03-05 09:15:30" and then "Wednesday,
		 * 05 Mar 2014 | 09:15 WIB" in an English locale.
		 */
		public String getTimestamp()
		{
			StringBuilder result = new StringBuilder();
			try
			{
				StringBuilder datetime = new StringBuilder();				
				// Input shorter than 15 characters is read as having a one-digit hour, which is
				// padded with a 0, so "20140305T91530" also gives "2014-03-05 09:15:30". Shorter
				// or malformed input throws, and the method returns "".
				if (_timestamp.trim().length() >= 15)
				{
					datetime.append(_timestamp.substring(0, 4) + "-");
					datetime.append(_timestamp.substring(4, 6) + "-");
					datetime.append(_timestamp.substring(6, 8) + " ");
					datetime.append(_timestamp.substring(9, 11) + ":");
					datetime.append(_timestamp.substring(11, 13) + ":");
					datetime.append(_timestamp.substring(13, 15));					
				}
				else
				{
					datetime.append(_timestamp.substring(0, 4) + "-");
					datetime.append(_timestamp.substring(4, 6) + "-");
					datetime.append(_timestamp.substring(6, 8) + " 0");
					datetime.append(_timestamp.substring(9, 10) + ":");
					datetime.append(_timestamp.substring(10, 12) + ":");
					datetime.append(_timestamp.substring(12, 14));										
				}
				
				// Day and month names follow the device locale, while the hour and minute are
				// formatted with Locale.US.
				Locale currentLocale = Locale.US;
				try
				{
					currentLocale = Locale.getDefault();
				}
				catch (Exception ex)
				{
					Logging.setLog(LOGTYPE.error, "MasterDetailFragment currentLocale ERROR :", "get default locale", ex);					
				}
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", currentLocale).parse(datetime.toString());
				SimpleDateFormat newFormat = new SimpleDateFormat("EEEEE, dd MMM yyyy", currentLocale);
				result.append(newFormat.format(date.getTime()));
				result.append(" | ");				
				SimpleDateFormat newFormat1 = new SimpleDateFormat("HH:mm", Locale.US);
				result.append(newFormat1.format(date.getTime()));		
				result.append(" WIB");
			}
			catch (Exception ex)
			{
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment getTimestamp ERROR :", "parsing detail datetime", ex);					
			}
			return result.toString();
		}

		public String getNonFormattedTimeStamp()
		{
			return _timestamp;
		}
		
		public void setNonFormattedTimeStamp(String nonFormattedTimeStamp)
		{
			_timestamp = nonFormattedTimeStamp;
		}		
		
		public String getAuthor()
		{
			return _author;
		}
		
		public void setAuthor(String author)
		{
			_author = author;
		}
		
		public String getEditor()
		{
			return _editor;
		}
		
		public void setEditor(String editor)
		{
			_editor = editor;
		}
		
		public String getNewsSource()
		{
			return _newsSource;
		}
		
		public void setNewsSource(String newsSource)
		{
			_newsSource = newsSource;
		}
		
		public String getNewsSourceLink()
		{
			return _newsSourceLink;
		}
		
		public void setNewsSourceLink(String newsSourceLink)
		{
			_newsSourceLink = newsSourceLink;		
		}
		
		public void setPublishedBy(String publishedBy)
		{
			_publishedBy = publishedBy;
		}
		
		public String getPublishedBy()
		{
			return _publishedBy;
		}
		
		public String getParagraphs()
		{
			StringBuilder result = new StringBuilder();
			if (_paragraphs.equals(""))
			{
				for (int i=0;i<getContentParagraphs().size();i++)
				{
					result.append(getContentParagraphs().get(i) + "<br /><br />");
				}
				_paragraphs = result.toString();
			}
			else result.append(_paragraphs);
			
			return result.toString();
		}	
		
		public void setCache(boolean cache)
		{
			_cache = cache;
		}		
		
		public boolean isCache()
		{
			return _cache;
		}
		
		public void setCommentCount(int commentCount)
		{
			_commentCount = commentCount;
		}
		
		public int getCommentCount()
		{
			return _commentCount;
		}
		
		public void setKanal(String kanal)
		{
			_kanal = kanal;
		}
		
		/**
		 * Logs the value every time it is read.
		 */
		public String getKanal()
		{
			Logging.setLog(LOGTYPE.error, "kanal master detail", _kanal, null);
			return _kanal;
		}
		
		/**
		 * Reads the raw template into _html in chunks of 2048 bytes, picking the video template
		 * when a header video is set, so it must run after the media fields are parsed. A read
		 * failure is logged and leaves _html unchanged.
		 */
		public void loadHtmlTemplate()
		{	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try 
			{
		
				
				int defaultTemplate = R.raw.kompastemplate;				
				if (!getHeaderVideo().trim().equals(""))
				{
				  defaultTemplate = R.raw.kompasvideotemplate;
				}				

				InputStream htmlTemplateIS = _context.getResources().openRawResource(defaultTemplate);
				// A read that returns 0 or -1 ends the loop.
				byte[] readBuffer = new byte[2048];
				for(;;){
					int read = htmlTemplateIS.read(readBuffer);
					if (read <= 0)
						break;
					baos.write(readBuffer, 0, read);
				}
	         	baos.flush();
	         	// ByteArrayOutputStream.toString decodes the bytes with the platform default
	         	// charset.
	         	setHtml(baos.toString());
	         	baos.close();
	         	htmlTemplateIS.close();
			}
			catch (Exception ex)
			{
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment loadHtmlTemplate ERROR :", "view html", ex);						
			}
		}
		
		public String getHtmlWithData(int defaultFontTitle, int defaultFontParagraph, int defaultLineHeightParagraph)
		{
			String paragraphs = getParagraphs();		
			String result = getHtml().replace("{body}", "" + paragraphs);
			result = result.replace("{title}", TextUtils.htmlEncode(getTitle()));
			result = result.replace("{header_image_url}", getHeaderImage());	
			// Two separate checks hide the image. {header_image_url_style} hides it when the URL
			// is blank or the text "null". {header_image_style} further below hides it unless the
			// URL contains .jpg, .png or .gif.
			if (getHeaderImage() != null && getHeaderImage().trim().length() > 0 && !getHeaderImage().equals("null"))
			{
				result = result.replace("{header_image_url_style}", "").replace("{PADDING_TOP_TIMESTAMP}", "5px");
			}
			else
			{
				result = result.replace("{header_image_url_style}", "display: none;").replace("{PADDING_TOP_TIMESTAMP}", "0");
			}
			
			// Without a video the {header_video_url} placeholder is left in place.
			if (!getHeaderVideo().trim().equals(""))
			{
				result = result.replace("{header_video_url}", getHeaderVideo());
			}			
			
			if (getCopyRight() != null && getCopyRight().trim().length() > 0 && !getCopyRight().equals("null"))
			{
				result = result.replace("{copyright}", TextUtils.htmlEncode(getCopyRight())).replace("{copyright_style}", "");			
			}
			else
			{
				result = result.replace("{copyright}", "").replace("{copyright_style}", "display: none;");
			}
			result = result.replace("{timestamp}", getTimestamp());
			result = result.replace("{published_by}", getPublishedBy());
			if (!getHeaderImage().toLowerCase(Locale.US).contains(".jpg") && !getHeaderImage().toLowerCase(Locale.US).contains(".png") && !getHeaderImage().toLowerCase(Locale.US).contains(".gif"))
			{
				result = result.replace("{header_image_style}", "display:none;");
			}
			else
			{
				result = result.replace("{header_image_style}", "");
			}

			// With the fields as set in this class, both panels become "height: 0px;".
			result = result.replace("{header_panel}", "height: " + headerPanelHeight + "px;");
			result = result.replace("{footer_panel}", "height: " + footerPanelHeight + "px;");
			
			// The sizes come from the caller, which lets zoom render a new step directly from the
			// values it has just computed.
			result = result.replace("{DEFAULT_FONT_TITLE}", String.valueOf(defaultFontTitle) + "px");
			result = result.replace("{DEFAULT_FONT_PARAGRAPH}", String.valueOf(defaultFontParagraph) + "px");
			result = result.replace("{DEFAULT_LINEHEIGHT_PARAGRAPH}", String.valueOf(defaultLineHeightParagraph) + "px").replace("{ads_url}", "");
			
			return result;
		}
	}
	
	/**
	 * Holds the related-news template, which is loaded as soon as the object is built;
	 * viewRelatedNewsData replaces its {rows} placeholder.
	 */
	public class DetailDataForRelatedNews
	{
		private Context _context = null;
		private String _html = "";
		
		public DetailDataForRelatedNews(Context context)
		{
			_context = context;
			loadRelatedNewsHtmlTemplate();
		}
		
		public void setHtml(String html)
		{
			_html = html;
		}
		
		public String getHtml()
		{
			return _html;
		}	
		
		/**
		 * The same chunked read as loadHtmlTemplate, applied to the related-news template only.
		 */
		private void loadRelatedNewsHtmlTemplate()
		{	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			try 
			{				
				int defaultTemplate = R.raw.kompastemplaterelatednews;
				
				InputStream htmlTemplateIS = _context.getResources().openRawResource(defaultTemplate);
				byte[] readBuffer = new byte[2048];
				for(;;){
					int read = htmlTemplateIS.read(readBuffer);
					if (read <= 0)
						break;
					baos.write(readBuffer, 0, read);
				}
	         	baos.flush();
	         	setHtml(baos.toString());
	         	baos.close();
	         	htmlTemplateIS.close();
			}
			catch (Exception ex)
			{
				Logging.setLog(LOGTYPE.error, "MasterDetailFragment loadRelatedNewsHtmlTemplate ERROR :", "view related news html", ex);					
			}			
		}
	}
	
	/**
	 * Pushes the comment count to the host only when the host is a DetailPageActivityViewPager and
	 * an article is loaded.
	 */
	public void fillCommentCountText()
	{
		if (getActivity() != null && getActivity() instanceof DetailPageActivityViewPager)
		{
			DetailPageActivityViewPager pagerActivity = ((DetailPageActivityViewPager)getActivity());
			if (_detailData != null)
			{
				pagerActivity.setCommentCountText(_detailData.getCommentCount());
			}
		}
	}
	
	/**
	 * Opens the comment list with the section, the guid and two API URLs: one with page 1 and
	 * limit 10 filled in, and one with those placeholders left unfilled.
	 */
	public void openCommentList(Activity activity)
	{
		if (_detailData != null)
		{
			Intent detailCommentActivityIntent = new Intent(activity, DetailCommentActivity.class);
			detailCommentActivityIntent.putExtra("kanal", _detailData.getKanal());
			detailCommentActivityIntent.putExtra("guid", _guid);
			detailCommentActivityIntent.putExtra("comment_link", createAPICommentLink(true));
			detailCommentActivityIntent.putExtra("link", createAPICommentLink(false));
			activity.startActivity(detailCommentActivityIntent);
		}
	}
	
	/**
	 * Fills Global.API_GET_COMMENT_LIST. {kanal} comes from the subdomain of the article link,
	 * lower-cased, or from the NewsML section when that lookup throws; {guid} comes from _guid.
	 */
	private String createAPICommentLink(boolean insertPage)
	{
		String result = Global.API_GET_COMMENT_LIST;
		try
		{
			result = result.replace("{kanal}", retrieveSubDomain(_detailData.getLink()).toLowerCase());
			Logging.setLog(LOGTYPE.error, "MasterDetailFragment createAPICommentLink :", "createAPICommentLink: " + result, null);
		}
		catch (Exception ex)
		{
			result = result.replace("{kanal}", _detailData.getKanal().trim().toLowerCase());
		}
		finally
		{
			result = result.replace("{kanal}", _detailData.getKanal().trim().toLowerCase());
		}
		result = result.replace("{guid}", _guid);
		// Only the comment_link variant gets the page and limit values.
		if (insertPage)
		{
			result = result.replace("{page}", "1").replace("{limit}", "10");
		}
		return result;
	}
	
	private String retrieveSubDomain(String url)
	{
		int firstIndex = url.indexOf(".");
		return url.substring(0, firstIndex).replace("http://", "").replace("http:/", "").replace(".", "");
	}
	
}
