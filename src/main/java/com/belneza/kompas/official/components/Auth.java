/*
 * Builds and sends account requests (login, register, logout, forgot password, user detail) and
 * keeps login state in the app's SharedPreferences. A caller sets the AuthType and the credential
 * fields, passes requestBuilder()'s result to getAuthUrl, which stores the full URL, and then
 * calls request. Register and forgot-password post a MasterFormHTML form to the form listener; the
 * other types run a Task that reports to the task listener. One preferences file, named by
 * Global.TAG, holds the encrypted email with its iv and key, the login flag and the profile image
 * URL.
 */
package com.belneza.kompas.official.components;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Patterns;

import com.torberio.encryptionaes256.EncryptAES256;
import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.models.MasterFormHTML;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Auth implements Task.TaskListener {

	// Register Credentials
	private String email;
	private String name;
	private String password;
	private String repeat_password;
	private String act;
	private String sex;

	// Response Credentials
	private String url;
	private AuthType auth;
	private ProgressDialog progressDialog;
	private Context context;

	// Form Listener
	private MasterFormHTML.FormListener formListener;

	private MasterFormHTML masterForm;
	private Task.TaskListener taskListener;

	public enum AuthType {
		LOGIN, REGISTER, LOGOUT, FORGOT_PASSWORD, GET_DETAIL_USER
	}

	public String requestBuilder() {
		String request = "";
		switch (this.auth) {
		case LOGIN:
			request = "email=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&act=1";
			break;
		case REGISTER:
			masterForm.addData("name", this.name);
			masterForm.addData("email", this.email);
			masterForm.addData("password", this.password);
			masterForm.addData("repeat_password", this.repeat_password);
			masterForm.addData("sex", this.sex);
			break;
		case LOGOUT:
			request = "act=2";
			break;
		case FORGOT_PASSWORD:
			masterForm.addData("email", this.email);
			masterForm.addData("force", "true");
			masterForm.addData("submit", "true");
			break;
		case GET_DETAIL_USER:
			request = "email=" + Uri.encode(this.email);
			break;
		default:
			break;
		}
		return request;
	}

	/**
	 * Only this constructor creates masterForm, so REGISTER and FORGOT_PASSWORD need it. The
	 * one-argument constructor leaves auth unset until setAuthType is called.
	 */
	public Auth(Context c, AuthType type) {
		context = c;
		masterForm = new MasterFormHTML();
		auth = type;
		progressDialog = new ProgressDialog(c);
	}

	public Auth(Context c) {
		context = c;
		progressDialog = new ProgressDialog(c);
	}

	/**
	 * Picks the endpoint for the current type from Global and appends parameter exactly as given,
	 * with no separator. The result is stored in url, which request reads, and also returned.
	 */
	public String getAuthUrl(String parameter) {

		String mURL = "";
		switch (this.auth) {
		case LOGIN:
			mURL = Global.API_LOGIN;
			break;
		case REGISTER:
			mURL = Global.API_REGISTER;
			break;
		case LOGOUT:
			mURL = Global.API_LOGOUT;
			break;
		case FORGOT_PASSWORD:
			mURL = Global.API_FORGOT_PASSWORD;
			break;
		case GET_DETAIL_USER:
			mURL = Global.API_GET_DETAIL_USER;
			break;
		default:
			break;
		}
		// insert query and other parameter
		this.url = mURL + parameter;
		return mURL + parameter;
	}

	/**
	 * Sends to the url stored by getAuthUrl or setUrl. The form types post through masterForm to
	 * the form listener. Every other type runs a new Task with an empty body, so its parameters
	 * must already be in the URL, and the results go to the listener given to setListener.
	 */
	public void request() {
		if (this.auth.equals(AuthType.REGISTER)) {
			masterForm.setmUrl(this.url);
			masterForm.setListener(formListener);
			masterForm.executeFormHttpPost();
		} else if (this.auth.equals(AuthType.FORGOT_PASSWORD)) {
			masterForm.setmUrl(this.url);
			masterForm.setListener(formListener);
			masterForm.executeFormHttpPost();
		} else {
			Task task = new Task(context);
			task.setUrl(this.url);
			task.setRequest("");
			task.setTaskListener(taskListener);
			task.executeRequest();
		}

	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRepeat_password(String repeatPassword) {
		this.repeat_password = repeatPassword;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setListener(Task.TaskListener listener) {
		this.taskListener = listener;
	}

	public void setAuthType(AuthType authtype) {
		this.auth = authtype;
	}

	public void setFormListener(MasterFormHTML.FormListener listener) {
		this.formListener = listener;
	}

	/**
	 * Encrypts the email with a freshly generated iv and key, then writes the ciphertext together
	 * with that iv and key so that getEmailPref can decrypt it later.
	 */
	public void setEmailPref(String email) {
		SharedPreferences pref = context.getSharedPreferences(Global.TAG, 0); // 0
																				// -
																				// for
																				// private
																				// mode
		SharedPreferences.Editor editor = pref.edit(); // Creating an Editor
														// object to edit(write
														// to the file)

		String _iv = EncryptAES256.getIV();
		String _key = EncryptAES256.getIV(); // key encpyt and decrypt is same.
		String _mEmail = EncryptAES256.encryptText(email, _iv, _key);

		editor.putString("iv", _iv);
		editor.putString("key", _key);

		// end of encryption

		editor.putString("Email_Login", _mEmail);
		editor.commit(); // commit changes

	}

	/**
	 * Reverses setEmailPref by reading the ciphertext, iv and key back from the same file and
	 * decrypting. All three values must come from a single setEmailPref call.
	 */
	public String getEmailPref() {
		SharedPreferences pref = context.getSharedPreferences(Global.TAG, 0); // 0
																				// -
																				// for
																				// private
																				// mode
		String _email = pref.getString("Email_Login", "");

		String _iv = pref.getString("iv", "");
		String _key = pref.getString("key", "");

		String mEmail = EncryptAES256.decryptText(_email, _iv, _key);

		return mEmail;
	}

	/**
	 * Login_Status is written by setLoginStatus and defaults to false when it is absent.
	 */
	public boolean isLogin() {
		SharedPreferences pref = context.getSharedPreferences(Global.TAG, 0); // 0
																				// -
																				// for
																				// private
																				// mode
		Logging.setLog(Logging.LOGTYPE.error, "get Login status", String.valueOf(pref.getBoolean("Login_Status", false)), null);
		return pref.getBoolean("Login_Status", false);
	}

	public void setLoginStatus(boolean status) {
		SharedPreferences pref = context.getSharedPreferences(Global.TAG, 0); // 0
																				// -
																				// for
																				// private
																				// mode
		SharedPreferences.Editor editor = pref.edit(); // Creating an Editor
														// object to edit(write
														// to the file)

		editor.putBoolean("Login_Status", status); // Storing boolean -
													// true/false
		editor.commit(); // commit changes

	}

	public boolean isEmailValid(CharSequence email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public void setImage(String imageUrl) {
		SharedPreferences pref = context.getSharedPreferences(Global.TAG, 0); // 0
																				// -
																				// for
																				// private
																				// mode
		SharedPreferences.Editor editor = pref.edit(); // Creating an Editor
														// object to edit(write
														// to the file)
		editor.putString("image", imageUrl);
		editor.commit(); // commit changes
	}

	/**
	 * When logged out, returns the built-in placeholder drawable. When logged in, downloads the
	 * image at the URL that setImage stored, on the calling thread. A failure to open the stream
	 * is only printed, which leaves the stream null when it reaches decodeStream.
	 */
	public Bitmap getImageLogin() {
		Bitmap mBitmap = null;
		if (!this.isLogin()) {
			// get from resource
			Resources res = context.getResources();
			mBitmap = BitmapFactory.decodeResource(res, R.drawable.user_before_sign_in);
		} else {
			// permitAll lifts the network-on-main-thread check so that openStream can run here.
			// The relaxed policy stays on this thread after the method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			InputStream is = null;
			try {
				SharedPreferences pref = context.getSharedPreferences(Global.TAG, 0); // 0
																						// -
																						// for
																						// private
																						// mode
				Logging.setLog(Logging.LOGTYPE.error, "Kompas LoginActivity IMAGE",
						String.valueOf(pref.getString("image", null)), null);
				is = new URL(String.valueOf(pref.getString("image", ""))).openStream();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// if getting bitmap from url
			mBitmap = BitmapFactory.decodeStream(is);
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return mBitmap;
	}

	/**
	 * Shows a Yes/No confirmation. Yes runs the whole logout sequence; No only closes the dialog.
	 */
	public void createAlertDialog(String title, String message) {
		android.app.AlertDialog.Builder alertDialogBuilder;
		// Builders before Honeycomb lack the theme constructor, so the Holo light theme is used
		// only from API 11 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			alertDialogBuilder = new android.app.AlertDialog.Builder(this.context);
		} else {
			// themed dialog
			alertDialogBuilder = new android.app.AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT);
		}

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// if this button is clicked, log the user out
				setAuthType(AuthType.LOGOUT);
				// Order matters here: the type becomes LOGOUT first, so requestBuilder yields
				// "act=2", which getAuthUrl appends to the logout endpoint.
				setUrl(getAuthUrl(requestBuilder()));
				// The local flag is cleared before the request goes out, so the user counts as
				// logged out even if the server call fails.
				setLoginStatus(false);
				request();
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// if this button is clicked, just
				// close
				// the dialog box and do nothing
				dialog.dismiss();
			}
		});
		// create alert dialog
		android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	/**
	 * The progress dialog shown here is dismissed only in onRequestFailed; the success and
	 * error-code callbacks only log.
	 */
	@Override
	public void onPreExecute() {
		progressDialog.setMessage("Please Wait");
		progressDialog.show();
	}

	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int statusCode) {
		Logging.setLog(Logging.LOGTYPE.error, "Kompas Login ConnectionFailedErrorCode", String.valueOf(statusCode), null);
	}

	@Override
	public void onRequestSuccess(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.error, "Kompas Login onRequestSuccess", response.toString(), null);
	}

	@Override
	public void onRequestFailed(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.error, "Kompas Logout onRequestFailed", response.toString(), null);
		progressDialog.dismiss();
	}

	@Override
	public void onKeyPairError() {
		Logging.setLog(Logging.LOGTYPE.error, "Kompas Login", "key pair error", null);
	}

}
