/*
 * Builds side menu rows from a list of maps, each holding a "title" and an "image" drawable id as
 * text. A row whose image id is zero or less is drawn as a section header. Any other row shows its
 * icon and title and is highlighted when the title matches the current channel. The current
 * channel comes from the saved preference unless setSelectedKanal holds a non-blank value. Row
 * views are recycled through a ViewHolder kept in the view's tag.
 */
package com.belneza.kompas.official.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.PreferenceUtil;
import com.belneza.kompas.official.components.Util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SimpleSideMenuAdapters extends BaseAdapter {

	private Context _context = null;
	/**
	 * Replaced by the list given to the constructor, which is stored as is, so getCount follows
	 * later changes to that list.
	 */
	private List<Map<String, String>> _sideMenuItems = new LinkedList<Map<String,String>>();
	private String _selectedKanal = "";
	
	class ViewHolder{
		public View listComplexSelectedView;
		public TextView listComplexTitle;
		public ImageView listComplexImage;
		public TextView listHeaderTitle;
		public View listComplexDivider;
		/**
		 * The header title's text size in pixels, read once when the row is inflated; item title
		 * sizes are set from it.
		 */
		public float listHeaderTitleTextSize;
	}
	
	public SimpleSideMenuAdapters(Context ctx, List<Map<String, String>> map){
		_context = ctx;
		_sideMenuItems = map;
	}
	
	/**
	 * A non-blank value overrides the saved channel in getView; it is lowercased there but not
	 * trimmed.
	 */
	public void setSelectedKanal(String kanal){
		_selectedKanal = kanal;
	}
	
	public String getSelectedKanal(){
		return _selectedKanal;
	}
	
	@Override
	public int getCount() {
		return _sideMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _sideMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The saved channel's enum name with underscores turned to spaces, replaced by the
		// lowercased selected channel when one is set.
		String currentKanal = PreferenceUtil.loadLastKanal(_context).name().replace("_", " ");
		if(!getSelectedKanal().trim().equals("")){
			currentKanal = getSelectedKanal().toLowerCase();
		}
		
		// Items must be HashMap instances and "image" must parse as an integer, or these lines
		// throw.
		String title = ((HashMap<String, Object>) getItem(position)).get("title").toString();
		Integer imageValue = Integer.parseInt(((HashMap<String, Object>) getItem(position)).get("image").toString());
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((Activity) _context).getLayoutInflater().inflate(
					R.layout.list_item_complex, null);
			holder.listComplexSelectedView = convertView.findViewById(R.id.list_complex_selected_view);
			holder.listComplexImage = (ImageView) convertView.findViewById(R.id.list_complex_image);
			holder.listComplexTitle = (TextView) convertView.findViewById(R.id.list_complex_title);
			holder.listHeaderTitle = (TextView) convertView.findViewById(R.id.list_header_title);
			holder.listComplexDivider = convertView.findViewById(R.id.list_complex_divider);
			holder.listHeaderTitleTextSize = holder.listHeaderTitle.getTextSize();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// A zero or negative image id marks a header: only the bold header title shows, the
		// background is cleared and the row is neither selected nor focusable.
		if (imageValue <= 0) {
			holder.listComplexSelectedView.setVisibility(View.GONE);
			holder.listComplexImage.setVisibility(View.GONE);
			holder.listComplexTitle.setVisibility(View.GONE);
			holder.listComplexTitle.setText(title);
			convertView.setBackgroundDrawable(null);

			holder.listHeaderTitle.setVisibility(View.VISIBLE);
			holder.listHeaderTitle.setTypeface(FontUtil.getLucidaBold(_context));
			holder.listHeaderTitle.setText(title);
			
			convertView.setSelected(false);
			convertView.setFocusable(false);
		} else {
			holder.listComplexImage.setVisibility(ImageView.VISIBLE);
			holder.listComplexTitle.setVisibility(View.VISIBLE);
			convertView.setBackgroundDrawable(null);

			holder.listHeaderTitle.setVisibility(View.GONE);
			
			holder.listComplexTitle.setTypeface(FontUtil.getLucidaBold(_context));
			holder.listComplexTitle.setText(title);
			// imageValue is used directly as a drawable resource id.
			holder.listComplexImage.setImageDrawable(_context.getResources().getDrawable(imageValue));
			
			// The four news titles are compared trimmed and case-insensitively. When
			// SUB_MENU_STATUS is true they are drawn 5 px smaller than the header size, so a 40 px
			// header gives 35 px, converted to sp.
			if(	(title.trim().toLowerCase().equals(_context.getResources().getString(R.string.smi_news_national).trim().toLowerCase())) || 
				(title.trim().toLowerCase().equals(_context.getResources().getString(R.string.smi_news_regional).trim().toLowerCase())) ||
				(title.trim().toLowerCase().equals(_context.getResources().getString(R.string.smi_news_megapolitan).trim().toLowerCase())) ||
				(title.trim().toLowerCase().equals(_context.getResources().getString(R.string.smi_news_international).trim().toLowerCase()))){
	
				if(_context.getResources().getBoolean(R.bool.SUB_MENU_STATUS)){
					holder.listComplexTitle.setTextSize(Util.pixelsToSp(_context, holder.listHeaderTitleTextSize-5));
				}else{
					holder.listComplexTitle.setTextSize(Util.pixelsToSp(_context, holder.listHeaderTitleTextSize));
				}
			}else{
				holder.listComplexTitle.setTextSize(Util.pixelsToSp(_context, holder.listHeaderTitleTextSize));
			}
			
			// The background highlight and selection marker show only for the row whose trimmed,
			// lowercased title equals currentKanal.
			if (title.toLowerCase().trim().equals(currentKanal)) {
				convertView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.side_menu_touch_selected));
				holder.listComplexSelectedView.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.side_menu_touch));
				holder.listComplexSelectedView.setVisibility(View.GONE);
			}
			
			convertView.setSelected(true);
		}
		
		// The divider is hidden on positions 0 to 5 and shown from position 6 on.
		if(position <= 5){
			holder.listComplexDivider.setVisibility(View.GONE);
		}else{
			holder.listComplexDivider.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
