/*
 * Collects name, email, password and sex from a sign-up form, checks them locally, and hands them
 * to an Auth object built for registration, which reports back through the FormListener callbacks
 * implemented here. onPreExecute shows a progress dialog, and each result callback dismisses it,
 * with most outcomes ending in an alert dialog. The finishActivity flag is shared between the
 * response and the alert: only a status of 1 sets it, so only then does pressing OK close the
 * screen.
 */
package com.belneza.kompas.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.models.MasterFormHTML;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements MasterFormHTML.FormListener, View.OnClickListener {
	// System
	private EditText firstName, lastName, email, password, repeatPassword;
	/**
	 * Created in onCreate with this activity as its form listener, so its request results arrive
	 * in the callback methods below.
	 */
	private Auth auth;
	/**
	 * Read by the alert's OK handler; it stays false until a successful registration response.
	 */
	private boolean finishActivity;
	private RadioGroup radioGroup;
	private RadioButton radioButtonSex;

	// User Interface
	private ImageButton btnClose, btnSignIn;
	private Button btnRegister;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		AppDelegate.setContext(this);
		auth = new Auth(this, Auth.AuthType.REGISTER);
		auth.setFormListener(this);
		createView();
		btnClose.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		finishActivity = false;

	}

	/**
	 * Method for creating the view from the layout resource
	 */
	private void createView() {
		firstName = (EditText) findViewById(R.id.edit_first_name);
		lastName = (EditText) findViewById(R.id.edit_last_name);
		email = (EditText) findViewById(R.id.edit_email);
		password = (EditText) findViewById(R.id.edit_password);
		repeatPassword = (EditText) findViewById(R.id.edit_repeat_password);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnClose = (ImageButton) findViewById(R.id.header_left_button);
		btnClose.setImageDrawable(getResources().getDrawable(R.drawable.close_button));
		btnSignIn = (ImageButton) findViewById(R.id.header_right_button);
		btnSignIn.setVisibility(View.INVISIBLE);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);

		// The themed two-argument constructor is used only on Honeycomb (API 11) or later; older
		// devices get the default dialog.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(this);
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		}

	}

	/**
	 * Method to check if the password match or not
	 */
	private boolean isMatchPassword(String input_password, String repeat_password) {
		return input_password.equals(repeat_password);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		progressDialog.dismiss();
		Logging.setLog(Logging.LOGTYPE.error, "Register", "Success register", null);
		try {
			// Status 1 means success and 0 means failure. Any other integer shows no dialog, while
			// a missing or non-integer status throws JSONException and falls to the failure alert
			// below.
			if (jsonObject.getInt("status") == 1) {
				finishActivity = true;
				createErrorAlertDialog("Success", getString(R.string.success_register));
			}
			if (jsonObject.getInt("status") == 0) {
				createErrorAlertDialog(getString(R.string.warning), getString(R.string.failed_register));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			createErrorAlertDialog(getString(R.string.warning), getString(R.string.failed_register));
		}

	}

	@Override
	public void onSuccessWithErrorCode(int errorCode) {
		// Only the progress dialog is closed; the error code produces no message for the user.
		progressDialog.dismiss();
	}

	@Override
	public void onRequestFailed(String errorMessage) {
		progressDialog.dismiss();
		createErrorAlertDialog(getString(R.string.warning), getString(R.string.failed_register));
	}

	/**
	 * Method for creating and show an error alertdialog
	 */
	public void createErrorAlertDialog(String title, String message) {
		// Dismissed here so that every path that shows an alert, validation failures included,
		// also clears any progress dialog.
		progressDialog.dismiss();
		AlertDialog.Builder builder = null;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set only by a status-1 response, so validation and failure alerts leave the user
				// on the form.
				if (finishActivity) {
					finish();
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onPreExecute() {
		progressDialog.setMessage("Registering,Please wait..");
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_button) {
			finish();
		}
		if (v.getId() == R.id.btnRegister) {
			// The checked radio button's label picks the sex code: the label Pria maps to 1 and
			// any other label maps to 2.
			radioGroup = (RadioGroup) findViewById(R.id.radio_group);
			int selectedId = radioGroup.getCheckedRadioButtonId();
			radioButtonSex = (RadioButton) findViewById(selectedId);
			Logging.setLog(Logging.LOGTYPE.error, "sex", radioButtonSex.getText().toString(), null);
			String sex = "";
			if (radioButtonSex.getText().toString().equals("Pria")) {
				sex = "1";
			}else{
				sex = "2";
			}
			String mName = firstName.getText().toString() + " " + lastName.getText().toString();
			String mEmail = email.getText().toString();
			String mPassword = password.getText().toString();
			String mRepeatPassword = repeatPassword.getText().toString();

			// Checks run in this order, and only the first failing one is shown. For example, a
			// five-letter password that also differs from the repeat reports only the length rule.
			boolean alphaNumericPassword = checkAlphaNumericPassword(mPassword);
			if (alphaNumericPassword == false) {
				createErrorAlertDialog("Warning", "Password hanya boleh huruf dan angka");
			} else if (password.length() < 6) {
				createErrorAlertDialog("Warning", "Password minimal 6 karakter");
			} else if (isMatchPassword(mPassword, mRepeatPassword) == false) {
				createErrorAlertDialog("Warning", "Password tidak sama");
			} else if (auth.isEmailValid(mEmail) == false) {
				createErrorAlertDialog("Warning", "Email tidak valid");
			} else if (firstName.getText().toString().equals("") && lastName.getText().toString().equals("")) {
				createErrorAlertDialog("Warning", "Nama tidak boleh kosong");
			} else {
				// All fields are set before requestBuilder, which runs before the URL is set and
				// request sends it.
				auth.setName(mName);
				auth.setEmail(mEmail);
				auth.setPassword(mPassword);
				auth.setRepeat_password(mRepeatPassword);
				auth.setSex(sex);
				auth.requestBuilder();
				auth.setUrl(auth.getAuthUrl(""));
				auth.request();
			}
		}
	}

	/**
	 * Method for checking a input that only accepting alphabet and number
	 */
	private boolean checkAlphaNumericPassword(String password) {
		// \W matches any non-word character, so the pattern finds anything outside letters, digits
		// and underscore: abc_12 passes and abc-12 fails. An empty string passes here but fails
		// the length check.
		Pattern pattern = Pattern.compile(".*\\W+.*");
		Matcher matcher = pattern.matcher(password);
		return !matcher.find();
	}
}
