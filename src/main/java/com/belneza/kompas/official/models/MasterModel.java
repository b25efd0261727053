/*
 * Keeps the paging and listener state for one news kanal's list, fetches its pages from the API
 * and mirrors the latest first page into a local news table. newRequest starts a cycle: loadCache
 * reads the kanal's cached rows on a worker thread, reshapes them to look like an API answer and
 * hands them to loadCacheHandler, which passes them to the listener and then calls request.
 * request picks the kanal's API address, fills its placeholders through setUrl and runs a Task
 * with this object as listener. The Task callbacks forward each answer to the listener, and for
 * the first answer of a new request they hand it to saveResponse, which swaps the kanal's cached
 * rows for the new items. nextPageRequest then fetches further pages by raising the page number.
 */
package com.belneza.kompas.official.models;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.DatabasePersistentData.PersistentTable;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.components.TimeUtility;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.configs.Logging.LOGTYPE;
import com.belneza.kompas.official.interfaces.ModelResponseInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MasterModel implements Task.TaskListener{
	
	private ModelResponseInterface _modelResponseInterface = null;
	/**
	 * True from newRequest until the first Task callback that finds a listener set; the listener
	 * gets it as the third onResponse argument, and it blocks nextPageRequest and decides whether
	 * an answer is cached.
	 */
	private boolean isNewRequest = false;
	/**
	 * Holds the address after setUrl has filled in its placeholders.
	 */
	private String _url = "";
	private String _guid  = "";
	private Context _context = null;
	private KANAL_LIST _kanalList = KANAL_LIST.terbaru;
	/**
	 * Page used for the {page} placeholder; it starts at 1, newRequest puts it back to 1 and
	 * nextPageRequest raises it by one.
	 */
	private int _requestPage = 1;
	private boolean _listComplete = false;
	/**
	 * When true, request uses the sublist address whatever the kanal is.
	 */
	private boolean _sublist = false;
	
	public MasterModel(Context context, KANAL_LIST kanalList)
	{
		// The context is set first because setKanalList already needs it to save the last kanal.
		setContext(context);
		
		setKanalList(kanalList);
	}
	
	public void setModelResponseInterface(ModelResponseInterface modelResponseInterface)
	{
		_modelResponseInterface = modelResponseInterface;
	}
	
	public ModelResponseInterface getModelResponseInterface()
	{
		return _modelResponseInterface;
	}
	
	public void setUrl(String url)
	{
		// Each placeholder takes the current value of its field, so page, guid and kanal must be
		// set before this call; for example page 3 and kanal super_ball turn "{page}" into "3" and
		// "{kanal}" into "super_ball". A null url throws from contains.
		if(url.contains("{page}")) {
			url = url.replace("{page}", getRequestPage()+"");
		}
		if(url.contains("{limit}")) {
			url = url.replace("{limit}", Global.PER_REQUEST_DEFAULT_LIMIT+"");
		}
		if(url.contains("{guid}")){
			url = url.replace("{guid}", getGuid()); 
		}
		if(url.contains("{kanal}")){
			url = url.replace("{kanal}", getKanalList().name());
		}
		this._url = url;
	}
	
	public String getUrl()
	{
		return this._url;
	}
	
	public String getGuid(){
		return _guid;
	}
	
	public void setGuid(String guid){
		this._guid = guid;
	}
	
	public void setContext(Context context)
	{
		_context = context;
	}
	
	public Context getContext()
	{
		return _context;
	}
	
	public void setKanalList(KANAL_LIST kanalList) {
		// Changing the kanal does not reset the page, the completion flag or isNewRequest; only
		// newRequest does that.
		_kanalList = kanalList; 
		
		//save state kanal where user stop reading
		PreferenceUtil.saveLastKanal(this.getContext(), kanalList);
	}
	
	public KANAL_LIST getKanalList()
	{
		return _kanalList;
	}
	
	public int getRequestPage() 
	{
		return _requestPage;
	}
	
	public void setRequestPage(int requestPage)
	{
		_requestPage = requestPage;
	}
	
	public boolean isListComplete()
	{
		return _listComplete;
	}
	
	public void setListComplete(boolean listComplete)
	{
		_listComplete = listComplete;
	}
	
	public void setSublist(boolean sublist){
		_sublist = sublist;
	}
	
	public boolean isSublist(){
		return _sublist;
	}
	
	/**
	 * Resetting the page to 1 before request() makes the {page} placeholder resolve to 1. The
	 * isNewRequest flag makes the next response replace this kanal's cached rows. loadCache shows
	 * the cached rows first and then starts request() itself.
	 */
	public void newRequest()
	{
		setListComplete(false);
		setRequestPage(1);
		isNewRequest = true;
		loadCache();
	}

	/**
	 * Does nothing once the list is marked complete. This class never sets that flag itself; only
	 * setListComplete does. Nor while a new request waits for its first answer: its page 1 may
	 * still wait for the cache to be read.
	 */
	public void nextPageRequest()
	{
		if(!isListComplete() && !isNewRequest) {
			setRequestPage(getRequestPage()+1);
			request();
		}
	}
	
	/**
	 * builds the api url for the current kanal and starts the request task
	 */
	public void request()
	{
		// The sublist flag overrides the kanal, and a kanal without a case here leaves the address
		// from the previous setUrl call in place.
		if(isSublist()){
			this.setUrl(Global.API_GET_MAIN_TOPIC_SUBLIST);
		} else {
			switch (getKanalList()) {
				case terbaru:
					setUrl(Global.API_GET_HOME);
					break;
				case terpopuler:
					setUrl(Global.API_GET_MOST_POPULER);
					break;
				case terkomentari:
					setUrl(Global.API_GET_MOST_COMMENTED);
					break;
				case news:
					setUrl(Global.API_GET_NEWS);
					break;
				case bisnis:
					setUrl(Global.API_GET_BISNIS);
					break;
				case super_ball:
					setUrl(Global.API_GET_BOLA);
					break;
				case sport:
					setUrl(Global.API_GET_OLAHRAGA);
					break;
				case seleb:
					setUrl(Global.API_GET_ENTERTAINMENT);
					break;
				case tekno:
					setUrl(Global.API_GET_TEKNO);
					break;
				case foto:
					setUrl(Global.API_GET_TODAY_PHOTOS);
					break;
				case otomotif:
					setUrl(Global.API_GET_OTOMOTIF);
					break;
				case lifestyle:
					setUrl(Global.API_GET_TRAVEL);
					break;
				case regional:
					setUrl(Global.API_GET_NEWS_REGIONAL);
					break;
				case pemilu_2014:
					setUrl(Global.API_GET_FEMALE);
					break;
				case nasional:
					setUrl(Global.API_GET_NEWS_NATIONAL);
					break;
				case jakarta:
					setUrl(Global.API_GET_NEWS_MEGAPOLITAN);
					break;
				case internasional:
					setUrl(Global.API_GET_NEWS_INTERNATIONAL);
					break;
				case tribunners:
					setUrl(Global.API_GET_PROPERTI);
					break;
				case video:
					setUrl(Global.API_GET_VOD);
					break;
				case headlines:
					setUrl(Global.API_GET_HEADLINE);
					break;
				case top_stories:
					setUrl(Global.API_GET_OTHER);
					break;
				case edukasi:
					setUrl(Global.API_GET_EDUKASI);
					break;
				case topik_pilihan:
					setUrl(Global.API_GET_TOP_STORIES);
					break;
				case kesehatan:
					setUrl(Global.API_GET_HEALTH);
					break;
				case iptek:
					setUrl(Global.API_GET_SAINS);
					break;
			}
		}
		
		// Each call runs a fresh Task, and its result comes back through the TaskListener methods
		// of this class.
		Task task = new Task(getContext());
		task.setUrl(this.getUrl());
		task.setRequest("");
		task.setTaskListener(this);
		task.execute();
	}
	
	/**
	 * loads cached news of the current kanal on a background thread
	 */
	private void loadCache() {
		// The database read runs off the calling thread at minimum priority; each message it sends
		// ends in request(), so the network fetch follows the cache.
		Thread loadCacheThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					long startTime = System.currentTimeMillis();
					Logging.setLog(LOGTYPE.error, "", "loadcache: "+startTime, null);
					
					try
					{
						// The enum name becomes the cache's channel name the same way as in
						// saveResponse, so both find the same channel id; at most ten rows are
						// asked for.
						int channelId = DatabasePersistentData.isChannelExist(getContext(), getKanalList().name().replace("_", " ").toLowerCase().trim());
						JSONObject jsonObject = DatabasePersistentData.loadData(getContext(), PersistentTable.news, "channel_id = "+channelId, "publish_date LIMIT 0, 10");
						
						Logging.setLog(LOGTYPE.error, "", "loadcache: loadCache: "+(System.currentTimeMillis()-startTime), null);
						
						//check if there is response and it success description
						if(!jsonObject.isNull("response") && jsonObject.getJSONObject("response").getString("code").equals("200")) {
							//callback to module with cache data
							if(getModelResponseInterface() != null) {
								
								// Each cached row is mapped back to the API field names and the
								// list is wrapped as {latest tag: {item: [...]}}, the shape of an
								// API answer, so the listener reads cache and network answers
								// alike.
								JSONArray responseJsonArray = jsonObject.getJSONObject("response").getJSONArray("data");
								JSONArray dataJsonArray = new JSONArray();
								
								//map cached columns back to the api field names
								for (int i = 0; i < responseJsonArray.length(); i++) {
									JSONObject newItem = new JSONObject();
									newItem.put(Global.API_GET_GUID, responseJsonArray.getJSONObject(i).getString("guid"));
									newItem.put(Global.API_GET_HEADLINE_PUBDATE, responseJsonArray.getJSONObject(i).getString("publish_date"));
									newItem.put(Global.API_GET_TITLE, responseJsonArray.getJSONObject(i).getString("title"));
									newItem.put(Global.API_GET_THUMB, responseJsonArray.getJSONObject(i).getString("thumb"));
									newItem.put(Global.API_GET_DESCRIPTION, responseJsonArray.getJSONObject(i).getString("short_content"));
									newItem.put(Global.API_GET_LINK, responseJsonArray.getJSONObject(i).getString("link"));
									dataJsonArray.put(newItem);
								}
								
								JSONObject jsonToSend = new JSONObject();
								jsonToSend.put("item", dataJsonArray);
								
								JSONObject jsonToMakestructure = new JSONObject();
								jsonToMakestructure.put(Global.API_GET_LATEST_JSON_TAG, jsonToSend);
				
								// The handler does not read what=1; only the object carrying the
								// reshaped rows matters.
								Message msg = loadCacheHandler.obtainMessage(1, jsonToMakestructure);
								loadCacheHandler.sendMessage(msg);
								
								Logging.setLog(LOGTYPE.error, "", "loadcache: cacheLoad: "+(System.currentTimeMillis()-startTime), null);
								
								// Returning here skips the null message, so the handler runs once
								// per load.
								return;
							}
						} else { //make request to complete data when there is no any of
							// A missing response or a code other than "200" sends a null object,
							// so the handler skips the listener and goes straight to request().
							Message msg = loadCacheHandler.obtainMessage(1, null);
							loadCacheHandler.sendMessage(msg);
						}
					}
					catch (Exception e) {
						Logging.setLog(LOGTYPE.error, "", "load cache", e);
					}
				}
				catch (Exception e) {
				}
			}
		});
		loadCacheThread.setPriority(Thread.MIN_PRIORITY);
		loadCacheThread.start();
	}
	
	/**
	 * Built with the no-argument constructor, the handler is bound to the Looper of the thread
	 * that created this model, so the listener callback and request() run there and not on the
	 * cache thread.
	 */
	Handler loadCacheHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			// Only a JSONObject reaches the listener, marked as a 200 answer and flagged with the
			// current isNewRequest.
			if(msg.obj != null && msg.obj.getClass().equals(JSONObject.class)) {
				getModelResponseInterface().onResponse((JSONObject) msg.obj, 200, isNewRequest);
				
			}
			//make request data to complete old data with new data
			request();
		};
	};
	
	public void onPreExecute()
	{
		// Tells the listener a network request is starting; without a listener nothing happens.
		if(getModelResponseInterface() != null) {
			getModelResponseInterface().onRequest();
		}
	}
	
	public void onConnectionFailedWithErrorCode(Object tag, int httpResponseCode) {
		
		// The tag and HTTP code go to the listener unchanged. Caching and the reset of
		// isNewRequest happen only when a listener is set, so without one the next answer still
		// counts as the first of the new request.
		if(getModelResponseInterface() != null) {
			getModelResponseInterface().onResponse(tag, httpResponseCode, isNewRequest);
			
			//save json to database
			if(isNewRequest) {
				// The tag is cached only when its class is exactly JSONObject and it holds no
				// headline result key; saveResponse repeats that key check.
				if(tag != null && tag.getClass().equals(JSONObject.class)) {
					if(((JSONObject) tag).isNull(Global.API_GET_HEADLINE_RESULT)) {
						
						// saveResponse replaces the kanal's old rows only when the answer holds
						// items, so the table keeps only the latest first page. A failed delete is
						// only logged, so the new rows may be added next to the old ones.
						saveResponse((JSONObject) tag);
					}
				}
			}
			
			//set isNewRequest to false 
			isNewRequest = false;
		}
	}

	public void onKeyPairError() {
		
	}
	
	/**
	 * The listener receives jObject, but the cache is built from tag.
	 */
	public void onRequestSuccess(Object tag, JSONObject jObject) {
		
		if(getModelResponseInterface() != null) {
			getModelResponseInterface().onResponse(jObject, 200, isNewRequest);
			
			//save json to database
			if(isNewRequest) {
				// Same rule as the error path: only the first answer after newRequest is saved,
				// and only without a headline result key.
				if(tag != null && tag.getClass().equals(JSONObject.class)) {
					if(((JSONObject) tag).isNull(Global.API_GET_HEADLINE_RESULT)) {
						
						saveResponse((JSONObject) tag);
					}
				}
			}
			
			//set isNewRequest to false 
			isNewRequest = false;
		}
	}

	public void onRequestFailed(Object result, JSONObject jObject) {
		
		if(getModelResponseInterface() != null) {
			// A failed request is still reported with code 200; jObject is both what the listener
			// gets and what is cached, and result is not used.
			getModelResponseInterface().onResponse(jObject, 200, isNewRequest);
			
			//save json to database
			if(isNewRequest) {
				if(jObject != null && jObject.getClass().equals(JSONObject.class)) {
					if(jObject.isNull(Global.API_GET_HEADLINE_RESULT)) {
						
						saveResponse(jObject);
					}
				}
			}
			
			//set isNewRequest to false 
			isNewRequest = false;
			
		}
	}
	
	private void saveResponse(JSONObject jObject) {
		
		// itemData and channelTypeObj start empty, so a kanal without a tag, or an answer missing
		// it, ends with no items and leaves the cache alone.
		JSONArray itemData = new JSONArray();
		JSONObject channelTypeObj = new JSONObject();
		
		JSONArray dataToDbArray = new JSONArray();
		
		// Must match the name loadCache uses so both resolve the same channel id. For example,
		// "super_ball" becomes "super ball".
		String kanal = getKanalList().name().replace("_", " ").toLowerCase().trim(); //editorial name
		
		try{
			
			if(jObject.isNull(Global.API_GET_HEADLINE_RESULT)) {
				// Picks the wrapper object by kanal: most kanals share the latest tag, while the
				// popular, commented, top stories, photo and headline lists have their own. Kanals
				// with no case here, such as regional or nasional, keep the empty object and are
				// never cached.
				switch (getKanalList()) {
					case terbaru:
					case video:
					case news:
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
						if(!jObject.isNull(Global.API_GET_LATEST_JSON_TAG)) {
							channelTypeObj = jObject.getJSONObject(Global.API_GET_LATEST_JSON_TAG);
						}
						break;
					case terpopuler:
						if(!jObject.isNull(Global.API_GET_MOST_POPULER_TAG)) {
							channelTypeObj = jObject.getJSONObject(Global.API_GET_MOST_POPULER_TAG);
						}
						break;
					case terkomentari:
						if(!jObject.isNull(Global.API_GET_MOST_COMMENTED_TAG)) {
							channelTypeObj = jObject.getJSONObject(Global.API_GET_MOST_COMMENTED_TAG);
						}
						break;
					case topik_pilihan:
						if(!jObject.isNull(Global.API_GET_MOST_TOP_STORIES_TAG)) {
							channelTypeObj = jObject.getJSONObject(Global.API_GET_MOST_TOP_STORIES_TAG);
						}
						break;
					case foto:
						if(!jObject.isNull(Global.API_GET_TODAYPHOTOS_JSON_TAG)) {
							channelTypeObj = jObject.getJSONObject(Global.API_GET_TODAYPHOTOS_JSON_TAG);
						}
						break;
					case headlines:
					case top_stories:
						if(!jObject.isNull(Global.API_GET_HEADLINE_JSON_TAG)){
							channelTypeObj = jObject.getJSONObject(Global.API_GET_HEADLINE_JSON_TAG);
						}
						break;
				}
			} else {
				return;
			}
			
			if(!channelTypeObj.isNull(Global.API_ITEM_JSON_TAG)) {
				// The item value is read as text and parsed again so that one object and an array
				// are both accepted: one object becomes a one-element array, an array is used as
				// it is, and anything else leaves itemData empty.
				String item = channelTypeObj.getString(Global.API_ITEM_JSON_TAG);
				
				JSONObject jso = null;
				JSONArray ja = null;
				Object json = new JSONTokener(item).nextValue();
				if (json instanceof JSONObject)
				{
					jso = (JSONObject) json;
					itemData.put(jso);
				}
				else if (json instanceof JSONArray)
				{
					ja = new JSONArray(item);
					itemData = ja;
				}
				
				// The channel id is looked up once and stored on every row, next to the save time
				// in "created".
				int channelId = DatabasePersistentData.isChannelExist(getContext(), kanal);
				
				for(int j=0;j<itemData.length();j++) {
					
					JSONObject jObj = new JSONObject();
					JSONObject itemDataTemp = itemData.getJSONObject(j);
					jObj.put("created", TimeUtility.now("yyyy-MM-dd HH:mm:ss"));
					// getJStringData turns a missing or null field into an empty string, so every
					// row has all columns.
					jObj.put("guid", getJStringData(itemDataTemp, Global.API_GET_GUID));
					jObj.put("link", getJStringData(itemDataTemp, Global.API_GET_LINK));
					jObj.put("publish_date", getJStringData(itemDataTemp, Global.API_GET_HEADLINE_PUBDATE));
					jObj.put("short_content", getJStringData(itemDataTemp, Global.API_GET_DESCRIPTION));
					jObj.put("thumb", getJStringData(itemDataTemp, Global.API_GET_THUMB));
					jObj.put("title", getJStringData(itemDataTemp, Global.API_GET_TITLE));
					jObj.put("video", getJStringData(itemDataTemp, Global.API_GET_VIDEO));
					jObj.put("channel_id", channelId);
					dataToDbArray.put(jObj);
				}
				// An answer with no items, such as an error, keeps the kanal's cached rows.
				if(dataToDbArray.length() > 0) {
					delete(channelId);
					//save all items of this channel
					DatabasePersistentData.insertData(getContext(), PersistentTable.news, dataToDbArray, null);
				}
			}
			
		} catch (Exception e) {
			Logging.setLog(LOGTYPE.error, "", "Parsing headline data.", e);
		}
		
	}
	
	private String getJStringData(JSONObject jobj, String key)
	{
		// Returns the field's text, or an empty string when the key is missing, null or
		// unreadable; errors are logged, not thrown.
		StringBuilder buffer = new StringBuilder("");
		try {
			if(!jobj.isNull(key)) {
				buffer.append(jobj.getString(key));
			}
		}catch (Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "get json string data", ex);
		}
		return buffer.toString();
	}
	
	private void delete(int channelId) {
		
		try {
			// The where clause uses the same "channel_id = " filter that loadCache reads with, so
			// exactly the kanal's cached rows are removed.
			DatabasePersistentData.deleteData(getContext(), PersistentTable.news, "channel_id = "+channelId);
			
		} catch (Exception ex) {
			Logging.setLog(LOGTYPE.error, "", "delete data", ex);
		}
	}
}
