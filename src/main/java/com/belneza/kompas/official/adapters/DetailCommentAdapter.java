/*
 * Turns a list of comment JSON objects, each with optional nested replies, into a flat list of
 * rows where every comment is followed by its replies. addData stores each comment once in the
 * underlying ArrayAdapter, but it appends one key per row to subReply and bumps counter for each
 * row, so getCount reports rows rather than stored items. getView reads the key for a row to find
 * the owning comment and, for a reply, the reply index. It then fills a recycled row view and
 * indents replies. clearCounter empties the row keys and the count without touching stored items.
 */
package com.belneza.kompas.official.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.TimeUtils;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailCommentAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Kept for inflating rows; getView casts it to Activity to reach the layout inflater.
	 */
	private Context context = null;
	/**
	 * Number of rows, comments plus replies; getCount returns this instead of the stored item
	 * count.
	 */
	private int counter = 0;
	/**
	 * Holds one key per row, in row order. A comment row gets "N" and a reply row gets "N-j",
	 * where N is the comment's index among the stored items and j is the reply's index. Example:
	 * a comment with two replies, then a comment with none, gives "0", "0-0", "0-1", "1".
	 */
	private ArrayList<String> subReply = new ArrayList<String>();
	
	/**
	 * Click handler given to each row's reply label; it only logs when the clicked view is that
	 * label.
	 */
	View.OnClickListener onClickRespondComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.respond_comment_text) {
				Log.v("DetalCommentAdapter", "respond comment click");
			}
		}
	};

	/**
	 * The cast in the super call throws ClassCastException unless the context is an Activity. The
	 * initial array goes through addData so the row keys get built.
	 */
	public DetailCommentAdapter(Context context, JSONArray objects, int layout) {
		super((Activity) context, layout);
		this.context = context;
		addData(objects);
	}

	public DetailCommentAdapter(Context context, int layout) {
		super((Activity) context, layout);
		this.context = context;
	}
	
	/**
	 * Resets the row count and the subReply keys. Stored items stay.
	 */
	public void clearCounter(){
		counter = 0;
		subReply.clear();
	}

	/**
	 * Each call appends rows; keys use the stored-item index, so they keep pointing at the right
	 * object across calls.
	 */
	public synchronized void addData(JSONArray datas) {			
		Logging.setLog(Logging.LOGTYPE.error, "", "Logging: "+datas.toString(), null);
		// If an element is not an object, getJSONObject throws before add, so no row or key is
		// made for it and the loop moves on after logging.
		for(int i = 0; i < datas.length(); i++){
			JSONObject obj = null;
			try{
				obj = datas.getJSONObject(i);
				add(obj);				
				counter++;
				// super.getCount() is the ArrayAdapter's stored-item count, not the overridden row
				// count, so minus one is the index of the object just added; the third stored
				// comment gets "2".
				subReply.add(""+(super.getCount() - 1));
				Logging.setLog(Logging.LOGTYPE.error, "", "Logging: "+i+", "+counter, null);
				// Replies are read only when "reply" and its "item" are both present and non-null;
				// otherwise the comment gets a single row.
				if(!obj.isNull("reply") && !obj.getJSONObject("reply").isNull("item")){
					try{
						JSONArray items = obj.getJSONObject("reply").getJSONArray("item");
						// One row and one key per reply; reply objects are not stored themselves,
						// and getView reads them back from the parent comment.
						for(int j = 0; j < items.length(); j++){
							counter++;
							subReply.add((super.getCount() - 1) +"-"+j);
							Logging.setLog(Logging.LOGTYPE.error, "", "Logging: "+i+"-"+j+", "+counter, null);
						}
					} catch (Exception e) {
						// a single reply comes as an object instead of an array
						try{
							obj.getJSONObject("reply").getJSONObject("item");
							counter++;
							subReply.add((super.getCount() - 1) +"-"+0);
							Logging.setLog(Logging.LOGTYPE.error, "", "Logging: "+i+"-"+0+", "+counter, null);
						} catch (Exception ex){
						}
					}
				}
			} catch (Exception e) {
				Logging.setLog(Logging.LOGTYPE.error, "", "add data", e);
			} catch (Throwable e) {
				System.gc();
				Logging.setLog(Logging.LOGTYPE.error, "", "add data: "+e.getMessage(), null);
			}
		}
	}

	@Override
	public int getCount() {
		return counter;
	}

	/**
	 * Caches a row's child views in its tag so a recycled view skips findViewById.
	 */
	public static class ViewHolder {
		LinearLayout commentMainView;
		TextView commentUsername;
		TextView commentTimestamp;
		View commentPadding;
		ImageView commentUserImage;
		TextView commentText;
		TextView respondCommentText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.detail_comment_item, null);

			holder.commentMainView = (LinearLayout) convertView
					.findViewById(R.id.comment_main_view);

			holder.commentUsername = (TextView) convertView
					.findViewById(R.id.comment_username);
			holder.commentUsername.setTypeface(FontUtil.getLucidaBold(context));
			holder.commentTimestamp = (TextView) convertView
					.findViewById(R.id.comment_timestamp);
			holder.commentTimestamp.setTypeface(FontUtil.getLucidaReguler(context));
			holder.commentPadding = convertView.findViewById(R.id.comment_padding);
			holder.commentUserImage = (ImageView) convertView
					.findViewById(R.id.comment_user_image);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.comment_text);
			holder.commentText.setTypeface(FontUtil.getLucidaReguler(context));
			holder.respondCommentText = (TextView) convertView
					.findViewById(R.id.respond_comment_text);
			// Hidden on every inflated row; nothing in this adapter makes it visible again.
			holder.respondCommentText.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			String userName = "";
			String commentTimestamp = "";
			String profile_picture = "";
			String comment = "";
			String p = subReply.get(position);
			String[] ps = p.split("-");
			// The item index is the number before the dash in the key, not the row position.
			int _pos = Integer.parseInt(ps[0]);
			int replyLevel = 0;
			Logging.setLog(Logging.LOGTYPE.error, "", "Logginpos: "+position+", "+subReply.get(position), null);
			if(subReply.get(position).contains("-")){ //reply
				replyLevel = 1;
				// A reply array is read at index ps[1]; when "item" is a single object,
				// optJSONArray gives null and the object is read directly, since its key always
				// ends in "-0".
				if(getItem(_pos).getJSONObject("reply").optJSONArray("item") == null){ //single reply
					userName = getItem(_pos).getJSONObject("reply").getJSONObject("item").getString("user_name").trim();
					commentTimestamp = TimeUtils.showLongDateString(getItem(_pos).getJSONObject("reply").getJSONObject("item").getString("pubDate"));
					profile_picture = getItem(_pos).getJSONObject("reply").getJSONObject("item").getString("profile_picture");
					// "<br />" markers in the text become line breaks.
					comment = getItem(_pos).getJSONObject("reply").getJSONObject("item").getString("comment").trim().replace("<br />","\n");
				}else{
					userName = getItem(_pos).getJSONObject("reply").getJSONArray("item").getJSONObject(Integer.parseInt(ps[1])).getString("user_name").trim();
					commentTimestamp = TimeUtils.showLongDateString(getItem(_pos).getJSONObject("reply").getJSONArray("item").getJSONObject(Integer.parseInt(ps[1])).getString("pubDate"));
					profile_picture = getItem(_pos).getJSONObject("reply").getJSONArray("item").getJSONObject(Integer.parseInt(ps[1])).getString("profile_picture");
					comment = getItem(_pos).getJSONObject("reply").getJSONArray("item").getJSONObject(Integer.parseInt(ps[1])).getString("comment").trim().replace("<br />","\n");
				}
			}else{ // comment
				userName = getItem(_pos).getString("user_name").trim();
				commentTimestamp = TimeUtils.showLongDateString(getItem(_pos).getString("pubDate"));
				profile_picture = getItem(_pos).getString("profile_picture");
				comment = getItem(_pos).getString("comment").trim().replace("<br />","\n");
			}
			
			holder.commentUsername.setText(userName);
			holder.commentTimestamp.setText(commentTimestamp);
			// Left padding is 5 px plus the converted COMMENT_PADDING times the reply level: a
			// comment stays at 5 px, and if the padding converts to 20 px, a reply sits at 25 px.
			holder.commentMainView.setPadding(
					(5 + (((int) Util.convertDpToPixel(Global.COMMENT_PADDING, context)) * replyLevel)), 0,
					0, 0);

			// The picture URL is only stored as the image view's tag; no image is loaded here.
			holder.commentUserImage.setTag(profile_picture);
			holder.commentText.setText(comment);

			holder.respondCommentText.setOnClickListener(onClickRespondComment);
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "get comment data", e);
		} catch (Throwable e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "get comment data: "+e.getMessage(), null);
		}

		return convertView;
	}
}
