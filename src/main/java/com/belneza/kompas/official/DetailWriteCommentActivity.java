/*
 * Lets a user post a comment on one article, with the channel, guid and links taken from the
 * extras and the user identified by the stored email. The send button is enabled only while the
 * text box holds text, and sending without a stored email opens the login screen instead.
 * WriteCommentTask posts the comment as a form in the background. It then closes the screen on
 * success or shows the server's message in a dialog.
 */
package com.belneza.kompas.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.configs.Global;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class DetailWriteCommentActivity extends Activity{
	private final String TAG = DetailWriteCommentActivity.class.getSimpleName();
	/**
	 * Activity context kept for the listeners and the inner task, which use it for dialogs, toasts
	 * and intents.
	 */
	private Context  _context;
	private EditText writeComment;
	private ImageButton send, close;
	private String commentLink = "";
	private String commentLinkFormat = "";
	private String detailKanal = "";
	private String email = "";
	private String guid = "";
	/**
	 * Reply text of the last send. doInBackground writes it on the worker thread and onPostExecute
	 * reads it; null means no usable reply.
	 */
	private String responseBody;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_write_comment_activity);
		_context = this;
		AppDelegate.setContext(this);
		
		Bundle bundle = getIntent().getExtras();	
		if(bundle != null){
			commentLink 	= bundle.getString("comment_link");
			commentLinkFormat = bundle.getString("link");
			// The channel is lowercased and "gossips" is sent as "entertainment"; every other name
			// passes through unchanged.
			detailKanal		= bundle.getString("kanal").toLowerCase();
            if(detailKanal.equals("gossips")) detailKanal = "entertainment";
            guid			= bundle.getString("guid");

            Auth _auth = new Auth(_context);
            // Read here and again in onResume. A null or blank value makes the send button open
            // the login screen.
            email = _auth.getEmailPref();
        }

		Log.v(TAG, "commentLink : " + commentLink);
		Log.v(TAG, "commentLinkFormat : " + commentLinkFormat);
		Log.v(TAG, "detail kanal : " + detailKanal);
		
		close = (ImageButton)findViewById(R.id.header_close_button);
		close.setOnClickListener(onClickCloseComment);

        // Asks for the keyboard to show with the window, and showSoftInput below also requests it
        // for the text box.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		send = (ImageButton)findViewById(R.id.header_send_button);
		send.setOnClickListener(onClickSendComment);
		send.setEnabled(false);
		writeComment = (EditText)findViewById(R.id.write_comment);
		
		InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(writeComment, InputMethodManager.SHOW_IMPLICIT);
		
		writeComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Disabled before every edit, then re-enabled by afterTextChanged only if the box
				// is not empty. Typing and then deleting back to nothing leaves it disabled with
				// the cant_click_send_button drawable.
				send.setEnabled(false);
				send.setBackgroundResource(R.drawable.cant_click_send_button);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s == null || s.length() == 0){
					send.setEnabled(false);
					send.setBackgroundResource(R.drawable.cant_click_send_button);
				}else{
					send.setEnabled(true);
					send.setBackgroundResource(R.drawable.click_send_button);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Send may have opened the login screen: read the email again on coming back
		email = new Auth(_context).getEmailPref();
	}
	
	View.OnClickListener onClickCloseComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.header_close_button:
					finish();
				break;
			}
		}
	};
	
	View.OnClickListener onClickSendComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.header_send_button:
					// An email made only of whitespace counts as not signed in.
					if(email != null && (email.trim().length() > 0)){
                        new WriteCommentTask().execute();
					} else{
						Intent intent = new Intent(_context, LoginActivity.class);
						startActivity(intent);
					}
				break;
			}
		}
	};
	
	/**
	 * Warning dialog with a single OK button that only dismisses it; onPostExecute uses it when
	 * the server rejects a comment.
	 */
	public void createAlertDialog(String setTitle, String setMessage){
		AlertDialog.Builder builder = null;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(this);
		else
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		
		builder.setTitle(setTitle);
		builder.setMessage(setMessage);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    }
		});
		builder.show();
	}
	
	class WriteCommentTask extends AsyncTask<String, String, Void> {
		/**
		 * Created together with the task, so each send needs a new WriteCommentTask; an AsyncTask
		 * instance can only be executed once anyway.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(_context);
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Writing comment,Please wait...");
		    progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// an earlier send's reply must not stand for this one
			responseBody = null;
			try{
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read timeouts are both 10000 ms, which is 10 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpParams hp = new BasicHttpParams();
				hp.setParameter("kanal", detailKanal);
				hp.setParameter("email", email);
				hp.setParameter("command", guid);
				hp.setParameter("comment", writeComment.getText().toString());
				hp.setParameter("parentid", "");
				
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				String url = Global.API_WRITE_COMMENT;
				URI uri = new URI(url);
				Log.v(TAG ,"url = " + url);
				HttpPost httppost = new HttpPost(uri);
				// The form sends kanal, command carrying the article guid, email, the comment text
				// and an empty parentid. The capacity of 2 is only a starting size; the list grows
				// to hold all five.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("kanal", detailKanal));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("command", guid));
				nameValuePairs.add(new BasicNameValuePair("comment", writeComment.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("parentid", ""));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				try {
					// BasicResponseHandler returns the body for a status below 300 and throws for
					// any other, so an error status leaves responseBody null. The finally block
					// shuts the connection manager down whether or not execute throws.
					responseBody = httpclient.execute(httppost, responseHandler);
				} finally {
					httpclient.getConnectionManager().shutdown();
				}

				Log.d("request", nameValuePairs.toString());
			}
			catch(Throwable t)
			{
				// Any failure, including a timeout, is logged and leaves responseBody null, which
				// onPostExecute reports as a failed write.
				Log.e(TAG, "doInBackground failed: " + t.toString());
				t.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				progressDialog.dismiss();
				Log.v(TAG, "responseBody : " + responseBody);
				if(responseBody == null){
					Toast.makeText(_context, "Write Comment Failed!", Toast.LENGTH_SHORT).show();
				}else{
					JSONObject jsonObject = new JSONObject(responseBody);
					// A missing key, or a status that is not an Integer, ends in the catch below.
					// That catch only logs the error and shows the user nothing.
					int status = (Integer)jsonObject.get("status");
					String message = (String)jsonObject.get("message");
					
					// Example: {"status":0,"message":"  "} shows a warning dialog reading "Write
					// Comment Failed!".
					message = (message != null && message.trim().length() > 0) ? message : "Write Comment Failed!";
					
					// Only status 1 counts as success: the server's message is shown as a toast
					// and the screen closes.
					if(status == 1){
						Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
						finish();
					}else {
						createAlertDialog(getResources().getString(R.string.warning), message);
					}
				}
			}catch (Exception ex) {
				Log.e(TAG, "Request failed: " + ex.toString());
				ex.printStackTrace();
			}
		}
	}
}
