/*
 * Joins several child adapters into one list, giving each one a header row followed by its items.
 * Sections keep insertion order, and headers holds the titles in the same order, so a section's
 * place in the map is its header's index. getItem, getItemViewType and getView each walk the
 * sections, subtracting every section's size (its item count plus one header) from the position
 * until it falls inside one. View types are offset per section so that no two children share a
 * type id.
 */
package com.belneza.kompas.official.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.PreferenceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

	/**
	 * Insertion-ordered, so sections show in the order addSection was called.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headers;
	private Context context;
	public final static int TYPE_SECTION_HEADER = 0;

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.list_header);
		this.context = context;
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	/**
	 * Example: sections A with 2 items and B with 3 items take row 0 as header A, rows 1 to 2 as
	 * A's items, row 3 as header B and rows 4 to 6 as B's items. Position 5 passes A (size 3) and
	 * becomes 2, then returns B.getItem(1). A header row returns the section name, and a position
	 * past the end returns null.
	 */
	@Override
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is reserved for headers, so the total is one plus every child's type count.
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	private class ListItemComplex {
		public TextView listComplexTitle;
		public ImageView listComplexImage;
	}

	@Override
	public int getItemViewType(int position) {
		// Child types start at 1, and each later section starts after the previous section's
		// count: if A has 1 type and B has 2, A's rows are type 1 and B's are 2 or 3.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@SuppressLint("CutPasteId") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0){
				View v = headers.getView(sectionnum, convertView, parent);
				TextView listHeaderTitle = (TextView) v.findViewById(R.id.list_header_title);
				listHeaderTitle.setTypeface(FontUtil.getLucidaBold(context));
				// The header whose text matches the channel header string is hidden; every header
				// view gets zero-height layout params.
				if(listHeaderTitle.getText().equals(context.getString(R.string.smi_header_kanal))){
					v.setVisibility(View.GONE);
				}else{
					v.setVisibility(View.VISIBLE);
				}
				
				v.setLayoutParams(new AbsListView.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT, 0));
				
				return v;
			}
			if (position < size){
				// When a row view is reused, its background is chosen before the child adapter
				// fills it. It is highlighted if the item's lowercased "title" matches the saved
				// channel name with underscores turned to spaces, so the child's items must be
				// maps with a "title" key.
				if(convertView != null){
					String currentKanal = PreferenceUtil.loadLastKanal(context).name().replace("_", " ");
					if(((Map<String, Object>) adapter.getItem(position-1)).get("title").toString().toLowerCase().equals(currentKanal)){
						convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.side_menu_touch_selected));
					}else{
						convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.side_menu_touch));
					}
				}
				View v = adapter.getView(position - 1, convertView, parent);
				TextView buffer = (TextView)v.findViewById(R.id.list_header_title);
				// Fonts are applied only to whichever of the two title views the child's row
				// contains.
				if(buffer != null)
					buffer.setTypeface(FontUtil.getLucidaBold(context));
				buffer = (TextView) v.findViewById(R.id.list_complex_title);
				if(buffer != null)
					buffer.setTypeface(FontUtil.getLucidaReguler(context));
				return v;
			}

			position -= size;
			sectionnum++;
			
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just the flat position.
		return position;
	}
}
