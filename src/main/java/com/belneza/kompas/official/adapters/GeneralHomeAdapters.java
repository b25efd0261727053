/*
 * Shows a list of JSON items, each with a title and a description, using the landing page row
 * layout with a bold header font and a regular body font. The constructor adds each array element
 * to the inherited item store and counts the adds that succeed. getView fills a recycled row from
 * the item at the same position and stores the item's link as the header's tag.
 */
package com.belneza.kompas.official.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

import org.json.JSONArray;

public class GeneralHomeAdapters extends MasterAdapter{

	private Context context = null;
	/**
	 * Counts only the elements that were added; one that is not a JSON object is logged and
	 * skipped, so positions stay aligned with stored items.
	 */
	private int count = 0;
	
	public GeneralHomeAdapters(Context context, JSONArray list) {
		// The context must be an Activity, since getView casts it again to inflate rows.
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

	public static class ViewHolder {
		ImageView landingPageItemImage;
		TextView landingPageItemHeader;
		TextView landingPageItemBody;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
	
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.landing_page_item, null);

			holder.landingPageItemImage = (ImageView) convertView
					.findViewById(R.id.landing_page_item_image);
			holder.landingPageItemHeader = (TextView) convertView
					.findViewById(R.id.landing_page_item_header);
			holder.landingPageItemHeader.setTypeface(FontUtil.getLucidaBold(context));
			holder.landingPageItemBody = (TextView) convertView
					.findViewById(R.id.landing_page_item_body);
			holder.landingPageItemBody.setTypeface(FontUtil.getLucidaReguler(context));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// Any of the three keys missing is logged and stops filling; the image view is looked up
		// but never set here.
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
