/*
 * Base class for the app's web calls. The setters fill the URL, the method and the body, and
 * requestToService reads them, so every setter must run before the request. requestToService does
 * blocking network I/O, so it belongs in doInBackground, off the UI thread. getResponseCode
 * reports the status of the latest request.
 */
package com.belneza.kompas.official.components.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends one request to the service and reads its JSON answer. The HTTP status is kept for
 * getResponseCode; a failed connection leaves a status other than 200.
 */
public abstract class BaseTask extends AsyncTask<Void, Void, JSONObject> {

	private Context _context;
	private String _url = null;
	private String _request = "";
	private String _requestMethod = Global.HTTP_GET;
	private Calendar _calDevice = null;
	private int _responseCode = 0;

	public BaseTask(Context context) {
		_context = context;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public void setRequest(String request) {
		_request = request;
	}

	public void setRequestMethod(String requestMethod) {
		_requestMethod = requestMethod;
	}

	public void setCalDevice(Calendar calDevice) {
		_calDevice = calDevice;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	/**
	 * The request is known by its URL.
	 */
	public Object getTag() {
		return _url;
	}

	/**
	 * Sends the request with the method set (GET unless set otherwise), the request string as the
	 * form body of a POST. Returns the body as a JSONObject, or null where it is not one or the
	 * connection failed. Never throws.
	 */
	public JSONObject requestToService() {
		JSONObject result = null;
		HttpURLConnection connection = null;
		// Reset first, so a code from an earlier request on this task never survives a failure.
		_responseCode = 0;

		try {
			// A null or malformed _url throws MalformedURLException, which is an IOException, so
			// the code stays 0.
			connection = (HttpURLConnection) new URL(_url).openConnection();
			connection.setConnectTimeout(Global.CONNECTION_TIMEOUT);
			connection.setReadTimeout(Global.CONNECTION_TIMEOUT);
			connection.setRequestMethod(_requestMethod);

			if (Global.HTTP_POST.equals(_requestMethod)) {
				// Encoded once, so the fixed length matches the bytes sent; e.g. q=é is 3
				// characters but 4 bytes.
				byte[] body = (_request == null ? "" : _request).getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Fixed-length streaming sends a Content-Length header and does not buffer the
				// body in memory.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			// getResponseCode sends the request if it has not gone yet, and throws IOException
			// when no answer comes.
			_responseCode = connection.getResponseCode();
			// Error bodies (status 400 and up) come from getErrorStream, which can be null when
			// the server sent none; the result then stays null, but the code is kept.
			InputStream in = (_responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
			if (in != null) {
				// nextValue can give an array, a string or a number; only an object is returned,
				// so a body of [1,2] yields null.
				Object json = new JSONTokener(new String(Util.readAll(in), "UTF-8")).nextValue();
				if (json instanceof JSONObject) {
					result = (JSONObject) json;
				}
			}
		} catch (IOException e) {
			// The answer did not arrive whole, so the request counts as failed.
			_responseCode = 0;
			Logging.setLog(Logging.LOGTYPE.error, "", "request to " + _url, e);
		} catch (Exception e) {
			// JSON parse errors land here with the HTTP code kept, so a 200 with a body that is
			// not JSON gives null with code 200.
			Logging.setLog(Logging.LOGTYPE.error, "", "request to " + _url, e);
		} finally {
			if (connection != null) {
				// Runs on every path, after readAll has read any stream to its end and closed it.
				connection.disconnect();
			}
		}

		return result;
	}
}
