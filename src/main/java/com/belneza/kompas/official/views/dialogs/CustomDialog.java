/*
 * Shows a forgot-password dialog that reads an email address and sends a FORGOT_PASSWORD Auth
 * request, with this dialog registered as the request's FormListener. The FormListener callbacks
 * drive a separately held ProgressDialog: onPreExecute shows it, and onSuccess,
 * onSuccessWithErrorCode and onRequestFailed dismiss it. onSuccess then reports the response's
 * "status" flag in an AlertDialog, and uses the response's "error" text when the flag is false.
 * The form dialog closes as soon as the request is sent, so progress and results appear in
 * separate dialogs.
 */
package com.belneza.kompas.official.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.models.MasterFormHTML;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialog extends Dialog implements MasterFormHTML.FormListener {

	private Context _context;
	private TextView txtTitleDialog;
	private EditText etEmailAddress;

	private Button btnSubmit;
	private Button btnCancel;
	private ProgressDialog progressDialog;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		// The transparent window background lets the custom_dialog layout draw its own edges
		// instead of the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this._context = getContext();

		Typeface typeFont = Typeface.createFromAsset(_context.getAssets(),
				"OpenSans_Bold.ttf");

		// The two-argument constructor with THEME_HOLO_LIGHT needs API 11 (Honeycomb), so older
		// devices get the default theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(context);
		} else {
			progressDialog = new ProgressDialog(context,
					AlertDialog.THEME_HOLO_LIGHT);
		}

		txtTitleDialog = (TextView) findViewById(R.id.txtTitleDialog);
		txtTitleDialog.setTypeface(typeFont);

		etEmailAddress = (EditText) findViewById(R.id.email);
		etEmailAddress.setTypeface(typeFont);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = etEmailAddress.getText().toString();
				
				// Whitespace-only input such as "   " trims to length 0 and goes to the toast
				// branch, so no request is sent.
				if(email != null && email.trim().length() > 0){
					Auth auth = new Auth(_context, Auth.AuthType.FORGOT_PASSWORD);
					auth.setEmail(email);
					auth.setUrl(auth.getAuthUrl(auth.requestBuilder()));
					auth.setFormListener(CustomDialog.this);
					auth.request();
					
					// The form closes right away; any further feedback comes from the FormListener
					// callbacks implemented below.
					dismiss();
					
				} else {
					Toast.makeText(_context, "Silahkan masukan alamat email", Toast.LENGTH_SHORT).show();
				}

			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		// getTextSize returns 1.0f, so the button text keeps its normal horizontal scale.
		btnCancel.setTextScaleX(getTextSize());

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

	}

	/**
	 * Returns the fixed value 1.0f; the density read from the display metrics does not change the
	 * result.
	 */
	private float getTextSize() {

		float txtSize = 1.0f;

		DisplayMetrics metrics = this._context.getResources()
				.getDisplayMetrics();
		int density = metrics.densityDpi;

		return txtSize;
	}

	/**
	 * Builds and shows a one-button AlertDialog on this dialog's context. It uses the same API 11
	 * theme check as the progress dialog, and OK only dismisses it.
	 */
	public void createAlertDialog(String title, String message) {
		AlertDialog.Builder alertDialog;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			alertDialog = new AlertDialog.Builder(_context);
		} else {
			alertDialog = new AlertDialog.Builder(_context,
					AlertDialog.THEME_HOLO_LIGHT);
		}

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		alertDialog.show();

	}

	@Override
	public void onSuccess(JSONObject response) {
		try {
			progressDialog.dismiss();

			// If "status" or "error" is missing, getBoolean or getString throws JSONException.
			// That exception is only printed, so no alert appears, although the progress dialog
			// has already been dismissed.
			if (response.getBoolean("status")) {
				createAlertDialog("Warning", "Reset Password telah berhasil, silahkan mengecek email anda");

			} else {
				createAlertDialog("Warning", response.getString("error"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSuccessWithErrorCode(int errorCode) {
		// Only the progress dialog is closed; the error code is not shown to the user.
		progressDialog.dismiss();

	}

	@Override
	public void onRequestFailed(String errorCode) {
		progressDialog.dismiss();

	}

	@Override
	public void onPreExecute() {
		progressDialog.setMessage("Please Wait ...");
		progressDialog.show();

	}

}
