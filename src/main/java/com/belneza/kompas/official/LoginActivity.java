/*
 * Logs a user in with email and password through Auth requests and closes once the login and a
 * follow-up profile request succeed. onClick checks the inputs, then sends a LOGIN request with
 * this activity as its listener, and Auth reports back through the Task.TaskListener methods. The
 * authType field records which step is in flight: status 1 in onRequestFailed after LOGIN marks
 * the user logged in and starts GET_DETAIL_USER, and status 1 after that stores a profile picture
 * sized for the screen density and finishes. onRequestSuccess also accepts status 1 directly; the
 * progress dialog shown in onPreExecute is dismissed by the success and failure callbacks.
 */
package com.belneza.kompas.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.models.MasterFormHTML;
import com.belneza.kompas.official.views.dialogs.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		Task.TaskListener, MasterFormHTML.FormListener {
	private Button btnLogin;
	private Button btnRegister; 
	private ProgressDialog progressDialog;
	private ImageButton headerLeftButton;
	private ImageButton headerRightbutton;
	private TextView txtInfoNoAccount;
	private Auth auth;
	/**
	 * Step of the request chain the next callback belongs to; null until the login button passes
	 * validation.
	 */
	private Auth.AuthType authType;

	private TextView textSignIn;
	private TextView textSignInInfo_1;
	private TextView textSignInInfo_2;
	private TextView textForgotPassword;
	private EditText emailText;
	private EditText passwordText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		AppDelegate.setContext(this);
		auth = new Auth(this);
		createView(this);
	}

	private void createView(Context context) {
		textSignIn = (TextView) findViewById(R.id.txtSignIn);
		textSignInInfo_1 = (TextView) findViewById(R.id.txtSignInInfo);
		textSignInInfo_2 = (TextView) findViewById(R.id.txtSignInInfo2);
		textForgotPassword = (TextView) findViewById(R.id.forgot_password);
		txtInfoNoAccount = (TextView) findViewById(R.id.noAccountInfo);
		emailText = (EditText) findViewById(R.id.edit_email);
		passwordText = (EditText) findViewById(R.id.edit_password);
		headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);
		headerRightbutton = (ImageButton) findViewById(R.id.header_right_button);

		
		//Button
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegisterNow);

		Typeface typeFontBold = Typeface.createFromAsset(getAssets(),
				"OpenSans_Bold.ttf");
		Typeface typeFont = Typeface.createFromAsset(getAssets(),
				"OpenSans_Regular.ttf");

		textSignIn.setTypeface(typeFontBold);
		textSignInInfo_1.setTypeface(typeFont);
		textSignInInfo_2.setTypeface(typeFont);
		textForgotPassword.setTypeface(typeFont);
		// Any exception from styling this view is dropped and setup goes on.
		try {
			txtInfoNoAccount.setTypeface(typeFont);
		} catch (Exception e) {
		}
		

		headerLeftButton
				.setImageDrawable(getResources().getDrawable(
						R.drawable.close_button));
		headerRightbutton.setVisibility(View.INVISIBLE);

		//Button OnClick
		btnLogin.setOnClickListener(this);
		btnLogin.setTypeface(typeFont);
		btnRegister.setTypeface(typeFont);
		btnRegister.setOnClickListener(this);
		headerRightbutton.setOnClickListener(this);
		headerLeftButton.setOnClickListener(this);

		// The holo light theme is only requested on Honeycomb and later; older versions get the
		// default dialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(this);
		} else {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
		}

		textForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog dialogForgotPassword = new CustomDialog(
						LoginActivity.this);
				dialogForgotPassword.show();
			}
		});

	}

	/**
	 * Static so callers need no instance; always the signed-out picture.
	 */
	public static int getImageUserDrawable() {
		return R.drawable.user_before_sign_in;
	}

	/**
	 * Always true, whatever the real login state.
	 */
	public boolean getLoginStatus() {
		return true;
	}

	public void createAlertDialog(String title, String message) {
		AlertDialog.Builder builder;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this);
		} else {
			// ProgressDialog.THEME_HOLO_LIGHT is the constant inherited from AlertDialog, so it is
			// a valid theme for this builder too.
			builder = new AlertDialog.Builder(this,
					ProgressDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, not only for the login button.
		String email = emailText.getText().toString();
		String password = passwordText.getText().toString();

		// This local Auth, not the field built in onCreate, carries the login request.
		Auth auth = new Auth(this, Auth.AuthType.LOGIN);

		if (v.getId() == R.id.btnLogin) {
			// Empty fields are reported before the email format is checked; either alert ends the
			// click with no request sent.
			if (email.equals("") || password.equals("")) {
				createAlertDialog("Peringatan !",
						"Email atau Password tidak boleh kosong");
				return;
			} else if (!auth.isEmailValid(email)) {
				createAlertDialog("Peringatan !", "Email tidak valid");
				return;
			}

			// Set before the request so the callbacks read the next status-1 reply as the login
			// step.
			authType = Auth.AuthType.LOGIN;
			auth.setEmail(email);
			auth.setPassword(password);
			auth.setEmailPref(email);

			String parameter = auth.requestBuilder();
			String url = auth.getAuthUrl(parameter);

			auth.setUrl(url);
			auth.setListener(this);
			auth.request();
		}

		// The id checks are separate ifs, but a view has one id, so at most one block runs.
		if (v.getId() == R.id.btnRegisterNow) {
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.header_left_button) {
			finish();
		}
		if (v.getId() == R.id.header_right_button) {
			// The logout request gets no listener here, and the login status is cleared locally
			// right after request() is called, without waiting for a reply.
			Auth logoutAuth = new Auth(this, Auth.AuthType.LOGOUT);
			String url = logoutAuth.getAuthUrl(logoutAuth.requestBuilder());

			logoutAuth.setUrl(url);
			logoutAuth.request();

			logoutAuth.setLoginStatus(false);
		}

	}

	@Override
	public void onPreExecute() {
		// Not cancelable, so the user waits until a callback dismisses it.
		progressDialog.setMessage("Logging in,Please Wait...");
		progressDialog.setCancelable(false);

		progressDialog.show();
	}

	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
		progressDialog.dismiss();
		createAlertDialog(getString(R.string.warning),
				getString(R.string.error_connection));
	}

	@Override
	public void onRequestSuccess(Object tag, JSONObject response) {
		progressDialog.dismiss();
		try {
			// Status 1 means logged in; any other value shows a failure alert, and a reply without
			// "status" only prints the stack trace.
			if (response.getInt("status") == 1) {

				Auth auth = new Auth(this);
				auth.setLoginStatus(true);

				Logging.setLog(Logging.LOGTYPE.error,
						"Kompas LoginActivity onRequestFailed status",
						String.valueOf(response.getInt("status")), null);
				finish();
			} else {
				createAlertDialog(getString(R.string.warning),
						"Failed to Login");
				progressDialog.dismiss();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for the user's details with the email still in the field, using this activity as
	 * listener so the reply comes back through the same callbacks.
	 */
	private void getDetailuser() {
		Logging.setLog(Logging.LOGTYPE.error,
				"Kompas LoginActivity getDetailuser", "getDetailuser", null);

		String email = emailText.getText().toString();

		Auth auth = new Auth(this, Auth.AuthType.GET_DETAIL_USER);

		auth.setEmail(email);
		auth.setEmailPref(email);

		String parameter = auth.requestBuilder();
		String url = auth.getAuthUrl(parameter);
		auth.setUrl(url);
		auth.setListener(this);

		auth.request();
	}

	@Override
	public void onRequestFailed(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.error,
				"Kompas LoginActivity onRequestFailed", String.valueOf(response),
				null);

		Auth auth = new Auth(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int dpi = metrics.densityDpi;

		try {
			Logging.setLog(Logging.LOGTYPE.error,
					"Kompas LoginActivity onRequestFailed status",
					String.valueOf(response.getInt("status")), null);
			Logging.setLog(Logging.LOGTYPE.error,
					"Kompas LoginActivity auth.getAuthType()",
					String.valueOf(authType), null);
			// Status 1 after the LOGIN step saves the login and moves authType to GET_DETAIL_USER
			// before that request is sent, so the next reply is read as user details; if authType
			// is still null, equals throws and the catch reports a failed login.
			if (response.getInt("status") == 1
					&& authType.equals(Auth.AuthType.LOGIN)) {
				auth.setLoginStatus(true);
				Logging.setLog(Logging.LOGTYPE.error,
						"Kompas LoginActivity onRequestFailed status",
						String.valueOf(response.getInt("status")), null);
				authType = Auth.AuthType.GET_DETAIL_USER;
				getDetailuser();
			} else if (response.getInt("status") == 1
					&& authType.equals(Auth.AuthType.GET_DETAIL_USER)) {
				JSONObject result = response.getJSONObject("result");
				String picture = result.getString("profile_picture");
				String pictureSmall = result.getString("profile_picture_small");
				String pictureMedium = result
						.getString("profile_picture_medium");

				Logging.setLog(Logging.LOGTYPE.error,
						"Kompas LoginActivity picture", picture, null);
				Logging.setLog(Logging.LOGTYPE.error,
						"Kompas LoginActivity pictureSmall", pictureSmall, null);
				Logging.setLog(Logging.LOGTYPE.error,
						"Kompas LoginActivity pictureMedium", pictureMedium,
						null);

				// XHIGH (320 dpi) and XXHIGH (480 dpi) get the medium picture; every other
				// density, lower or higher, e.g. 240 or 640, gets the small one, and the full-size
				// picture is only logged.
				if (dpi == DisplayMetrics.DENSITY_XHIGH
						|| dpi == DisplayMetrics.DENSITY_XXHIGH) {
					auth.setImage(pictureMedium);
				} else {
					auth.setImage(pictureSmall);
				}

				progressDialog.dismiss();
				finish();
			} else {
				createAlertDialog(getString(R.string.warning),
						"Failed to Login");
				progressDialog.dismiss();
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			// an answer that is no JSON object (null) or has no status, result or pictures fails
			// the login like a refusal
			createAlertDialog(getString(R.string.warning),
					"Failed to Login");
			progressDialog.dismiss();
		}

	}

	@Override
	public void onKeyPairError() {

	}

	@Override
	public void onSuccess(JSONObject response) {
	}

	private void requestForgotPassword(String email) {
		// Builds a FORGOT_PASSWORD request whose reply goes to the FormListener methods rather
		// than the Task callbacks.
		Auth auth = new Auth(this, Auth.AuthType.FORGOT_PASSWORD);
		auth.setFormListener(this);
		auth.setEmail(email);
		auth.setUrl(auth.getAuthUrl(auth.requestBuilder()));
		auth.request();
	}

	@Override
	public void onSuccessWithErrorCode(int errorCode) {
	}

	@Override
	public void onRequestFailed(String errorCode) {
		// A failed form request only hides the dialog; no alert is shown.
		progressDialog.dismiss();
	}

}
