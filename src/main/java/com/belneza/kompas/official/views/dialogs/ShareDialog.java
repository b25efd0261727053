/*
 * Presents a share dialog that lists share targets (Twitter, Facebook, email and, unless hidden,
 * copy & paste) and passes the tapped item's label to an IShareDialog callback. The title,
 * callback and copy-paste flag are set through setters and read in onCreate, so they must be set
 * before the dialog is first created. onCreate inflates the layout, wires touch and click handling
 * and applies fonts. It then builds the list and sizes the list view to its widest entry plus an
 * icon width.
 */
package com.belneza.kompas.official.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.adapters.ShareAppsAdapter;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.interfaces.IShareDialog;
import com.facebook.widget.LoginButton;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ShareDialog extends Dialog {

	private Context _context;
	private ListView shareList;
	private String _dialogTitle = "";
	private IShareDialog _iShareDialog = null;
	private boolean _copyPasteHide = false;

	public ShareDialog(Context context) {
		super(context);
		_context = context;
	}

	/**
	 * Set custom title
	 * 
	 * @param dialogTitle
	 */
	public void setDialogTitle(String dialogTitle) {
		_dialogTitle = dialogTitle;
	}

	/**
	 * Get custom title if set
	 * 
	 * @return
	 */
	public String getDialogTitle() {
		return _dialogTitle;
	}

	/**
	 * 
	 * @return IShareDialog object
	 */
	public IShareDialog getIShareDialog() {
		return _iShareDialog;
	}

	/**
	 * 
	 * @param iShareDialog
	 */
	public void setIShareDialog(IShareDialog iShareDialog) {
		_iShareDialog = iShareDialog;
	}

	/**
	 * Hide or show the Copy & Paste option
	 * 
	 * @param copyPasteHide
	 */
	public void setCopyPasteHide(boolean copyPasteHide) {
		_copyPasteHide = copyPasteHide;
	}

	/**
	 * True then hide copy & paste option other wise show. Default is false.
	 * 
	 * @return boolean
	 */
	public boolean isCopyPasteHide() {
		return _copyPasteHide;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share_apps);
		shareList = (ListView) findViewById(R.id.share_list);
		if (shareList != null) {
			// Consuming ACTION_MOVE keeps the list from scrolling. Down and up events still return
			// false, so taps reach the item click listener.
			shareList.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					}

					return false;
				}
			});

			shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView shareListItemText = (TextView) view.findViewById(R.id.share_list_item_text);
					if (shareListItemText != null) {
						if (getIShareDialog() != null) {
							// The label is trimmed, so the two leading spaces added in
							// populateListItems are dropped: a row shown as "  X" is passed as
							// "X". The dialog closes only when a callback is set; with no callback
							// a tap does nothing.
							getIShareDialog().shareWith(shareListItemText.getText().toString().trim());
							dismiss();
						}
					}
				}
			});
		}

		// Any exception while applying fonts is swallowed, for example a view of an unexpected
		// type, so the list is still populated afterwards.
		try {
			TextView shareWithFacebook = (TextView) findViewById(R.id.share_with_facebook);
			if (shareWithFacebook != null) {
				shareWithFacebook.setTypeface(FontUtil.getLucidaReguler(_context));
			}

			TextView shareWithTwitter = (TextView) findViewById(R.id.share_with_twitter);
			if (shareWithTwitter != null) {
				shareWithTwitter.setTypeface(FontUtil.getLucidaReguler(_context));
			}

			LoginButton btnShareWithFacebook = (LoginButton) findViewById(R.id.btn_share_with_facebook);
			if (btnShareWithFacebook != null) {
				btnShareWithFacebook.setTypeface(FontUtil.getLucidaReguler(_context));
			}

			Button btnShareWithTwitter = (Button) findViewById(R.id.btn_share_with_twitter);
			if (btnShareWithTwitter != null) {
				btnShareWithTwitter.setTypeface(FontUtil.getLucidaReguler(_context));
			}

		} catch (Exception e) {
		}

		// This runs at the end of onCreate, so the title and copy-paste flag in effect at creation
		// are the ones used.
		populateListItems();
	}

	private void populateListItems() {
		if (shareList != null) {
			List<Map<String, String>> list = new LinkedList<Map<String, String>>();
			// Each entry pairs a space-padded label with its drawable resource id converted to a
			// string, which is the form ShareAppsAdapter receives.
			list.add(Util.createMapItem("  " + getContext().getString(R.string.share_with_twitter), String.valueOf(R.drawable.twitter)));
			list.add(Util.createMapItem("  " + getContext().getString(R.string.share_with_facebook), String.valueOf(R.drawable.facebook)));
			list.add(Util.createMapItem("  " + getContext().getString(R.string.share_with_email), String.valueOf(R.drawable.email)));
			// With copy & paste hidden the list has three entries; otherwise it has four.
			if (!isCopyPasteHide()) {
				list.add(Util.createMapItem("  " + getContext().getString(R.string.share_with_copy_paster), String.valueOf(R.drawable.copy)));
			}
			ShareAppsAdapter adapter = new ShareAppsAdapter(_context, list);
			int listViewItemMaxWidth = 0;
			if (shareList != null) {
				shareList.setScrollContainer(false);
				shareList.setAdapter(adapter);

				// The width starts as the widest measured row. It grows to the title's width if
				// that is larger, and then the share_apps drawable's intrinsic width is added. For
				// example, rows of 300px, a title of 340px and a 40px drawable give 380px.
				listViewItemMaxWidth = ShareAppsAdapter.getWidestView(_context, adapter);
				TextView shareListTitle = (TextView) findViewById(R.id.share_list_title);
				shareListTitle.setTypeface(FontUtil.getLucidaBold(_context));
				// Two leading and five trailing spaces pad the title, and they count toward its
				// measured width below.
				shareListTitle.setText("  " + getDialogTitle() + "     ");

				if (shareListTitle != null) {
					
					shareListTitle.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(R.drawable.shareicon), null, null,
							null);
					Drawable draw = _context.getResources().getDrawable(R.drawable.share_apps);

					// The title is measured after its text and the share icon are set, so both are
					// included in the comparison with the row width.
					int shareListTitleWidth = ShareAppsAdapter.getTextViewWidth(shareListTitle);

					if (shareListTitleWidth > listViewItemMaxWidth) {
						listViewItemMaxWidth = shareListTitleWidth;
					}
					
					listViewItemMaxWidth += draw.getIntrinsicWidth();

				}
			}

			// The computed width is written straight into the list view's existing layout params,
			// after the adapter is attached.
			shareList.getLayoutParams().width = listViewItemMaxWidth;
		}
	}
}
