/*
 * Holds the app's shared configuration as static fields of one class: debug switches, analytics
 * event names, server endpoint URLs, JSON key names, cache and database settings, zoom limits and
 * sharing settings. Most values are read from Android resources through AppDelegate.context while
 * the class is statically initialized. The endpoint URLs are built by prefixing API_DEFAULT_URL,
 * so that base has to be initialized before them. AppDelegate.context must already be set when any
 * resource-backed field is first read. Several fields are public and non-final, so any code can
 * change them for every reader.
 */
package com.belneza.kompas.official.configs;

import android.os.Environment;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.applications.AppDelegate;

/**
 * The static initializers below run once, in declaration order, on the first read of a field that
 * is not a compile-time constant. If AppDelegate.context is still null then, the resource calls
 * throw, the load fails with ExceptionInInitializerError, and later uses of the class fail with
 * NoClassDefFoundError. Fields such as HTTP_GET, which are final and set from a literal, are
 * inlined into the classes that use them. Reading them does not trigger this initialization, and
 * changing one requires recompiling those users.
 */
public class Global {

	/** DEBUG MODE */
	public static boolean DEBUG_MODE				= AppDelegate.context.getResources().getBoolean(R.bool.DEBUG_MODE);
	/** DEBUG scenario */
	public static int DEBUG_QA_BUILD				= AppDelegate.context.getResources().getInteger(R.integer.DEBUG_QA_BUILD);
	/** DEBUG TAG */
	public static final String TAG					= AppDelegate.context.getString(R.string.TAG);
	/** PUSH NOTIF */
	public static String PUSH_NOTIF_SENDER_ID		= "YOUR_PUSH_NOTIF_SENDER_ID";
	/**
	 * Unlike the sender ID above, the API key is final and set from a literal, so it is a
	 * compile-time constant copied into every class that reads it.
	 */
	public static final String PUSH_NOTIF_API_KEY	= "YOUR_PUSH_NOTIF_API_KEY";
	/**
	 * Non-final, so code elsewhere can replace this URL at runtime, and since the field is static
	 * every reader then sees the new value.
	 */
	public static String PUSH_NOTIF_URL				= "http://push.example/apns/getDeviceToken.php?type=2&token={token}";
	/** Limitation of Results */
	public static final int ADS_POSITION			= 0;
	public static final int PER_REQUEST_DEFAULT_LIMIT= 10;
	/** Android Version */
	public static final int VERSION_CODES_HONEYCOMB	= 11;
	/** Analytics */
	public static final String FLURRY_KEY = AppDelegate.context.getString(R.string.FLURRY_KEY);
	/**
	 * Both analytics keys come from string resources, so changing them needs only a resource edit,
	 * while the event and screen names that follow are string literals fixed in code.
	 */
	public static final String GOOGLE_TORBERIO_ANALYTICS = AppDelegate.context.getString(R.string.GOOGLE_TORBERIO_ANALYTICS);
		public static final String ANALYTIC_SECTION		= "Section";
		public static final String ANALYTIC_SECTION_KANAL	= "Kanal";
		public static final String ANALYTIC_VIEW_NEWS_LIST = "News List";
		public static final String ANALYTIC_VIEW_READ_NEWS = "Read News";
		public static final String ANALYTIC_VIEW_ABOUT_PAGE = "About Us";
		public static final String ANALYTIC_VIEW_SOCIAL_PAGE = "Social Page";
 	/** APIS */
	public static final String API_DEFAULT_URL 		= AppDelegate.context.getString(R.string.API_DEFAULT_URL);
	/**
	 * Each endpoint below is API_DEFAULT_URL followed by its own resource string, with no
	 * separator added, so either the base or each path resource must supply the slash between
	 * them. Java rejects a simple-name read of API_DEFAULT_URL above its declaration, so the base
	 * must stay declared first.
	 */
	public static final String API_GET_HEADLINE  	= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_HEADLINE);
	public static final String API_GET_LATEST 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_LATEST);
	public static final String API_GET_OTHER 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_OTHER);
	public static final String API_GET_HOME  		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_HOME);
	public static final String API_GET_VOD  		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_VOD);
	public static final String API_GET_OLAHRAGA 	= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_OLAHRAGA);
	public static final String API_GET_EDUKASI  	= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_EDUKASI);
	public static final String API_GET_SAINS 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_SAINS);
	
	public static final String API_GET_TODAY_PHOTOS= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_TODAY_PHOTOS);
	public static final String API_GET_NEWS 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_NEWS);
	public static final String API_GET_NEWS_NATIONAL = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_NEWS_NATIONAL);
	public static final String API_GET_NEWS_REGIONAL = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_NEWS_REGIONAL);
	public static final String API_GET_NEWS_MEGAPOLITAN = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_NEWS_MEGAPOLITAN);
	public static final String API_GET_NEWS_INTERNATIONAL = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_NEWS_INTERNATIONAL);
	public static final String API_GET_BOLA 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_BOLA);
	public static final String API_GET_ENTERTAINMENT= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_ENTERTAINMENT);
	public static final String API_GET_TEKNO 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_TEKNO);
	public static final String API_GET_OTOMOTIF 	= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_OTOMOTIF);
	public static final String API_GET_FEMALE 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_FEMALE);
	public static final String API_GET_HEALTH 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_HEALTH);
	public static final String API_GET_PROPERTI 	= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_PROPERTI);
	public static final String API_GET_BISNIS 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_BISNIS);
	public static final String API_GET_TRAVEL 		= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_TRAVEL);
	public static final String API_GET_MOST_POPULER = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_MOST_POPULER);
	public static final String API_GET_MOST_COMMENTED= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_MOST_COMMENTED);
	public static final String API_GET_SELECTED_NEWS = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_SELECTED_NEWS);
	public static final String API_GET_READ = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_READ);
	public static final String API_GET_RELATED_NEWS = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_RELATED_NEWS);
	public static final String API_GET_COMMENT_LIST = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_COMMENT_LIST);
	public static final String API_GET_MAIN_TOPIC_SUBLIST = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_MAIN_TOPIC_SUBLIST);
	public static final String API_GET_TOP_STORIES = API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_TOP_STORIES);
	/**
	 * Unlike its neighbours, this URL is not prefixed with API_DEFAULT_URL, so its resource string
	 * is used as a complete value on its own.
	 */
	public static final String VERSION_CHECK		= AppDelegate.context.getString(R.string.VERSION_CHECK);
	public static final String API_LOGIN			= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_LOGIN);
	public static final String API_REGISTER			= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_REGISTER);
	public static final String API_LOGOUT			= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_LOGOUT);
	public static final String API_GET_DETAIL_USER	= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_GET_DETAIL_USER);
	public static final String API_WRITE_COMMENT	= API_DEFAULT_URL+AppDelegate.context.getString(R.string.API_WRITE_COMMENT);
	/**
	 * Also taken from its resource as is, without the API_DEFAULT_URL prefix that the login,
	 * register and logout endpoints get.
	 */
	public static final String API_FORGOT_PASSWORD	= AppDelegate.context.getString(R.string.API_FORGOT_PASSWORD);
	
	/**
	 * HTTP method names in the upper-case form the HTTP standard defines.
	 */
	public static final String HTTP_GET				= "GET";
	public static final String HTTP_POST			= "POST";
	/**
	 * 200 is the HTTP OK status; other success codes such as 201 or 204 are different values.
	 */
	public static final int RESPONSE_SUCCESS_CODE	= 200;
	// Headline JSON URL/Related News Start Point
	public static final String API_GET_HEADLINE_JSON_TAG = AppDelegate.context.getString(R.string.API_GET_HEADLINE_JSON_TAG);
	/**
	 * Like the endpoints, these tag names come from string resources, but they are stored without
	 * the base URL prefix.
	 */
	public static final String API_GET_TOP_STORIES_TAG = AppDelegate.context.getString(R.string.API_GET_TOP_STORIES_TAG);
	public static final String API_GET_TODAYPHOTOS_JSON_TAG = AppDelegate.context.getString(R.string.API_GET_TODAYPHOTOS_JSON_TAG);
	public static final String API_GET_LATEST_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_LATEST_JSON_TAG);
	public static final String API_GET_VOD_JSON_TAG		= AppDelegate.context.getString(R.string.API_GET_VOD_JSON_TAG);
	public static final String API_GET_NEWS_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_NEWS_JSON_TAG);
	public static final String API_GET_BOLA_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_BOLA_JSON_TAG);
	public static final String API_GET_ENTERTAINMENT_JSON_TAG = AppDelegate.context.getString(R.string.API_GET_ENTERTAINMENT_JSON_TAG);
	public static final String API_GET_TEKNO_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_TEKNO_JSON_TAG);
	public static final String API_GET_BISNIS_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_BISNIS_JSON_TAG);

	public static final String API_GET_OTOMOTIF_JSON_TAG= AppDelegate.context.getString(R.string.API_GET_OTOMOTIF_JSON_TAG);
	public static final String API_GET_FEMALE_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_FEMALE_JSON_TAG);
	public static final String API_GET_HEALTH_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_HEALTH_JSON_TAG);
	public static final String API_GET_PROPERTI_JSON_TAG= AppDelegate.context.getString(R.string.API_GET_PROPERTI_JSON_TAG);
	public static final String API_GET_TRAVEL_JSON_TAG	= AppDelegate.context.getString(R.string.API_GET_TRAVEL_JSON_TAG);
	public static final String API_GET_MOST_COMMENTED_TAG = AppDelegate.context.getString(R.string.API_GET_MOST_COMMENTED_TAG);
	public static final String API_GET_MOST_POPULER_TAG = AppDelegate.context.getString(R.string.API_GET_MOST_POPULER_TAG);
	public static final String API_GET_MOST_TOP_STORIES_TAG = AppDelegate.context.getString(R.string.API_GET_MOST_TOP_STORIES_TAG);
	/**
	 * Grouped with the tags and, unlike the API_GET_ endpoints above, has no API_DEFAULT_URL
	 * prefix.
	 */
	public static final String API_GET_MAIN_TOPIC 	= AppDelegate.context.getString(R.string.API_GET_MAIN_TOPIC);

	// Headline JSON Tags
	public static final String API_GET_HEADLINE_RESULT = AppDelegate.context.getString(R.string.API_GET_HEADLINE_RESULT);
	/**
	 * Each field name is read from its own string resource, so a renamed server field can be
	 * matched by editing resources only.
	 */
	public static final String API_GET_HEADLINE_PUBDATE= AppDelegate.context.getString(R.string.API_GET_HEADLINE_PUBDATE);
	public static final String API_GET_GUID 		= AppDelegate.context.getString(R.string.API_GET_GUID);
	public static final String API_GET_TITLE 		= AppDelegate.context.getString(R.string.API_GET_TITLE);
	public static final String API_GET_THUMB 		= AppDelegate.context.getString(R.string.API_GET_THUMB);
	public static final String API_GET_PHOTO 		= AppDelegate.context.getString(R.string.API_GET_PHOTO);
	public static final String API_GET_VIDEO 		= AppDelegate.context.getString(R.string.API_GET_VIDEO);
	public static final String API_GET_DESCRIPTION 	= AppDelegate.context.getString(R.string.API_GET_DESCRIPTION);
	public static final String API_GET_LINK 		= AppDelegate.context.getString(R.string.API_GET_LINK);
	public static final String API_XML_JSON_TAG		= AppDelegate.context.getString(R.string.API_XML_JSON_TAG);
	public static final String API_ITEM_JSON_TAG	= AppDelegate.context.getString(R.string.API_ITEM_JSON_TAG);
	public static final String API_FIRST_ITEM_JSON_TAG = AppDelegate.context.getString(R.string.API_FIRST_ITEM_JSON_TAG);
	public static final String API_ADS_ITEM_JSON_TAG = AppDelegate.context.getString(R.string.API_ADS_ITEM_JSON_TAG);
	// Kanal Detail REQ
	public static final String DETAIL_RELATED_NEWS_RELATED = "related";
	public static final String DETAIL_RELATED_NEWS_DETAIL = "detail";
	public static final String DETAIL_RELATED_NEWS_ITEM = "item";
	/**
	 * These keys are plain literals. DETAIL_RELATED_NEWS_LINK and DETAIL_RELATED_NEWS_TITLE have
	 * the same values as LINK, DETAIL_LINK and LIST_ITEM_TITLE further down, so they are
	 * interchangeable as strings although declared separately.
	 */
	public static final String DETAIL_RELATED_NEWS_LINK = "link";
	public static final String DETAIL_RELATED_NEWS_TITLE = "title";
	// CHECK VERSION APPS
	public static final String API_CHECK_VERSION_VERSIONS		= AppDelegate.context.getString(R.string.API_CHECK_VERSION_VERSIONS);
	/**
	 * The key names for the version-check response are read from resources at class load, like the
	 * JSON tags above.
	 */
	public static final String API_CHECK_VERSION_LATEST_VERSION	= AppDelegate.context.getString(R.string.API_CHECK_VERSION_LATEST_VERSION);
	public static final String API_CHECK_VERSION_FROM_VERSION	= AppDelegate.context.getString(R.string.API_CHECK_VERSION_FROM_VERSION);
	public static final String API_CHECK_VERSION_MESSAGE		= AppDelegate.context.getString(R.string.API_CHECK_VERSION_MESSAGE);
	public static final String API_CHECK_VERSION_URL			= AppDelegate.context.getString(R.string.API_CHECK_VERSION_URL);
	public static final String API_CHECK_VERSION_ACTION_BUTTON_TITLE	= AppDelegate.context.getString(R.string.API_CHECK_VERSION_ACTION_BUTTON_TITLE);
	public static final String API_CHECK_VERSION_IGNORE_BUTTON_TITLE	= AppDelegate.context.getString(R.string.API_CHECK_VERSION_IGNORE_BUTTON_TITLE);
	/** PATH AND DEFAULT FOLDER TEMP */
	public static final String DEFAULT_CACHE_PATH 	= Environment.getExternalStorageDirectory().getPath()+"/"+AppDelegate.context.getString(R.string.DEFAULT_CACHE_PATH)+"/";
	/**
	 * Appends caches/ to the path above, giving /storage/emulated/0/app/caches/ in that example.
	 * Because it reads DEFAULT_CACHE_PATH, it must stay declared after it.
	 */
	public static final String CACHE_PATH 			=  DEFAULT_CACHE_PATH+"caches/";
	// DATABASES DEFINE
	public static final String DATABASE_NAME 		= AppDelegate.context.getString(R.string.DATABASE_NAME);
	public static final int DATABASE_VERSION 		= AppDelegate.context.getResources().getInteger(R.integer.DATABASE_VERSION);
	/**
	 * 1000 ms times 60 times 5 gives 300000 ms, which is five minutes; the product fits in an int
	 * with room to spare.
	 */
	public static final int CONNECTION_TIMEOUT		= 1000*60*5; //ms -> s -> minutes
	// KANAL
	public static enum KANAL_LIST {
		/**
		 * Constant names are lower case with underscores, so name() returns them exactly as
		 * written, e.g. super_ball. ordinal() follows this order, so inserting or reordering
		 * constants shifts the ordinals of those after the change.
		 */
		top_stories, headlines, terbaru, foto, video, news, nasional, regional, jakarta, internasional, bisnis, super_ball, sport, seleb, tekno, otomotif, pemilu_2014, lifestyle, kesehatan, tribunners, edukasi, iptek, terpopuler, terkomentari, topik_pilihan, topik_pilihan_sublist
	}
	public static final String KANAL_ITEM			= "kanal_item";
	public static final String LAST_KANAL_READ		= "last_kanal";
	public static final String LIST_ITEM_TITLE		= "title";
	public static final String LIST_ITEM_IMAGE		= "image";
	public static final String LIST_ITEM_CAPTION	= "caption";
	/**
	 * 24*60*60*1000 is evaluated in int arithmetic to 86400000 and then widened to long. That
	 * fits, but a 30-day product written the same way (2592000000) would overflow an int before
	 * widening, so larger spans need a long operand such as 1000L.
	 */
	public static long DAY_MILLISECONDS				= 24*60*60*1000;
	/**
	 * Multiplied by DAY_MILLISECONDS, which is long, seven days gives 604800000 ms without int
	 * overflow.
	 */
	public static int DATABASE_CACHE_DAYS			= 7;
	// DETAIL PAGE
	public static final String LINK					= "link";
	/**
	 * Non-final, unlike LINK above, so it can be reassigned at runtime for all readers.
	 */
	public static String URL_LINK					= "url";
	// DETAIL LINK
	public static final String DETAIL_LINK			= "link";
	public static final String DETAIL_COMMENT_LINK	= "comment_link";
	public static final String DETAIL_DATA			= "data";
	public static final String DETAIL_LIST			= "list";
	public static final String DETAIL_KANAL			= "kanal";
	public static final String DETAIL_GUID			= "guid";
	// DETAIL ZOOM
	public static int ZOOM_PER_LEVEL				= 25;
	public static int ZOOM_DEFAULT					= 100;
	public static int ZOOM_MIN						= 100;
	public static int ZOOM_MAX						= 175;

	// DETAIL PAGE VIEW PAGER
	public static final String DETAIL_VIEW_PAGER	= "detail_view_pager";
	public static final String ZOOM_PERSISTANCE		= "zoom_persistance";
	// DISPLAY
	public static final String LUCIDA_REGULER 	= "lucida_sans.ttf";
	public static final String LUCIDA_BOLD		= "lucida_sans_bold.ttf";
	public static final String LUCIDA_BOLD_ITALIC = "lucida_sans_bold_italic.ttf";
	public static final String LUCIDA_ITALIC	= "lucida_sans_italic.ttf";
	// PARAM RC REQUEST CODE
	public static int ACTIVITY_REQUEST_CODE 	= 789789789;
	// SOCMED PARAM/ACCOUNT
	public static final String MY_APP_ID 		= AppDelegate.context.getString(R.string.MY_APP_ID);
	public static final String TWITTER_CONSUMER_KEY = AppDelegate.context.getString(R.string.TWITTER_CONSUMER_KEY);
	public static final String TWITTER_CONSUMER_SECRET = AppDelegate.context.getString(R.string.TWITTER_CONSUMER_SECRET);
	public static final String TWITTER_CALLBACK_URL = AppDelegate.context.getString(R.string.TWITTER_CALLBACK_URL);
	public static final String TWITTER_CALLBACK_URL_DETAILPAGE = AppDelegate.context.getString(R.string.TWITTER_CALLBACK_URL_DETAILPAGE);
	/**
	 * A literal request code, inlined into callers as a compile-time constant.
	 */
	public static final int TWITTER_REQUEST_RESULT = 12345;
	public static final String EMAIL_SHARE_NEWS_FOOTER = AppDelegate.context.getString(R.string.EMAIL_SHARE_NEWS_FOOTER);
	// DETAIL PAGE REPLY
	public static final String REPLY_LEVEL			= "level";
	
	// APPS SPECIFIC PARAM
	public static final String ANALYTIC_FONT_SIZE_DECREASED = "Font size decreased";
	public static final String ANALYTIC_FONT_SIZE_INCREASED = "Font size increased";
	public static final String ANALYTIC_RELATED_ARTICLE_SELECTED = "Related Article Selected";
	public static final String ANALYTIC_SECTION_SELECTED = "Section selected";
	public static final String ANALYTIC_SECTION_CHANNEL = "Section/Channel Selected";
	public static final String ANALYTIC_PHOTO_SELECTED = "Photo selected";
	public static final String ANALYTIC_VIDEO_SELECTED = "Video selected";
	public static final String ANALYTIC_ARTICLE_VIEWED = "Article viewed";
	public static final String ANALYTIC_ARTICLE_SHARED = "Article shared";
	public static final String ANALYTIC_MAIN_MENU_SELECTED = "Main Menu Selected";
	public static final String ANALYTIC_GOOGLE_ACTION_KEY = "parameter";
	public static final String ANALYTIC_GOOGLE_LABEL_KEY = "description";
	// COMMENT List Param
	public static final int COMMENT_PADDING			= 30;
	
	// VERSION APPS
	public static enum VERSION_STATUS {
		/**
		 * Three states in this order; ordinal() gives 0, 1 and 2, and reordering them would change
		 * those numbers.
		 */
		updated, supported, unsupported
	}
	
	//TELL A FRIEND
	public final static String TELL_A_FRIEND_TITLE = AppDelegate.context.getString(R.string.TELL_A_FRIEND_TITLE);
	/**
	 * These texts and the link come from string resources, so they match the configuration in
	 * effect when the class was initialized. They keep that text even if the locale changes later.
	 */
	public final static String TELL_A_FRIEND_MESSAGE =  AppDelegate.context.getString(R.string.TELL_A_FRIEND_MESSAGE);
	public final static String TELL_A_FRIEND_DESCRIPTION = AppDelegate.context.getString(R.string.TELL_A_FRIEND_DESCRIPTION);
	public final static String TELL_A_FRIEND_EMAIL_SUBJECT = AppDelegate.context.getString(R.string.TELL_A_FRIEND_EMAIL_SUBJECT);
	public final static String TELL_A_FRIEND_LINK =  AppDelegate.context.getString(R.string.TELL_A_FRIEND_LINK);
	
	//INTERVAL SHOWING UP RATING GOOGLE PLAY
	public static final int INTERVAL_SHOW_RATING_GOOGLEPLAY = 4;
	
	// ZOOM TYPE
	public static enum ZOOM_TYPE {
		/**
		 * Three zoom actions; unlike the int zoom fields above, these carry no step size or limit.
		 */
		zoom_in, zoom_out, zoom_default
	}
	
	/**
	 * Read from a boolean resource but non-final, so code elsewhere can change it for every reader
	 * after class load.
	 */
	public static boolean REMINDER_FLAG = AppDelegate.context.getResources().getBoolean(R.bool.REMINDER_FLAG);

	/**
	 * An instance method that writes the static DEBUG_MODE field, so calling it on any Global
	 * object changes the flag for all code in the process; it assigns only DEBUG_MODE. Creating
	 * that object runs the static initializer first, so AppDelegate.context must already be set.
	 */
	public void initUrl (boolean debugMode) {
		DEBUG_MODE = debugMode;
	}
}
