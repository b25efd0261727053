/*
 * Builds landing page rows from a JSON array. Each element is added to the inherited item store,
 * and getView fills a recycled landing_page_item view with the item's title and description and
 * tags the header with its link. No typefaces are set here, so the layout's own fonts apply.
 */
package com.belneza.kompas.official.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

import org.json.JSONArray;

public class LandingPageAdapters extends MasterAdapter{

	private Context context = null;
	/**
	 * Number of elements actually added; elements that fail getJSONObject are logged and skipped,
	 * keeping positions aligned with stored items.
	 */
	private int count = 0;
	
	public LandingPageAdapters(Context context, JSONArray list) {
		// The context must be an Activity, since getView casts it again to reach the layout
		// inflater.
		super((Activity)context, R.layout.landing_page_item);
		this.context = context;
		
		for(int i = 0; i < list.length(); i++){
			try{
				add(list.getJSONObject(i));
			    count++;
			} catch (Exception e) {
				Logging.setLog(Logging.LOGTYPE.error, "", "parsing item in LoadingPageAdapters.", e);
			}
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Child views kept in the row's tag so recycled rows skip lookups.
	 */
	public static class LandingPageHolderViewHolder {
		ImageView landingPageItemImage;
		TextView landingPageItemHeader;
		TextView landingPageItemBody;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LandingPageHolderViewHolder holder;
		if (convertView == null) {
			holder = new LandingPageHolderViewHolder();
	
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.landing_page_item, null);

			holder.landingPageItemImage = (ImageView) convertView
					.findViewById(R.id.landing_page_item_image);
			holder.landingPageItemHeader = (TextView) convertView
					.findViewById(R.id.landing_page_item_header);
			holder.landingPageItemBody = (TextView) convertView
					.findViewById(R.id.landing_page_item_body);
			
			convertView.setTag(holder);
		} else {
			holder = (LandingPageHolderViewHolder) convertView.getTag();
		}
	
		// A missing key is logged and leaves the rest of the row as the recycled view had it.
		try{
			holder.landingPageItemHeader.setText(getItem(position).getString(Global.API_GET_TITLE));
			holder.landingPageItemBody.setText(getItem(position).getString(Global.API_GET_DESCRIPTION));
			holder.landingPageItemHeader.setTag(getItem(position).getString(Global.API_GET_LINK));
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Get Landing Page Item.", e);
		}
	
		return convertView;
	}
}
