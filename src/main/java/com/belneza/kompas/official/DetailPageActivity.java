/*
 * Shows one news article in a web view, caching it locally and offering sharing and text zoom.
 * onCreate reads the article's link, channel and guid from the intent extras and adds the header
 * and footer panels. If a cached copy exists it is rendered first; then a Task fetches the article
 * JSON and processDetailData parses it into a new DetailData. That DetailData fills an HTML
 * template and is passed to viewHtml, and saveCacheData stores it for next time. The zoom level
 * lives in a preference shared by zoom(), the share dialog callbacks and the template's font
 * placeholders, so every render uses the last chosen size.
 */
package com.belneza.kompas.official;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belneza.kompas.official.analytics.AnalyticsUtil;
import com.belneza.kompas.official.analytics.FlurryUtil;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.CustomWebViewClient;
import com.belneza.kompas.official.components.DatabaseHelper;
import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.FacebookShareHelper;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.components.TimeUtility;
import com.belneza.kompas.official.components.TwitterUtils;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.configs.Logging.LOGTYPE;
import com.belneza.kompas.official.interfaces.IShareDialog;
import com.belneza.kompas.official.interfaces.IWebviewPanel;
import com.belneza.kompas.official.views.CustomRelativeLayoutForWebview;
import com.belneza.kompas.official.views.MasterDetailActivity;
import com.belneza.kompas.official.views.TwitterInternalWebview;
import com.belneza.kompas.official.views.dialogs.ShareDialog;
import com.belneza.kompas.official.views.web.CustomWebviewScroll;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class DetailPageActivity extends MasterDetailActivity implements IWebviewPanel, IShareDialog {
	/**
	 * Article URL, channel name and cache key, taken from the intent extras named link, kanal and
	 * guid; _guid is overwritten by the guid stored in a cache row when one is found.
	 */
	private String _link = null;
	private String _selectedKanal = "";
	private String _guid = "";
	/**
	 * Last response from the Task, read by processDetailData; it starts as an empty object so
	 * parsing before any response only logs failures.
	 */
	private JSONObject _data = new JSONObject();
	
	private CustomWebviewScroll detailWebview;
	private CustomRelativeLayoutForWebview masterDetailActivityView;
	private RelativeLayout headerPanel;
	private RelativeLayout footerPanel;
	private ImageButton headerLeftButton;
	private ImageButton footerLeftButton;
	private ImageButton footerRightButtonLeft;
	private ImageButton footerRightButtonRight;
	/**
	 * Panel heights in pixels, filled by the one-shot layout listeners and written into the
	 * template's panel placeholders; they stay 0 if the HTML is built before the first layout
	 * pass.
	 */
	private int headerPanelHeight = 0;
	private int footerPanelHeight = 0;
	/**
	 * Zoom step last used by zoom(); the persisted value in PreferenceUtil is what the font
	 * helpers read.
	 */
	private int scale = 0;
	
	/**
	 * Key names inside the article JSON, used on the path to the paragraph list in
	 * processDetailData.
	 */
	public static final String DETAIL_DATA_CONTENT = "DataContent";
	public static final String DETAIL_DATA_NITF = "nitf";
	public static final String DETAIL_DATA_BODY = "body";
	public static final String DETAIL_DATA_BODY_HEAD = "body.head";
	public static final String DETAIL_DATA_BODY_CONTENT = "body.content";
	public static final String DETAIL_DATA_HEADLINE = "headline";
	public static final String DETAIL_DATA_HL1 = "hl1";
	public static final String DETAIL_DATA_PARAGRAPH = "p";
	
	/**
	 * Base sizes in pixels; each zoom step adds 3 to every one of them, so step 2 gives a title of
	 * 14 + 6 = 20.
	 */
	public static int DEFAULT_FONT_TITLE = 14;
	public static int DEFAULT_FONT_PARAGRAPH = 11;
	public static int DEFAULT_LINEHEIGHT_PARAGRAPH = 20;
	
	/**
	 * Article currently shown, or null until the cache or the network has supplied one; every
	 * share action and render reads it.
	 */
	private DetailData _detailData;
	
	/**
	 * Holds one article's fields and turns them into the final HTML page. It is an inner class on
	 * purpose: getHtmlWithData reads the activity's panel heights and zoom-based font sizes.
	 */
	public class DetailData {
		private String _html = "";
		private ArrayList<String> _contentParagraphs = new ArrayList<String>();
		private String _caption = "";
		private String _title = "";
		private String _shortLink = "";
		private String _slugLine = "";
		private String _link = "";
		private String _headerImage = "";
		private String _headerVideo = "";
		private String _timestamp = "";
		private String _author = "";
		private String _editor = "";
		private String _publishedBy = "";
		/**
		 * Joined HTML body; once non-empty it is used as is and the paragraph list is ignored,
		 * which is how a cached body is shown unchanged.
		 */
		public String _paragraphs = "";
		private boolean _cache = false;
		
		private Context _context;
		
		public DetailData(Context context) {
			_context = context;
		}
		public void setHtml(String html) {
			_html = html;
		}
		
		public String getHtml() {
			return _html;
		}
		
		public void setContentParagraphs(ArrayList<String> contentParagraphs) {
			_contentParagraphs = contentParagraphs;
		}
		
		public ArrayList<String> getContentParagraphs() {
			return _contentParagraphs;
		}
		
		/**
		 * Appends one paragraph; if the list was replaced by null through the setter, the
		 * paragraph is dropped instead of throwing.
		 */
		public void addContentParagraphs(String paragraph) {
			if(getContentParagraphs() != null)
				_contentParagraphs.add(paragraph);
		}
		
		public String getCaption() {
			return _caption;
		}
		
		public void setCaption(String caption) {
			_caption = caption;
		}
		
		public void setTitle(String title) {
			_title = title;
		}
		
		public String getTitle() {
			return _title;
		}
		
		public void setShortLink(String shortLink) {
			_shortLink = shortLink;
		}
		
		public String getShortLink() {
			return _shortLink;
		}
		
		public void setSlugLine(String slugLine) {
			_slugLine = slugLine;
		}
		
		public String getSlugLine() {
			return _slugLine;
		}
		
		public void setLink(String link) {
			_link = link;
		}
		
		public String getLink() {
			return _link;
		}
		public void setHeaderImage(String headerImage) {
			_headerImage = headerImage;
		}
		
		public String getHeaderImage() {
			return _headerImage;
		}
		
		public void setHeaderVideo(String headerVideo) {
			_headerVideo = headerVideo;
		}
		public String getHeaderVideo() {
			return _headerVideo;
		}
		
		public void setTimestamp(String timestamp) {
			_timestamp = timestamp;
		}
		
		/**
		 * Rebuilds the raw stamp by position: characters 0-3, 4-5 and 6-7 become the date, index 8
		 * is skipped, and 9-10, 11-12 and 13-14 become hours, minutes and seconds. The result is
		 * parsed and printed as a weekday, day, month and year in the default locale, then " | ",
		 * then the time in US locale, then a fixed suffix. A stamp shorter than 15 characters or
		 * one that fails to parse is logged and gives an empty string, so the page shows no date
		 * rather than failing.
		 */
		public String getTimestamp() {
			StringBuilder result = new StringBuilder();
			try {
				StringBuilder datetime = new StringBuilder();
				datetime.append(_timestamp.substring(0, 4) + "-");
				datetime.append(_timestamp.substring(4, 6) + "-");
				datetime.append(_timestamp.substring(6, 8) + " ");
				datetime.append(_timestamp.substring(9, 11) + ":");
				datetime.append(_timestamp.substring(11, 13) + ":");
				datetime.append(_timestamp.substring(13, 15));
				
				// US is the fallback if reading the default locale throws.
				Locale currentLocale = Locale.US;
				
				try {
					currentLocale = Locale.getDefault();
				} catch (Exception ex) {
					Logging.setLog(LOGTYPE.error, "", "get default locale", ex);
				}
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", currentLocale);
				Date date = simpleDateFormat.parse(datetime.toString());
				SimpleDateFormat newFormat = new SimpleDateFormat("EEEEE, dd MMM yyyy", currentLocale);
				result.append(newFormat.format(date.getTime()));
				result.append(" | ");
				// The time part always uses the US locale, so its digits do not depend on the
				// device settings.
				SimpleDateFormat newFormat1 = new SimpleDateFormat("HH:mm", Locale.US);
				result.append(newFormat1.format(date.getTime()));
				result.append(" WIB");
			} catch (Exception ex) {
				Logging.setLog(LOGTYPE.error, "", "parsing detail datetime", ex);
			}
			return result.toString();
		}
		
		public String getNonFormattedTimeStamp() {
			return _timestamp;
		}
		
		public void setNonFormattedTimeStamp(String nonFormattedTimeStamp) {
			_timestamp = nonFormattedTimeStamp;
		}
		
		public String getAuthor() {
			return _author;
		}
		
		public void setAuthor(String author) {
			_author = author;
		}
		
		public String getEditor() {
			return _editor;
		}
		
		public void setEditor(String editor) {
			_editor = editor;
		}
		
		public void setPublishedBy(String publishedBy) {
			_publishedBy = publishedBy;
		}
		public String getPublishedBy() {
			return _publishedBy;
		}
		
		/**
		 * Joins the paragraphs with two line breaks after each one and stores the result, so later
		 * calls and saveCacheData reuse it; for example ["A", "B"] becomes "A<br /><br />B<br
		 * /><br />". An empty list leaves _paragraphs empty, so the join is tried again on the
		 * next call.
		 */
		public String getParagraphs() {
			StringBuilder result = new StringBuilder();
			if(_paragraphs.equals("")) {
				for(int i =0; i < getContentParagraphs().size(); i++) {
					result.append(getContentParagraphs().get(i) + "<br /><br />");
				}
				
				_paragraphs = result.toString();
			} else {
				result.append(_paragraphs);
			}
			
			return result.toString();
		}
		
		public void setCache(boolean cache) {
			_cache = cache;
		}
		public boolean isCache() {
			return _cache;
		}
		
		/**
		 * Loads the raw HTML template into _html, using the video template only when a non-blank
		 * video URL is set. This must run after the media fields are filled, because the header
		 * video decides which template is read.
		 */
		public void loadHtmlTemplate() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				int defaultTemplate = R.raw.kompastemplate;
				if(!getHeaderVideo().trim().equals("")) {
					defaultTemplate = R.raw.kompasvideotemplate;
				}
				InputStream htmlTemplateIS = _context.getResources().openRawResource(defaultTemplate);
				byte[] readBuffer = new byte[2048];
				// Copies the resource in 2048-byte chunks until read reports no more data.
				while(true) {
					int read = htmlTemplateIS.read(readBuffer);
					if(read <= 0) {
						break;
					} else {
						baos.write(readBuffer, 0, read);
					}
				}
				
				baos.flush();
				// Converts the bytes with the platform default charset; if anything throws, _html
				// keeps its earlier value, which is empty for a new object.
				setHtml(baos.toString());
				baos.close();
				htmlTemplateIS.close();
			} catch (Exception ex) {
				Logging.setLog(LOGTYPE.error, "", "view html", ex);
			}
		}
		
		/**
		 * Fills the template placeholders and returns the page. The title and media URLs are
		 * HTML-encoded here, while the body and published-by line go in as they are, because they
		 * already hold markup; the published-by names were encoded when that line was built.
		 */
		public String getHtmlWithData() {
			String paragraphs = this.getParagraphs();
			String result = this.getHtml()
					.replace("{body}", "" + paragraphs);
			
			result = result.replace("{title}", TextUtils.htmlEncode(this.getTitle()));
			result = result.replace("{header_image_url}", TextUtils.htmlEncode(this.getHeaderImage()));
			// The video placeholder is only replaced when a video URL exists; the image template
			// is chosen in that case, so it is not expected to need it.
			if(!getHeaderVideo().trim().equals("")) {
				result = result.replace("{header_video_url}", TextUtils.htmlEncode(this.getHeaderVideo()));
			}
			result = result.replace("{timestamp}", this.getTimestamp());
			result = result.replace("{published_by}", this.getPublishedBy());
			//hide the header image unless it is a jpg, png or gif
			if(this.getHeaderImage().toLowerCase(Locale.US).contains(".jpg") 
					|| this.getHeaderImage().toLowerCase(Locale.US).contains(".png")
					|| this.getHeaderImage().toLowerCase(Locale.US).contains(".gif")) {
				result = result.replace("{header_image_style}", "");
			} else {
				result = result.replace("{header_image_style}", "display:none;");
			}
			
			//replace header and footer panel height
			result = result.replace("{header_panel}", "height: " + headerPanelHeight + "px;");
			// Both heights are the panel heights measured by the layout listeners, so the page
			// leaves room under the overlaid header and above the footer.
			result = result.replace("{footer_panel}", "height: " + footerPanelHeight + "px;");
			
			// Sizes come from the saved zoom step, so a re-render keeps the size the user chose
			// with the footer buttons.
			int defaultFontTitle = getDefaultFontTitle();
			int defaultFontParagraph = getDefaultFontParagraph();
			int defaultLineHeightParagraph = getDefaultLineHeightParagraph();
			
			result = result.replace("{DEFAULT_FONT_TITLE}", defaultFontTitle + "px");
			result = result.replace("{DEFAULT_FONT_PARAGRAPH}", defaultFontParagraph + "px");
			result = result.replace("{DEFAULT_LINEHEIGHT_PARAGRAPH}", defaultLineHeightParagraph + "px");
			
			return result;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate runs.
		this.setSideMenuAvailabily(false);
		this.setHeaderLeftButton(true);
		super.onCreate(savedInstanceState);
		
		// Registers this activity as the app's current context with AppDelegate.
		AppDelegate.setContext(this);
		
		detailWebview = (CustomWebviewScroll) findViewById(R.id.detail_webview);
		// Lets the web view call back into this activity's panel methods.
		detailWebview.setIWebviewPanel(this);
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no link or guid, so nothing is loaded and the page stays blank.
		if(extras != null) {
			_link = extras.getString("link");
			_selectedKanal = extras.getString("kanal");
			_guid = extras.getString("guid");
			
			masterDetailActivityView = (CustomRelativeLayoutForWebview) findViewById(R.id.master_detail_activity_view);
			masterDetailActivityView.iWebviewPanel = this;
			// The panels must exist before any render, since their height listeners feed the
			// template.
			addPanel();
			
			//load detail data from cache first if exist
			if(loadCacheData() && _detailData != null) {
				// A cache hit shows the stored article right away; the network request below still
				// runs and replaces it when it answers.
				processCacheDetailData();
				viewHtml();
			}
			
			// Fetches the article JSON from the link with an empty request body; the listener
			// callbacks are where results arrive.
			Task task = new Task(DetailPageActivity.this);
			task.setUrl(_link);
			task.setRequest("");
			task.setTaskListener(new Task.TaskListener() {
				
				@Override
				public void onRequestSuccess(Object tag, JSONObject response) {
					// The order matters: parse into a new DetailData, store it in the cache, then
					// render.
					_data = response;
					processDetailData();
					saveCacheData();
					viewHtml();
				}
				
				@Override
				public void onRequestFailed(Object tag, JSONObject response) {
					_data = response;
					Logging.setLog(LOGTYPE.error, "", "request fail", null);
					// the article (NewsML) has no response code and comes here; an answer without it holds no
					// article, so a page read from the cache stays and nothing is cached
					if(response == null || response.isNull("NewsML")) return;
					// A failed response that still holds an article is treated like a success.
					processDetailData();
					saveCacheData();
					viewHtml();
				}
				
				@Override
				public void onPreExecute() {
					Logging.setLog(LOGTYPE.error, "", "preexecute", null);
				}
				
				@Override
				public void onKeyPairError() {
					Logging.setLog(LOGTYPE.error, "", "key pair error", null);
				}
				
				@Override
				public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
					Logging.setLog(LOGTYPE.error, "", "connection failed", null);
				}
			});
			
			task.execute();
		}
	}
	
	/**
	 * Inflates the header and footer, pins them to the top and bottom of the web view container
	 * and wires their buttons. The back button finishes the activity, the share button opens a
	 * ShareDialog that reports its choice through shareWith, and the two right-hand footer buttons
	 * step the zoom down and up.
	 */
	private void addPanel() {
		LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerPanel = (RelativeLayout) inflate.inflate(R.layout.master_detail_activity_header_panel, null);
		footerPanel = (RelativeLayout) inflate.inflate(R.layout.master_detail_activity_footer_panel, null);
		RelativeLayout.LayoutParams headerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout.LayoutParams footerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// If the container is missing, no panels are added and the visibility methods do nothing,
		// because headerPanel stays unattached.
		if(masterDetailActivityView != null) {
			masterDetailActivityView.addView(headerPanel, headerLayoutParam);
			// Each height listener is registered right after its panel is added, so it fires on
			// that panel's first layout.
			getHeaderPanelHeight();
			masterDetailActivityView.addView(footerPanel, footerLayoutParam);
			getFooterPanelHeight();
			
			headerLeftButton = (ImageButton) headerPanel.findViewById(R.id.header_left_button);
			headerLeftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			footerLeftButton = (ImageButton) footerPanel.findViewById(R.id.footer_left_button);
			footerLeftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareDialog shareDialog = new ShareDialog(DetailPageActivity.this);
					shareDialog.setIShareDialog(DetailPageActivity.this);
					shareDialog.setDialogTitle(getString(R.string.share_article_dialog_title));
					shareDialog.show();
				}
			});
			
			footerRightButtonLeft = (ImageButton) footerPanel.findViewById(R.id.footer_right_button_left);
			footerRightButtonLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					zoom(Global.ZOOM_TYPE.zoom_out);
				}
			});
			
			footerRightButtonRight = (ImageButton) footerPanel.findViewById(R.id.footer_right_button_right);
			footerRightButtonRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					zoom(Global.ZOOM_TYPE.zoom_in);
				}
			});
		}
	}
	
	/**
	 * Routes the footer buttons to zoom(); zoom out lowers the saved step first so that zoom()'s
	 * single increment lands one step lower.
	 */
	private void zoom(Global.ZOOM_TYPE zoom) {
		if(detailWebview != null) {
			switch(zoom) {
			case zoom_in:
				zoom();
				break;
			case zoom_out:
				// zoom() steps the scale up by one: two steps back first make it one smaller, down to 0
				PreferenceUtil.saveDetailZoom(this, Math.max(getScale() - 2, -1));
				zoom();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Parses _data into a new DetailData, replacing any cached one, so the network result always
	 * wins. Each field is read in its own try block, so a missing key leaves only that field at
	 * its default empty string and logs it. Most fields sit three NewsComponent levels deep under
	 * NewsML and NewsItem, while the dateline and author fields sit two levels deep.
	 */
	private void processDetailData() {
		_detailData = new DetailData(this);
		_detailData.setCache(false);
		
		try {
			_detailData.setTitle(
					_data.getJSONObject("NewsML")  //level newsml
					.getJSONObject("NewsItem")  //level newsitem
					.getJSONObject("NewsComponent")  //level newscomponent
					.getJSONObject("NewsComponent")  //level newscomponent
					.getJSONObject("NewsComponent")  //level newscomponent
					.getJSONObject("NewsLines")
					.getString("HeadLine"));
		} catch(Exception ex) {
			Logging.setLog(LOGTYPE.error, "","process", ex);
		}
		
		try {
			_detailData.setShortLink(
					_data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsLines")
					.getString("ShortenLink"));
		} catch(Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "process", ex);
		}
				
		try {
			_detailData.setLink(
					_data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsLines")
					.getString("MoreLink"));
		} catch(Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "process", ex);
		}
		
		try {
			_detailData.setSlugLine(
					_data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsLines")
					.getString("SlugLine"));
		} catch(Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "getslugline", ex);
		}
		
		try {
			// The media entry is read as a string and parsed again to find out whether it is a
			// single object or an array.
			String item = _data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("ContentItem")
					.getJSONObject("DataContent")
					.getJSONObject("nitf")
					.getJSONObject("body")
					.getJSONObject("body.content")
					.getString("media");
			
			Object json = new JSONTokener(item).nextValue();
			if(json instanceof JSONObject) {
				// A single media object is taken to be the header image.
				String source = _data.getJSONObject("NewsML")
						.getJSONObject("NewsItem")
						.getJSONObject("NewsComponent")
						.getJSONObject("NewsComponent")
						.getJSONObject("NewsComponent")
						.getJSONObject("ContentItem")
						.getJSONObject("DataContent")
						.getJSONObject("nitf")
						.getJSONObject("body")
						.getJSONObject("body.content")
						.getJSONObject("media")
						.getJSONObject("media-reference")
						.getJSONObject("@attributes")
						.getString("source");
				_detailData.setHeaderImage(source);
			} else if(json instanceof JSONArray) {
				JSONArray media = (JSONArray)json;
				// For an array, each entry is sorted by its mime type; when several images or
				// videos appear, the last one of each kind wins.
				for(int i = 0; i < media.length(); i++) {
					JSONObject object = media.getJSONObject(i).getJSONObject("media-reference");
					if(object.getJSONObject("@attributes").getString("mime-type").toLowerCase().contains("image")) {
						String source = object.getJSONObject("@attributes").getString("source");
						_detailData.setHeaderImage(source);
					} else if (object.getJSONObject("@attributes").getString("mime-type").toLowerCase().contains("video")) {
						String source = object.getJSONObject("@attributes").getString("source");
						_detailData.setHeaderVideo(source);
					}
				}
			}
					
		} catch (Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "process header image / video url", ex);
		}
		
		try {
			// The dateline is the raw stamp that getTimestamp later cuts apart by position.
			String dateline = _data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getString("DateLine");
			
			_detailData.setTimestamp(dateline);
		} catch(Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "process", ex);
		}
		
		try {
			// Paragraphs normally come as an array under the p key; when p is a single string,
			// getJSONArray throws and the catch below reads it as one paragraph.
			JSONArray paragraph = _data.getJSONObject("NewsML").getJSONObject("NewsItem")
					.getJSONObject("NewsComponent").getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent").getJSONObject("ContentItem")
					.getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF)
					.getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT)
					.getJSONArray(DETAIL_DATA_PARAGRAPH);
			
			for(int i = 0; i < paragraph.length(); i++) {
				_detailData.addContentParagraphs(paragraph.getString(i));
			}
		} catch (Exception e) {
			// If even the single string is missing, the article simply has no body paragraphs.
			String paragraph = "";
			try {
				paragraph = _data.getJSONObject("NewsML").getJSONObject("NewsItem")
						.getJSONObject("NewsComponent").getJSONObject("NewsComponent")
						.getJSONObject("NewsComponent").getJSONObject("ContentItem")
						.getJSONObject(DETAIL_DATA_CONTENT).getJSONObject(DETAIL_DATA_NITF)
						.getJSONObject(DETAIL_DATA_BODY).getJSONObject(DETAIL_DATA_BODY_CONTENT)
						.getString(DETAIL_DATA_PARAGRAPH);
				
				_detailData.addContentParagraphs(paragraph);
				
			} catch (Exception ex) {
				
			}
		}
		
		try {
			String author = "";
			String editor = "";
			StringBuilder publishedBy = new StringBuilder();
			
			// Author and editor are read from the Author and PublishedBy keys. If either key is
			// missing, the whole block is skipped and none of author, editor or published-by is
			// set.
			author = _data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getString("Author");
			
			editor = _data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getString("PublishedBy");
			
			// Builds the byline: each non-blank name gets a label and is HTML-encoded, joined by a
			// line break only when both are present; for example, author only gives a single
			// labelled line.
			if(!author.trim().equals("")) {
				publishedBy.append("Penulis: " + TextUtils.htmlEncode(author));
			}
			
			if(!editor.trim().equals("")) {
				if(!publishedBy.toString().trim().equals(""))
					publishedBy.append("<br />");
				
				publishedBy.append("Editor: " + TextUtils.htmlEncode(editor));
			}
			
			_detailData.setAuthor(author);
			_detailData.setEditor(editor);
			_detailData.setPublishedBy(publishedBy.toString());
		} catch(Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "process", ex);
		}
		
		try {
			// The caption is read with media taken as an object, so it throws and stays empty when
			// media is an array.
			String mediaCaption = _data.getJSONObject("NewsML")
					.getJSONObject("NewsItem")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("NewsComponent")
					.getJSONObject("ContentItem")
					.getJSONObject("DataContent")
					.getJSONObject("nitf")
					.getJSONObject("body")
					.getJSONObject("body.content")
					.getJSONObject("media")
					.getString("media-caption");
			
			_detailData.setCaption(mediaCaption);
		} catch (Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "get media caption", ex);
		}
		
		// The template is loaded last, because it depends on whether a header video was found
		// above.
		if(_detailData != null) {
			_detailData.loadHtmlTemplate();
		}
	}
	
	/**
	 * A cached article already has its fields set by loadCacheData; only the template still needs
	 * loading, and the cache never stores a video, so the image template is used.
	 */
	private void processCacheDetailData() {
		_detailData.loadHtmlTemplate();
	}
	
	/**
	 * Builds the page and loads it into the web view; it runs once for the cached copy and again
	 * for the network result, logging an analytics event each time.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private synchronized void viewHtml() {
		if(detailWebview != null && _detailData != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(Global.ANALYTIC_ARTICLE_VIEWED, _detailData.getTitle());
			parameters.put(Global.ANALYTIC_SECTION_KANAL, _selectedKanal);
			AnalyticsUtil.logEvent(this, Global.ANALYTIC_SECTION_SELECTED, parameters, false);
			
			// JavaScript must stay enabled, because zoom() changes font sizes by loading
			// javascript: URLs into the page.
			detailWebview.getSettings().setJavaScriptEnabled(true);
			detailWebview.getSettings().setDomStorageEnabled(true);
			detailWebview.getSettings().setBuiltInZoomControls(false);
			CustomWebViewClient customWebViewClient = new CustomWebViewClient(this);
			customWebViewClient.iWebviewPanel = this;
			detailWebview.setWebViewClient(customWebViewClient);
			// The asset folder is the base URL, so relative references in the template resolve to
			// the app's bundled assets.
			detailWebview.loadDataWithBaseURL("file:///android_asset/", _detailData.getHtmlWithData(), "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Adds a layout listener that records the header height minus 10 px and passes it to the
	 * container. The listener removes itself after the first call, using the API-level-appropriate
	 * method, so later layout passes do not change the value.
	 */
	private void getHeaderPanelHeight() {
		if(headerPanel != null) {
			headerPanel.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					headerPanelHeight = headerPanel.getHeight() - 10;
					masterDetailActivityView.setPanelHeight(headerPanelHeight);
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						headerPanel.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
					} else {
						headerPanel.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}
	
	/**
	 * Same one-shot measurement for the footer; its height only feeds the template and is not
	 * passed to the container.
	 */
	private void getFooterPanelHeight() {
		if(footerPanel != null) {
			footerPanel.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					footerPanelHeight = footerPanel.getHeight() - 10;
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						footerPanel.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
					} else {
						footerPanel.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
					}	
				}
			});
		}
	}
	
	/**
	 * Looks up the cached row for _guid and copies its fields into _detailData, creating one
	 * marked as cached if none exists. It returns true only when a row was found. Any exception is
	 * logged and gives false, so the page then waits for the network.
	 */
	private boolean loadCacheData() {
		boolean result = false;
		try {
			// Single quotes in the guid are doubled so they stay inside the SQL string literal.
			JSONObject data = DatabasePersistentData.loadData(this, DatabasePersistentData.PersistentTable.news_details, 
					"guid = '" + String.valueOf(_guid).replace("'", "''") + "'", 
					"publish_date LIMIT 0, 10");
			
			// Only a response with code "200" and at least one row counts; only the first row is
			// used.
			if(!data.isNull("response") && data.getJSONObject("response").getString("code").equals("200")) {
				JSONArray responseJsonArray = data.getJSONObject("response").getJSONArray("data");
				if(responseJsonArray.length() > 0) {
					JSONObject response = responseJsonArray.getJSONObject(0);
					if(_detailData == null) {
						_detailData = new DetailData(this);
						_detailData.setCache(true);
					}
					
					_detailData.setAuthor(response.getString("author"));
					_detailData.setCaption(response.getString("caption"));
					
					// In debug mode the body starts with a visible marker, so cached pages can be
					// told apart.
					if(Global.DEBUG_MODE) _detailData._paragraphs = "<br />Cache<br />";
					
					// The stored content is already joined HTML, so it goes straight into
					// _paragraphs and skips the paragraph list.
					_detailData._paragraphs += response.getString("content");
					_detailData.setEditor(response.getString("editor"));
					_guid = response.getString("guid");
					
					_detailData.setHeaderImage(response.getString("picture"));
					_detailData.setNonFormattedTimeStamp(response.getString("publish_date"));
					_detailData.setTitle(response.getString("title"));
					
					result = true;
				}
			}
		} catch (Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "load cache data", ex);
			
			try {
				DatabaseHelper databaseHelper = new DatabaseHelper(this);
				databaseHelper.close();
			} catch (Exception ex2) {}
		}
		
		return result;
	}
	
	/**
	 * Writes the current article as one row keyed by _guid. If building the row fails, the array
	 * stays empty and the insert gets no row. A failing insert is only logged, so the page still
	 * renders.
	 */
	private void saveCacheData() {
		if(_detailData != null) {
			JSONArray datas = new JSONArray();
			JSONObject data = new JSONObject();
			
			try {
				data.put("author", _detailData.getAuthor());
				data.put("caption", _detailData.getCaption());
				// getParagraphs also stores the joined body, so this call fixes the body for later
				// renders.
				data.put("content", _detailData.getParagraphs());
				// Creation time is the current moment; publish_date keeps the raw stamp, so a
				// later load can reformat it.
				data.put("created", TimeUtility.now("yyyy-MM-dd HH:mm:ss"));
				data.put("editor", _detailData.getEditor());
				data.put("guid", _guid);
				data.put("link", _detailData.getLink());
				data.put("picture", _detailData.getHeaderImage());
				data.put("publish_date", _detailData.getNonFormattedTimeStamp());
				data.put("shorten_link", _detailData.getShortLink());
				data.put("title", _detailData.getTitle());
				data.put("video", "");
				
				datas.put(data);
			} catch (Exception ex) {
				Logging.setLog(LOGTYPE.error, "", "detail data cache", ex);
			}
			
			try {
				DatabasePersistentData.insertData(this, DatabasePersistentData.PersistentTable.news_details, datas, null);
			} catch (Exception ex) {
				Logging.setLog(LOGTYPE.error, "", "save detail cache data", ex);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		FlurryUtil.startSessionWithFlurry(this, Global.ANALYTIC_VIEW_READ_NEWS);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		FlurryUtil.endSessionWithFlurry(this, Global.ANALYTIC_VIEW_READ_NEWS);
	}
	
	/**
	 * Visibility is judged by the header alone; the footer is always switched together with it.
	 */
	@Override
	public boolean isPanelVisible() {
		boolean result = false;
		if(headerPanel != null && headerPanel.getVisibility() == View.VISIBLE) {
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void setPanelVisibility(boolean isVisible) {
		if(isVisible != isPanelVisible()) {
			if(headerPanel != null) {
				headerPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				footerPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	@Override
	public void togglePanelVisibility() {
		if(headerPanel != null) {
			int visibilityToSet = !isPanelVisible() ? View.VISIBLE : View.GONE;
			headerPanel.setVisibility(visibilityToSet);
			footerPanel.setVisibility(visibilityToSet);
		}
	}
	
	@Override
	public void pageLoadFinish() {
		
	}
	
	//share using facebook
	private void shareWithFacebook() {
		// Shares title, slug line, caption, header image and short link through the Facebook feed
		// dialog.
		FacebookShareHelper facebookShareHelper = 
				new FacebookShareHelper(
						DetailPageActivity.this, 
						_detailData.getTitle(), 
						_detailData.getSlugLine(), 
						_detailData.getCaption(), 
						_detailData.getHeaderImage(), 
						_detailData.getShortLink()
				);
		
		facebookShareHelper.publishFeedDialog();
	}
	
	//share using twitter
	private Twitter twitter;
	private RequestToken requestToken;
	
	private EditText inputTwitterText;
	/**
	 * Opens an editable dialog prefilled with the title, short link and a fixed suffix. Send posts
	 * the text with the credentials held in the default shared preferences, and failures are only
	 * logged.
	 */
	private void shareWithTwitter() {
		inputTwitterText = new EditText(this);
		inputTwitterText.setText(_detailData.getTitle() + " " + _detailData.getShortLink() + " via @examplenews");
		// Input is limited to 140 characters.
		inputTwitterText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		inputTwitterText.setLines(3);
		new AlertDialog.Builder(this)
        .setTitle(getString(R.string.share_article_dialog_title))
        .setMessage("Message")
        .setView(inputTwitterText)
        .setPositiveButton(
        		getString(R.string.share_with_twitter_send_button_title), 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				Editable value = inputTwitterText.getText();
        				android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DetailPageActivity.this);
        				try {
        					TwitterUtils.sendTweet(prefs, value.toString());
        				} catch (Exception ex) {
        					Logging.setLog(LOGTYPE.error, "", "send tweet", ex);
        				}
        			}
        }).setNegativeButton(
        		getString(R.string.share_with_twitter_cancel_button_title), 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				// Canceled.
        			}
        }).show();
	}
	
	/**
	 * Opens a chooser for a send intent with an empty recipient list, the title as subject, and
	 * the title, short link and a shared footer as body.
	 */
	private void shareWithEmail() {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, _detailData.getTitle());
		intent.putExtra(android.content.Intent.EXTRA_TEXT, _detailData.getTitle() + "\r\n\r\n"
				+ _detailData.getShortLink() + "\r\n\r\n" + Global.EMAIL_SHARE_NEWS_FOOTER);
		startActivity(Intent.createChooser(intent, "Share using Email"));
	}
	
	@SuppressWarnings("deprecation")
	private void shareWithCopyPaste() {
		// Below Honeycomb only the old text clipboard exists; newer versions get a plain-text clip
		// labelled link. Both copy the title and short link separated by a space.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		    clipboard.setText(_detailData.getTitle() + " " + _detailData.getShortLink());
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			android.content.ClipData clip = android.content.ClipData.newPlainText("link", _detailData.getTitle() + " " + _detailData.getShortLink());
		    clipboard.setPrimaryClip(clip);
		}
	}
	
	@Override
	public void shareWith(String shareMedia) {
		// nothing to share before the article or its cached copy has loaded
		if(_detailData == null) {
			return;
		}
		// The choice is matched against the same string resources the dialog shows, so an unknown
		// label does nothing.
		if(shareMedia.equals(getString(R.string.share_with_facebook))) {
			shareWithFacebook();
		} else if(shareMedia.equals(getString(R.string.share_with_twitter))) {
			android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Already signed in goes straight to the tweet dialog; otherwise a request token is
			// fetched and the sign-in page opens for a result, and onActivityResult resumes the
			// share.
			if(TwitterUtils.isAuthenticated(prefs)) {
				shareWithTwitter();
			} else {
				twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(Global.TWITTER_CONSUMER_KEY, Global.TWITTER_CONSUMER_SECRET);

				try {
					requestToken = twitter.getOAuthRequestToken(Global.TWITTER_CALLBACK_URL_DETAILPAGE);
					Intent intent = new Intent(this, TwitterInternalWebview.class);
					intent.putExtra(Global.URL_LINK, Uri.parse(requestToken.getAuthenticationURL()).toString());
					startActivityForResult(intent, Global.TWITTER_REQUEST_RESULT);
				} catch (TwitterException e) {
					Logging.setLog(LOGTYPE.error, "", "twitter", e);
				}
			}
		} else if(shareMedia.equals(getString(R.string.share_with_email))) {
			shareWithEmail();
		} else if(shareMedia.equals(getString(R.string.share_with_copy_paster))) {
			shareWithCopyPaste();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override 
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent); 

	}
	
	/**
	 * A Twitter result, whether matched by request or result code, completes sign-in and reopens
	 * the tweet dialog. Every other result is passed to the active Facebook session; if there is
	 * none, the exception is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		if(resultCode == Global.TWITTER_REQUEST_RESULT || requestCode == Global.TWITTER_REQUEST_RESULT) {
			if(TwitterUtils.processTwitterAuth(twitter, requestToken, data, this)) {
				shareWithTwitter();
			} 
		} else {
			try {
				Session.getActiveSession().onActivityResult(DetailPageActivity.this, requestCode, resultCode, data);
			} catch(Exception ex) {}
		} 
	}
	
	/**
	 * The zoom step is read from preferences on every call, so it survives restarts and is shared
	 * by all renders.
	 */
	private int getScale() {
		return PreferenceUtil.loadDetailZoom(this);
	}
	
	/**
	 * Moves the saved step up by one, wrapping from 4 (or anything higher) to 1, saves it and
	 * applies it at once with JavaScript. For step 3, the paragraph becomes 11 + 9 = 20 px, the
	 * title 23 px and the line height 29 px. The template must contain elements with the ids used
	 * below, or the scripts change nothing.
	 */
	public void zoom() {
		scale = getScale();
		if(scale > 3) {
			scale = 1;
		} else {
			scale++;
		}
		
		PreferenceUtil.saveDetailZoom(this, scale);
		
		int paragraphFontSize = DEFAULT_FONT_PARAGRAPH + (scale * 3);
		int titleFontSize = DEFAULT_FONT_TITLE + (scale * 3);
		int paragraphLineHeight = DEFAULT_LINEHEIGHT_PARAGRAPH + (scale * 3);	
		if(detailWebview != null) {
			if(Global.DEBUG_MODE) Toast.makeText(DetailPageActivity.this, "zoom", Toast.LENGTH_SHORT).show();
			
			detailWebview.loadUrl("javascript:document.getElementById('content_paragraph').style.fontSize='" + paragraphFontSize + "px';");
			detailWebview.loadUrl("javascript:document.getElementById('content_title').style.fontSize='" + titleFontSize + "px';");
			detailWebview.loadUrl("javascript:document.getElementById('content_paragraph').style.lineHeight='" + paragraphLineHeight + "px';");
		}
	}	
	

	/**
	 * These three helpers give the same sizes that zoom() applies, so a fresh render matches the
	 * live zoom.
	 */
	private int getDefaultFontTitle() {
		int result = DEFAULT_FONT_TITLE + (getScale() * 3);
		return result;
	}
	
	private int getDefaultFontParagraph() {
		int result = DEFAULT_FONT_PARAGRAPH + (getScale() * 3);
		return result;
	}
	
	private int getDefaultLineHeightParagraph() {
		int result = DEFAULT_LINEHEIGHT_PARAGRAPH + (getScale() * 3);
		return result;
	}
}
