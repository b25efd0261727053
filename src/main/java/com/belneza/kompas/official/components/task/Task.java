/*
 * Runs one HTTP request in the background through BaseTask and reports the outcome to an optional
 * TaskListener. Callers set the URL, request body and device calendar, which are stored both in
 * the base class and in local fields. They then attach a listener and call executeRequest, which
 * forces POST before starting. doInBackground delegates to requestToService, and onPostExecute
 * sorts the result into success, request failure or connection failure using the HTTP status and a
 * code inside the JSON.
 */
package com.belneza.kompas.official.components.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.belneza.kompas.official.configs.Logging;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Task extends BaseTask {

    private Calendar mCalDevice;
    private boolean isUsePairKey;
    public String mUrl;
    public String mRequest;
    private Task.TaskListener mListener = null;

    public Task(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        super.setUrl(url);
        mUrl = url;
    }

    public void setIsUsePairKey(boolean usePairKey) {
        isUsePairKey = usePairKey;
    }

    public void setCalDevice(Calendar calDevice) {
        super.setCalDevice(calDevice);
        mCalDevice = calDevice;
    }

    public Calendar getCalDevice() {
        return mCalDevice;
    }

    public void setRequest(String request) {
        super.setRequest(request);
        mRequest = request;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRequest() {
        return mRequest;
    }

    @Override
    protected void onPreExecute() {
        // The listener is optional, so each callback is guarded against null.
        if (mListener != null)
            mListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (super.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // Defaults to 300, so a missing or malformed response.code, or a null body caught as
            // NullPointerException, counts as not 200 and goes to onRequestFailed. For example,
            // HTTP 200 with {"response":{"code":404}} fails, and with code 200 it succeeds.
            int jsonResponseCode = 300;

            try {
                jsonResponseCode = response.getJSONObject("response").getInt("code");
            } catch (JSONException | NullPointerException exception) {
            }

            if (jsonResponseCode == 200) {
                if (mListener != null) {
                    mListener.onRequestSuccess(getTag(), response);
                }
            } else if (mListener != null) {
                mListener.onRequestFailed(getTag(), response);
            }
        } else if (mListener != null) {
            // Any other HTTP status, such as 500, is passed on without the body.
            mListener.onConnectionFailedWithErrorCode(getTag(), super.getResponseCode());
        }
    }

    public void executeRequest() {
        // Set here, so every request started by this class is a POST.
        super.setRequestMethod("POST");

        try {
            // From API 11 the thread-pool executor lets tasks run in parallel, while older levels
            // use execute. If starting throws, the error is logged and execute is tried once more.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                execute();
        } catch (Exception ex) {
            Logging.setLog(Logging.LOGTYPE.error, "", "execute request", ex);
            execute();
        }
    }

    protected JSONObject doInBackground(Void[] params) {
        return super.requestToService();
    }

    public void setTaskListener(Task.TaskListener listener) {
        mListener = listener;
    }

    public interface TaskListener {
        void onConnectionFailedWithErrorCode(Object tag, int responseCode);

        void onPreExecute();

        void onRequestFailed(Object tag, JSONObject response);

        void onRequestSuccess(Object tag, JSONObject response);

        void onKeyPairError();
    }
}
