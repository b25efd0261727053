/*
 * Builds the share dialog's rows and measures them. getView inflates a row only when there is
 * nothing to recycle, then sets the item's title, the typeface from FontUtil.getLucidaReguler and
 * a left drawable whose resource id the item holds as a decimal string. The two static helpers
 * measure views without constraints, so a caller can size a dialog or popup to its widest row.
 */
package com.belneza.kompas.official.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.configs.Global;

import java.util.List;
import java.util.Map;

/**
 * The share dialog's rows: each item's title with its image (a drawable id as a string) beside it.
 */
public class ShareAppsAdapter extends BaseAdapter {

	private Context _context;
	private List<Map<String, String>> _items;

	public ShareAppsAdapter(Context context, List<Map<String, String>> items) {
		_context = context;
		_items = items;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so layout params on the XML root are not applied; recycled
			// rows skip this step.
			convertView = LayoutInflater.from(_context).inflate(R.layout.dialog_share_apps_list_item, null);
		}

		TextView shareListItemText = (TextView) convertView.findViewById(R.id.share_list_item_text);
		if (shareListItemText != null) {
			shareListItemText.setTypeface(FontUtil.getLucidaReguler(_context));
			shareListItemText.setText(_items.get(position).get(Global.LIST_ITEM_TITLE));
			// The image entry must be a decimal resource id; a null or non-numeric value makes
			// parseInt throw NumberFormatException.
			shareListItemText.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(_items.get(position).get(Global.LIST_ITEM_IMAGE)), 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * The width of the widest row of the adapter, measured unconstrained.
	 */
	public static int getWidestView(Context context, ListAdapter adapter) {
		int maxWidth = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh, with no convertView and no parent, so n items inflate n
			// views.
			View view = adapter.getView(i, null, null);
			// UNSPECIFIED lets each row take its natural width, e.g. rows measuring 180 and 240 px
			// give 240.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			if (view.getMeasuredWidth() > maxWidth) {
				maxWidth = view.getMeasuredWidth();
			}
		}
		// Zero for an empty adapter.
		return maxWidth;
	}

	/**
	 * The width the text view needs for its text and drawables, measured unconstrained.
	 */
	public static int getTextViewWidth(TextView textView) {
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return textView.getMeasuredWidth();
	}
}
