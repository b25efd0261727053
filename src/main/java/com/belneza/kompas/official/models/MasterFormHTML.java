/*
 * Sends URL-encoded form fields by HTTP POST and passes the reply to a FormListener as JSON. The
 * caller adds fields with addData, sets the target with setmUrl and a listener with setListener,
 * then calls executeFormHttpPost. A background task runs doProcessSubmit, which stores the status
 * code and body in fields. onPostExecute then reads those fields on the UI thread. A reply
 * starting with an HTML doctype becomes {status:1}, and one starting with "failed" becomes
 * {status:0}.
 */
package com.belneza.kompas.official.models;

import android.os.AsyncTask;

import com.belneza.kompas.official.configs.Logging;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterFormHTML {

	/**
	 * Fields accumulate across executions and nothing here clears them, so reusing an instance
	 * resends earlier fields. Duplicate keys are kept as separate pairs.
	 */
	private List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
	/**
	 * Written on the background thread and read in onPostExecute. If the request throws before a
	 * status arrives, the value stays 0 and the listener receives "0".
	 */
	private int responseCode;
	private String responseBody; 
	private String mUrl; 
	
	public interface FormListener {
		void onPreExecute();
		void onSuccessWithErrorCode(int errorCode);
		void onSuccess(JSONObject result);
		void onRequestFailed(String errorCode);
	}
	
	private FormListener listener;
	
	public void doProcessSubmit(List<NameValuePair> nameValuePairs, String url) {

		// http client
		HttpParams params = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(params);

		// Logged at error level under the tag "url :", and only when DEBUG_MODE is on.
		Logging.setLog(Logging.LOGTYPE.error, "url :", url+"req: "+nameValuePairs.toString(), null);
		//http post
		HttpPost httpPost = new HttpPost(url);
		
		// do http request
		try {

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(ent);
			
			HttpResponse response = httpClient.execute(httpPost);

			HttpEntity resEntity = null;
			
			responseCode = response.getStatusLine().getStatusCode();

			resEntity = response.getEntity();
			
			// A null default charset means the charset the entity declares is used when present.
			responseBody = EntityUtils.toString(resEntity, (String) null);
			
			// HTML page means success, "failed" text means failure
			if(responseBody.startsWith("<!doctype")){
				
				// org.json accepts the unquoted key, so this parses to a status of 1.
				responseBody = "{status:1}";
			}
			
			// After the doctype rewrite the body starts with "{", so at most one of the two
			// rewrites ever applies.
			if(responseBody.startsWith("failed")){
				
				responseBody = "{status:0}";
			}
			
			if (resEntity != null) {
				Logging.setLog(Logging.LOGTYPE.error, "Response", responseBody, null);
			}

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call builds its own client, and shutting it down in finally releases its
            // connections whether or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
        }
    }
	
	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	/**
	 * Fields are sent in the order added.
	 */
	public void addData(String key, String nilai){
		nameValuePair.add(new BasicNameValuePair(key, nilai));
	}
	
	public List<NameValuePair> getListData(){
		return nameValuePair; 
	}
    
	public void setListener(FormListener listener){
		this.listener = listener;
	}
	
	public void executeFormHttpPost(){
		// Each call starts a new task, and AsyncTask must be executed from the UI thread.
		new FormAsyncTask().execute();
	}
	
	private class FormAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, without a null check, so
			// setListener must be called before executeFormHttpPost.
			listener.onPreExecute();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Results come back through the responseCode and responseBody fields, not through the
			// task's return value.
			doProcessSubmit(getListData(), mUrl);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// proses data 
				if (responseCode==200) {
					// hasil json
					JSONObject jObj = null;
					// A 200 body that is neither JSON nor one of the two rewrites throws
					// JSONException, which the listener gets as a failed request.
					jObj = new JSONObject(responseBody);
					
					if (listener != null) {
						listener.onSuccess(jObj);
					}
				} else {
					if (listener != null) {
						// A non-200 status such as 404 reaches the listener as the string "404".
						listener.onRequestFailed(String.valueOf(responseCode));
					}
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onRequestFailed(String.valueOf(responseCode));
				}
			}
		}
	}
}
