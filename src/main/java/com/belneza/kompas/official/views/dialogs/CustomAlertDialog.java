/*
 * Stores the Context it is constructed with and declares a listener interface whose two callbacks
 * correspond to a dialog's positive and negative buttons.
 */
package com.belneza.kompas.official.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class CustomAlertDialog {
	private Context context;

	public CustomAlertDialog(Context context) {
		this.context = context;
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

	}


	
	public void createAlertDialog(Context context){
		
		
	}

	public interface CustomAlertDialogListener {
		public void onPositiveButtonClick();

		public void onNegativeButtonClick();
	}
}
