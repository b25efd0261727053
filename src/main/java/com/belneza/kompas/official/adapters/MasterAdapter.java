/*
 * Turns a JSON array of news items into list rows for one channel (a KANAL_LIST value), mixing
 * advertising rows in among the articles and picking a row layout for each channel. addData walks
 * the incoming items and adds each one to the underlying ArrayAdapter, and most of them to _data
 * as well. It inserts ad rows on a schedule, and count tracks the rows added; getCount reports
 * that counter. getView dispatches on the channel and the sublist flag to one of five binders.
 * Each binder reuses a static view holder kept in the recycled view's tag, and most binders branch
 * on the ad flag to show either article content or a publisher ad view. The static helpers build
 * detail and related-news URLs from an item guid and a channel.
 */
package com.belneza.kompas.official.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.components.FontUtil;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;
import com.belneza.kompas.official.configs.Logging;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every constructor casts the context to Activity, and the binders cast it again to get a
 * LayoutInflater, so the adapter only works with an Activity context; any other context fails with
 * a ClassCastException at construction.
 */
public class MasterAdapter extends ArrayAdapter<JSONObject>
{

	/**
	 * Kept so the binders can inflate layouts, load fonts and read Settings.Secure through the
	 * Activity's content resolver.
	 */
	private Context context = null;
	
	/**
	 * Counts the rows passed to add(), ad rows included, and getCount returns it. setNewData
	 * resets it to zero, and the ad schedule in addData is computed from it.
	 */
	private int count = 0;
	
	/**
	 * Holds article rows in the order they were added. Ad copies enter it only in the headlines
	 * first-item branch, so its length can be smaller than getCount().
	 */
	private JSONArray _data = new JSONArray();
	
	private KANAL_LIST _kanalList = KANAL_LIST.terbaru;
	
	/**
	 * Created on the first ad bind and then shared by every ad row, so whatever is added to this
	 * builder stays for all later requests.
	 */
	private PublisherAdRequest.Builder adRequest = null;
	
	private boolean _sublist = false;
	
	/**
	 * Creates an empty adapter: count stays 0, so the first addData call starts with an ad row.
	 */
	public MasterAdapter(Context context, int textViewResourceId)
	{
		super((Activity)context, textViewResourceId);
		this.context = context;
	}
	
	/**
	 * The channel is set before addData, because addData reads getKanalList() to choose where ads
	 * go.
	 */
	public MasterAdapter(Context context, JSONArray data, KANAL_LIST kanalList)
	{
		super((Activity)context, R.layout.landing_page_item);
		this.context = context;
		this.setKanalList(kanalList);
		this.addData(data);
		
	}
	
	/**
	 * Both the channel and the sublist flag must be set before addData, because the headlines ad
	 * spacing depends on isSublist().
	 */
	public MasterAdapter(Context context, JSONArray data, KANAL_LIST kanalList, boolean sublist)
	{
		super((Activity)context, R.layout.landing_page_item);
		this.context = context;
		this.setKanalList(kanalList);
		this.setSublist(sublist);
		this.addData(data);
		
	}
	
	/**
	 * Returns the live array, not a copy, so callers that change it change the adapter's record as
	 * well.
	 */
	public JSONArray getData()
	{
		return this._data;
	}
	
	public void setKanalList(KANAL_LIST value)
	{
		this._kanalList = value;
	}
	
	public KANAL_LIST getKanalList()
	{
		return this._kanalList;
	}
	
	/**
	 * Besides the ad spacing in addData, this flag chooses the row layout for topik_pilihan and
	 * switches getDetailUrl to the sublist URL template.
	 */
	public void setSublist(boolean value)
	{
		this._sublist = value;
	}
	
	public boolean isSublist()
	{
		return this._sublist;
	}
	
	// Ad slots are copies of an item marked with API_ADS_ITEM_JSON_TAG
	public synchronized void addData(JSONArray data)
	{
		
		for(int i=0;i<data.length();i++)
		{
			try
			{
				// The modulo test only fires if count lands exactly on a multiple of 21. The
				// headlines branch below adds 2 at once, so a jump from 20 to 22 moves the next ad
				// to count 42.
				if(count % 21 == 0)
				{
					// The copy is made before the first-item flag is put on the item, so the ad
					// row does not carry that flag.
					JSONObject adsJObj = new JSONObject(data.getJSONObject(i).toString());
					adsJObj.put(Global.API_ADS_ITEM_JSON_TAG, 1);
					this.add(adsJObj);
					count++;
					
					// getJSONObject returns the object held inside the caller's array, so the
					// first-item flag is written into the caller's data too. generalPage and
					// videoPage read this flag to show the large image layout.
					JSONObject obj = data.getJSONObject(i);
					obj.put(Global.API_FIRST_ITEM_JSON_TAG, 1);
					this.add(obj);
					_data.put(obj);
					count++;
				}else
				{
					// For headlines, position 0 of every batch gets an ad before it, even when
					// count is not a multiple of 21. This branch is the only one that also stores
					// the ad copy in _data.
					if(getKanalList() == KANAL_LIST.headlines && i == 0)
					{
						JSONObject adsJObj = new JSONObject(data.getJSONObject(i).toString());
						adsJObj.put(Global.API_ADS_ITEM_JSON_TAG, 1);
						this.add(adsJObj);
						_data.put(adsJObj);
						count++;
						
						this.add(data.getJSONObject(i));
						_data.put(data.getJSONObject(i));
						count++;
					}else
					{
						if(count == 0)
						{
							JSONObject adsJObj = new JSONObject(data.getJSONObject(i).toString());
							adsJObj.put(Global.API_ADS_ITEM_JSON_TAG, 1);
							this.add(adsJObj);
							this.add(data.getJSONObject(i));
							_data.put(data.getJSONObject(i));
							count++;
						}
						else if(getKanalList() == KANAL_LIST.headlines && i % 5 == 0 && !isSublist())
						{
							if(i != 0 && !isSublist()) 
							{
								JSONObject adsJObj = new JSONObject(data.getJSONObject(i).toString());
								adsJObj.put(Global.API_ADS_ITEM_JSON_TAG, 1);
								this.add(adsJObj);
								this.add(data.getJSONObject(i));
								_data.put(data.getJSONObject(i));
								// Two rows were added, so count goes up by 2 to stay equal to the
								// number of add() calls.
								count += 2;
							}
						}else
						{
							this.add(data.getJSONObject(i));
							_data.put(data.getJSONObject(i));
							count++;
						}
					}
				}
			}catch (Exception e) 
			{
				Logging.setLog(Logging.LOGTYPE.error, "", "parsing item in LoadingPageAdapters.", e);
			}
		}
	}
	
	/**
	 * Clearing everything and zeroing count makes the new data start over with an ad row in front
	 * of its first item, just as on construction.
	 */
	public void setNewData(JSONArray data)
	{
		this.clear();
		_data = new JSONArray();
		this.count = 0;
		this.addData(data);
	}

	/**
	 * Reports the adapter's own counter, not the superclass's list size, so the list view sees
	 * exactly the rows addData counted.
	 */
	@Override
	public int getCount()
	{
		return count;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch(this.getKanalList())
		{
		case top_stories:
			convertView = generalPage(position, convertView, parent);
			break;
		case headlines:
			convertView = landingPage(position, convertView, parent);
			break;
		case foto:
			convertView = photoPage(position, convertView, parent);
			break;
		case video:
			convertView = videoPage(position, convertView, parent);
			break;
		case terbaru:
		case news:
		case nasional:
		case regional:
		case jakarta:
		case internasional:
		case bisnis:
		case super_ball:
		case sport:
		case seleb:
		case tekno:
		case otomotif:
		case pemilu_2014:
		case lifestyle:
		case kesehatan:
		case tribunners:
		case edukasi:
		case iptek:
		case terpopuler:
		case terkomentari:
			convertView = generalPage(position, convertView, parent);
			break;
		case topik_pilihan:
			// A topic list that is a sublist uses the general row. The topic list itself uses the
			// dedicated topic row.
			if(this.isSublist() == true)
			{
				convertView = generalPage(position, convertView, parent);
			}else
			{
				convertView = mainTopicPage(position, convertView, parent);
			}
			break;
		case topik_pilihan_sublist:
			convertView = generalPage(position, convertView, parent);
			break;
		}
		return convertView;
	}
	
	/**
	 * Binds a headlines row. Every visible part is reset first, because the view may come from a
	 * different row. A row is treated as an ad only when the ad flag key is present and not JSON
	 * null.
	 */
	private View landingPage(int position, View convertView, ViewGroup parent)
	{
		MasterAdapter.LandingPageHolderViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new MasterAdapter.LandingPageHolderViewHolder();
			LayoutInflater mInflater = ((Activity)this.context).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.landing_page_item, null);
			holder.landingPageContentView = (LinearLayout) convertView.findViewById(R.id.landing_page_content_view);
			holder.landingPageItemHeader = (TextView) convertView.findViewById(R.id.landing_page_item_header);
			holder.landingPageItemHeader.setTypeface(FontUtil.getLucidaBold(context));
			holder.landingPageItemImage = (ImageView) convertView.findViewById(R.id.landing_page_item_image);
			holder.landingPageItemBody = (TextView) convertView.findViewById(R.id.landing_page_item_body);
			holder.landingPageItemBody.setTypeface(FontUtil.getLucidaReguler(context));
			holder.landingPageContentWebview = (LinearLayout) convertView.findViewById(R.id.landing_page_content_webview);
			holder.headlineAdsWebview = (WebView) convertView.findViewById(R.id.headline_ads_webview);
			holder.generalPageAdview = (LinearLayout) convertView.findViewById(R.id.general_page_adview);
			holder.adView = (PublisherAdView) convertView.findViewById(R.id.ad_view);
			holder.adView2 = (PublisherAdView) convertView.findViewById(R.id.ad_view2);
			convertView.setTag(holder);
		}else
		{
			holder = (MasterAdapter.LandingPageHolderViewHolder)convertView.getTag();
		}
		
		try
		{
			// Resetting visibility and tags here keeps a recycled view from showing the state of
			// its previous row, for example an ad panel over an article.
			holder.landingPageContentView.setVisibility(View.GONE);
			holder.landingPageItemImage.setVisibility(View.GONE);
			holder.landingPageContentWebview.setVisibility(View.GONE);
			holder.landingPageItemImage.setTag(null);
			holder.generalPageAdview.setVisibility(View.GONE);
			
			if(this.getItem(position).isNull(Global.API_ADS_ITEM_JSON_TAG) == true)
			{
				holder.landingPageContentView.setVisibility(View.VISIBLE);
				
				String imgUrl = "";
				// Uses the photo URL, or falls back to the thumbnail when the photo key is
				// missing, null or empty.
				if(this.getItem(position).isNull(Global.API_GET_PHOTO) == true || this.getItem(position).getString(Global.API_GET_PHOTO).equals(""))
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_THUMB);
				}else
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_PHOTO);
				}
				
				// The URL is kept as the image view's tag only when it names a jpg, png or gif
				// file or the listed ad host. Otherwise the tag stays null from the reset above,
				// and the image view itself stays GONE in this binder.
				if(imgUrl.toLowerCase().contains(".jpg") || imgUrl.toLowerCase().contains(".png") || imgUrl.toLowerCase().contains(".gif") || imgUrl.toLowerCase().contains("ads4.newsads.example"))
				{
					holder.landingPageItemImage.setTag(imgUrl);
				}
				
				holder.landingPageItemHeader.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_TITLE)));
				holder.landingPageItemHeader.setTextAppearance(context, R.style.general_page_title_appearance_other);
				holder.landingPageItemBody.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_DESCRIPTION)));
				
				// The header's tag carries the detail URL for this item's guid, built from the
				// adapter's channel and sublist flag.
				holder.landingPageItemHeader.setTag(MasterAdapter.getDetailUrl(this.getKanalList(), this.getItem(position).getString(Global.API_GET_GUID), this.isSublist()));
			}else
			{
				holder.generalPageAdview.setVisibility(View.VISIBLE);
				holder.adView.setVisibility(View.GONE);
				holder.adView2.setVisibility(View.GONE);
				
				// The builder is created once and reused by every later ad row in this adapter.
				if (this.adRequest == null)
				{
					adRequest = new PublisherAdRequest.Builder();
				}
				
				// In debug mode the emulator and this device are registered as test devices. This
				// device's id is the upper-case MD5 of its ANDROID_ID. The builder is a field, so
				// these ids are added again on every ad bind.
				if(Global.DEBUG_MODE)
				{
					adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
					
					String android_id = Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID); 
					String deviceId = Util.md5(android_id).toUpperCase();
					
				    adRequest.addTestDevice(deviceId);
				    adRequest.addTestDevice("281536D5BBF393F02B1DAF5F6F2085D4");
				}
				
				// Ad rows in the first nine positions use the first ad view and all later ones use
				// the second. For example, an ad at position 0 uses adView and the next ad, near
				// position 21, uses adView2.
				if(position < 9)
				{
					holder.adView.setVisibility(View.VISIBLE);
					holder.adView.loadAd(adRequest.build());
				}else
				{
					holder.adView2.setVisibility(View.VISIBLE);
					holder.adView2.loadAd(adRequest.build());
				}
				
			}
		}catch(Exception e)
		{
			Logging.setLog(Logging.LOGTYPE.error, "", "Get Landing Page Item.", e);
		}catch(Throwable th)
		{
			Logging.setLog(Logging.LOGTYPE.error, "", "Get Landing Page Item (th)." + th.getMessage(), null);
		}
		
		return convertView;
	}
	
	/**
	 * Binds a row of the main topic list. It follows the same reset, then content-or-ad pattern as
	 * the other binders, except that the title is shown only when the item has an image URL.
	 */
	private View mainTopicPage(int position, View convertView, ViewGroup parent)
	{
		MasterAdapter.MainTopicPageHolderViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new MasterAdapter.MainTopicPageHolderViewHolder();
			LayoutInflater mInflater = ((Activity)this.context).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.main_topic_page_item, null);
			holder.mainTopicPageContentView = (LinearLayout) convertView.findViewById(R.id.main_topic_page_content_view);
			holder.mainTopicPageItemHeader = (TextView) convertView.findViewById(R.id.main_topic_page_item_header);
			holder.mainTopicPageItemImage = (ImageView) convertView.findViewById(R.id.main_topic_page_item_image);
			holder.mainTopicPageAdview = (LinearLayout) convertView.findViewById(R.id.main_topic_page_adview);
			holder.adView =(PublisherAdView) convertView.findViewById(R.id.ad_view);
			holder.adView2 = (PublisherAdView) convertView.findViewById(R.id.ad_view2);
			convertView.setTag(holder);
		}else
		{
			holder = (MasterAdapter.MainTopicPageHolderViewHolder)convertView.getTag();
		}
		
		try
		{
			//kosongkan
			holder.mainTopicPageContentView.setVisibility(View.GONE);
			holder.mainTopicPageItemHeader.setVisibility(View.GONE);
			holder.mainTopicPageContentView.setBackgroundDrawable(null);
			holder.mainTopicPageItemImage.setTag(null);
			holder.mainTopicPageItemImage.setVisibility(View.GONE);
			holder.mainTopicPageAdview.setVisibility(View.GONE);
			
			if(this.getItem(position).isNull(Global.API_ADS_ITEM_JSON_TAG) == true)
			{
				//cari adview yang akan digeser
				View adView = convertView.findViewById(9999999);
				if(adView != null && adView instanceof AdView)
				{
					ViewGroup vg = (ViewGroup)adView.getParent();
					vg.removeView(adView);
				}else
				{
					adView = convertView.findViewWithTag("9999999");
					if(adView != null && adView instanceof AdView)
					{
						ViewGroup vg = (ViewGroup)adView.getParent();
						vg.removeView(adView);
					}
				}
				
				holder.mainTopicPageContentView.setVisibility(View.VISIBLE);
				holder.mainTopicPageItemHeader.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_TITLE)));
				holder.mainTopicPageItemHeader.setTextAppearance(context, R.style.general_page_title_appearance_other);
				
				String imgUrl = "";
				if(this.getItem(position).isNull(Global.API_GET_PHOTO) == true || this.getItem(position).getString(Global.API_GET_PHOTO).equals(""))
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_THUMB);
				}else
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_PHOTO);
				}
				
				// The header becomes visible and takes the larger title style only when the image
				// URL ends in a known extension. Otherwise it stays GONE from the reset, although
				// its text and tag are still set.
				if(imgUrl.toLowerCase().contains(".jpg") || imgUrl.toLowerCase().contains(".png") || imgUrl.toLowerCase().contains(".gif") )
				{
					holder.mainTopicPageItemImage.setTag(imgUrl);
					holder.mainTopicPageItemHeader.setTextAppearance(context, R.style.general_page_title_appearance);
					holder.mainTopicPageItemHeader.setVisibility(View.VISIBLE);
				}
				
				holder.mainTopicPageItemHeader.setTag(MasterAdapter.getDetailUrl(this.getKanalList(), this.getItem(position).getString(Global.API_GET_GUID), this.isSublist()));
				holder.mainTopicPageItemHeader.setTypeface(FontUtil.getLucidaBold(context));
			}else
			{
				
				holder.mainTopicPageAdview.setVisibility(View.VISIBLE);
				holder.adView.setVisibility(View.GONE);
				holder.adView2.setVisibility(View.GONE);
				
				if (adRequest == null)
				{
					adRequest = new PublisherAdRequest.Builder();
				}
				
				if(Global.DEBUG_MODE)
				{
					adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
					
					String android_id = Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID); 
					String deviceId = Util.md5(android_id).toUpperCase();
					
				    adRequest.addTestDevice(deviceId);
				    adRequest.addTestDevice("281536D5BBF393F02B1DAF5F6F2085D4");
				}
				
				if(position < 9)
				{
					holder.adView.setVisibility(View.VISIBLE);
					holder.adView.loadAd(adRequest.build());
				}else
				{
					holder.adView2.setVisibility(View.VISIBLE);
					holder.adView2.loadAd(adRequest.build());
				}
			}
		}catch (Exception e) 
		{
			Logging.setLog(Logging.LOGTYPE.error, "", "Get General Page Item.", e);
		}
		
		// Marks the recycled view as needing a new layout pass, since the visibility of its
		// children may have changed during this bind.
		convertView.forceLayout();
		
		return convertView;		
	}
	
	/**
	 * Binds the default row used by most channels. A content row shows title and formatted publish
	 * time. If the item carries the first-item flag, it also shows a large image; if not, it shows
	 * a small thumbnail icon.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private View generalPage(int position, View convertView, ViewGroup parent)
	{
		MasterAdapter.GeneralPageHolderViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new MasterAdapter.GeneralPageHolderViewHolder();
			LayoutInflater mInflater = ((Activity)this.context).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.general_page_item, null);
			holder.generalPageItemMainView = (LinearLayout) convertView.findViewById(R.id.general_page_image_main_view);
			holder.generalPageTextView = (RelativeLayout) convertView.findViewById(R.id.general_page_text_view);
			holder.generalPageItemView = (LinearLayout) holder.generalPageTextView.findViewById(R.id.general_page_image_view);
			holder.generalPageItem = (ImageView) holder.generalPageTextView.findViewById(R.id.general_page_image);
			holder.generalPageSmallIconView = (LinearLayout) convertView.findViewById(R.id.general_page_small_icon_view);
			holder.generalPageSmallIcon = (ImageView) convertView.findViewById(R.id.general_page_small_icon);
			holder.generalPageTitle = (TextView) convertView.findViewById(R.id.general_page_title);
			holder.generalPageTime = (TextView) convertView.findViewById(R.id.general_page_time);
			holder.generalPageTime.setTypeface(FontUtil.getLucidaReguler(context));
			holder.generalPageWebView = (LinearLayout) convertView.findViewById(R.id.general_page_web_view);
			holder.adsWebview = (WebView) convertView.findViewById(R.id.ads_webview);
			holder.generalPageAdview = (LinearLayout) convertView.findViewById(R.id.general_page_adview);
			holder.adView = (PublisherAdView) convertView.findViewById(R.id.ad_view);
			holder.adView2 = (PublisherAdView) convertView.findViewById(R.id.ad_view2);
			convertView.setTag(holder);
		}else
		{
			holder = (MasterAdapter.GeneralPageHolderViewHolder)convertView.getTag();
		}
		
		try
		{
			//kosongkan
			holder.generalPageItemMainView.setVisibility(View.GONE);
			holder.generalPageItemView.setVisibility(View.GONE);
			holder.generalPageItemView.setBackgroundDrawable(null);
			holder.generalPageItem.setTag(null);
			holder.generalPageTextView.setVisibility(View.GONE);
			holder.generalPageItem.setVisibility(View.GONE);
			holder.generalPageSmallIcon.setTag(null);
			holder.generalPageSmallIcon.setVisibility(View.GONE);
			holder.generalPageSmallIconView.setVisibility(View.GONE);
			holder.generalPageWebView.setVisibility(View.GONE);
			holder.generalPageAdview.setVisibility(View.GONE);
			
			// An item counts as content here when it has no ad flag. Ad copies keep every article
			// field, so both branches can read the same keys.
			if(this.getItem(position).isNull(Global.API_ADS_ITEM_JSON_TAG) == true)
			{
				//cari adview yang akan digeser
				View adView = convertView.findViewById(9999999);
				if(adView != null && adView instanceof AdView)
				{
					ViewGroup vg = (ViewGroup)adView.getParent();
					vg.removeView(adView);
				}else
				{
					adView = convertView.findViewWithTag("9999999");
					if(adView != null && adView instanceof AdView)
					{
						ViewGroup vg = (ViewGroup)adView.getParent();
						vg.removeView(adView);
					}
				}
				
				holder.generalPageItemMainView.setVisibility(View.VISIBLE);
				holder.generalPageTitle.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_TITLE)));
				holder.generalPageTitle.setTextAppearance(context, R.style.general_page_title_appearance_other);
				// The time label shows the item's headline publish date, converted by
				// Util.convertDateTimeToFormattedTime.
				holder.generalPageTime.setText(Util.convertDateTimeToFormattedTime(this.getItem(position).getString(Global.API_GET_HEADLINE_PUBDATE)));
				holder.generalPageTextView.setVisibility(View.VISIBLE);
				
				String imgUrl = "";
				if(this.getItem(position).isNull(Global.API_GET_PHOTO) == true || this.getItem(position).getString(Global.API_GET_PHOTO).equals(""))
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_THUMB);
				}else
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_PHOTO);
				}
				
				if(imgUrl.toLowerCase().contains(".jpg") || imgUrl.toLowerCase().contains(".png") || imgUrl.toLowerCase().contains(".gif") )
				{
					// Only the item that follows an ad slot (flagged in addData) gets the large
					// image. For example, the row at adapter position 1 after a fresh load takes
					// this path.
					if(this.getItem(position).isNull(Global.API_FIRST_ITEM_JSON_TAG) == false)
					{
						holder.generalPageItem.setTag(imgUrl);
						holder.generalPageTitle.setTextAppearance(context, R.style.general_page_title_appearance);
						holder.generalPageItemView.setVisibility(View.VISIBLE);
					}else
					{
						// Small-icon rows always take the thumbnail key, even when the chosen
						// imgUrl came from the photo key. The extension check above was made on
						// imgUrl, not on this value.
						holder.generalPageSmallIcon.setTag(this.getItem(position).getString(Global.API_GET_THUMB));
						holder.generalPageSmallIconView.setVisibility(View.VISIBLE);
						// The border is applied to the large-image container, which stays GONE in
						// this branch.
						holder.generalPageItemView.setBackgroundResource(R.drawable.image_view_border);
					}
				}
				
				holder.generalPageTitle.setTag(MasterAdapter.getDetailUrl(this.getKanalList(), this.getItem(position).getString(Global.API_GET_GUID), this.isSublist()));
				holder.generalPageTitle.setTypeface(FontUtil.getLucidaBold(context));
			}else
			{
				// Ad rows hide all content and show only the ad panel. One of its two ad views is
				// chosen by position, as in landingPage.
				holder.generalPageAdview.setVisibility(View.VISIBLE);
				holder.adView.setVisibility(View.GONE);
				holder.adView2.setVisibility(View.GONE);
				
				if (adRequest == null)
				{
					adRequest = new PublisherAdRequest.Builder();
				}
				
				if(Global.DEBUG_MODE)
				{
					adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
					
					String android_id = Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID); 
					String deviceId = Util.md5(android_id).toUpperCase();
					
				    adRequest.addTestDevice(deviceId);
				    adRequest.addTestDevice("281536D5BBF393F02B1DAF5F6F2085D4");
				}
				
				if(position < 9)
				{
					holder.adView.setVisibility(View.VISIBLE);
					holder.adView.loadAd(adRequest.build());
				}else
				{
					holder.adView2.setVisibility(View.VISIBLE);
					holder.adView2.loadAd(adRequest.build());
				}
			}
		}catch (Exception e) 
		{
			Logging.setLog(Logging.LOGTYPE.error, "", "Get General Page Item.", e);
		}
		
		// Forces a new layout pass on the row after its child visibilities change, as in
		// mainTopicPage.
		convertView.forceLayout();
		
		return convertView;		
	}
	
	
	/**
	 * Binds a video channel row. The first-item row shows a large image with the title written
	 * over it, and other rows show a title and a small icon; all content rows show a publish time.
	 */
	private View videoPage(int position, View convertView, ViewGroup parent)
	{
		MasterAdapter.VideoPageHolderViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new MasterAdapter.VideoPageHolderViewHolder();
			LayoutInflater mInflater = ((Activity)this.context).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.general_video_page_item, null);
			holder.generalPageVideoImageView = (LinearLayout) convertView.findViewById(R.id.general_page_video_image_view);
			holder.generalPageVideoText = (TextView) convertView.findViewById(R.id.general_page_video_text);
			holder.generalPageVideoImage = (ImageView) convertView.findViewById(R.id.general_page_video_image);
			holder.generalPageVideoSmallIconView = (LinearLayout) convertView.findViewById(R.id.general_page_video_small_icon_view);
			holder.generalPageVideoSmallIcon = (ImageView) convertView.findViewById(R.id.general_page_video_small_icon);
			holder.generalPageVideoTitle = (TextView) convertView.findViewById(R.id.general_page_video_title);
			holder.generalPageVideoTime = (TextView) convertView.findViewById(R.id.general_page_video_time);
			holder.generalPageAdview = (LinearLayout) convertView.findViewById(R.id.general_page_adview);
			holder.adView = (PublisherAdView) convertView.findViewById(R.id.ad_view);
			holder.adView2 = (PublisherAdView) convertView.findViewById(R.id.ad_view2);
			convertView.setTag(holder);
		}else
		{
			holder = (MasterAdapter.VideoPageHolderViewHolder)convertView.getTag();
		}
		
		try
		{
			//kosongkan
			holder.generalPageVideoImageView.setVisibility(View.GONE);
			holder.generalPageVideoText.setVisibility(View.GONE);
			holder.generalPageVideoTitle.setVisibility(View.GONE);
			holder.generalPageVideoTime.setVisibility(View.GONE);
			holder.generalPageVideoImage.setTag(null);
			holder.generalPageVideoSmallIconView.setVisibility(View.GONE);
			holder.generalPageVideoSmallIcon.setTag(null);
			holder.generalPageVideoSmallIcon.setVisibility(View.GONE);
			holder.generalPageAdview.setVisibility(View.GONE);
			
			// The time is set before the ad check, so ad rows must also carry the pubdate key.
			// They do, because they are copies of articles. A missing key throws here and skips
			// the rest of the bind.
			holder.generalPageVideoTime.setText(Util.convertDateTimeToFormattedTime(this.getItem(position).getString(Global.API_GET_HEADLINE_PUBDATE)));
			
			if(this.getItem(position).isNull(Global.API_ADS_ITEM_JSON_TAG) == true)
			{
				holder.generalPageVideoTime.setVisibility(View.VISIBLE);
				
				String imgUrl = "";
				if(this.getItem(position).isNull(Global.API_GET_PHOTO) == true || this.getItem(position).getString(Global.API_GET_PHOTO).equals(""))
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_THUMB);
				}else
				{
					imgUrl = this.getItem(position).getString(Global.API_GET_PHOTO);
				}
				
				// With no jpg, png or gif URL, neither title view is made visible, so the row
				// shows only its time.
				if(imgUrl.toLowerCase().contains(".jpg") || imgUrl.toLowerCase().contains(".png") || imgUrl.toLowerCase().contains(".gif"))
				{
				
					if(this.getItem(position).isNull(Global.API_FIRST_ITEM_JSON_TAG) == false)
					{
						holder.generalPageVideoImage.setTag(imgUrl);
						holder.generalPageVideoImageView.setVisibility(View.VISIBLE);
						holder.generalPageVideoText.setVisibility(View.VISIBLE);
						holder.generalPageVideoText.setTypeface(FontUtil.getLucidaBold(context));
						holder.generalPageVideoText.setTextAppearance(context, R.style.general_page_title_appearance);
						holder.generalPageVideoText.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_TITLE)));
					}else
					{
						
						holder.generalPageVideoTitle.setVisibility(View.VISIBLE);
						holder.generalPageVideoTitle.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_TITLE)));
						holder.generalPageVideoTitle.setTextAppearance(context, R.style.general_page_title_appearance_other);
						holder.generalPageVideoSmallIcon.setTag(this.getItem(position).getString(Global.API_GET_THUMB));
						holder.generalPageVideoSmallIconView.setVisibility(View.VISIBLE);
						holder.generalPageVideoTitle.setTypeface(FontUtil.getLucidaBold(context));
					}
				}
				
				// The title's tag is set to the detail URL even when the title stays hidden.
				holder.generalPageVideoTitle.setTag(MasterAdapter.getDetailUrl(this.getKanalList(), this.getItem(position).getString(Global.API_GET_GUID), this.isSublist()));
			}else
			{
				holder.generalPageAdview.setVisibility(View.VISIBLE);
				holder.adView.setVisibility(View.GONE);
				holder.adView2.setVisibility(View.GONE);
				
				if (adRequest == null)
				{
					adRequest = new PublisherAdRequest.Builder();
				}
				
				if(Global.DEBUG_MODE)
				{
					adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
					
					String android_id = Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID); 
					String deviceId = Util.md5(android_id).toUpperCase();
					
				    adRequest.addTestDevice(deviceId);
				    adRequest.addTestDevice("281536D5BBF393F02B1DAF5F6F2085D4");
				}
				
				// As in the other binders, the first ad view serves positions below 9 and the
				// second serves the rest.
				if(position < 9)
				{
					holder.adView.setVisibility(View.VISIBLE);
					holder.adView.loadAd(adRequest.build());
				}else
				{
					holder.adView2.setVisibility(View.VISIBLE);
					holder.adView2.loadAd(adRequest.build());
				}
			}
		}catch (Exception e) 
		{
			Logging.setLog(Logging.LOGTYPE.error, "", "Get Video Page Item.", e);
		}
		
		return convertView;		
	}
	
	
	/**
	 * Binds a photo channel row with the headlines layout but its own, smaller holder. It sets
	 * header text, body text and the detail URL tag, with no ad branch and no visibility reset. Ad
	 * copies are therefore shown as ordinary articles.
	 */
	private View photoPage(int position, View convertView, ViewGroup parent)
	{
		MasterAdapter.PhotoPageHolderViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new MasterAdapter.PhotoPageHolderViewHolder();
			LayoutInflater mInflater = ((Activity)this.context).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.landing_page_item, null);
			holder.landingPageItemImage = (ImageView) convertView.findViewById(R.id.landing_page_item_image);
			holder.landingPageItemHeader = (TextView) convertView.findViewById(R.id.landing_page_item_header);
			holder.landingPageItemBody = (TextView) convertView.findViewById(R.id.landing_page_item_body);
			convertView.setTag(holder);
		}else
		{
			holder = (MasterAdapter.PhotoPageHolderViewHolder)convertView.getTag();
		}
		
		try
		{
			holder.landingPageItemHeader.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_TITLE)));
			holder.landingPageItemBody.setText(Html.fromHtml(this.getItem(position).getString(Global.API_GET_DESCRIPTION)));
			
			holder.landingPageItemHeader.setTag(MasterAdapter.getDetailUrl(this.getKanalList(), this.getItem(position).getString(Global.API_GET_GUID), this.isSublist()));
		}catch (Exception e) 
		{
			Logging.setLog(Logging.LOGTYPE.error, "", "Get Photo Page Item.", e);
		}
		
		return convertView;		
	}
	
	/**
	 * Fills a URL template with the item's guid. Sublists use the topic sublist template and leave
	 * the channel out. Other lists use the read template with the channel segment. For example,
	 * jakarta maps to "megapolitan", which replaces {kanal}. A null guid makes String.replace
	 * throw a NullPointerException.
	 */
	public static String getDetailUrl(KANAL_LIST kanalList, String guid, boolean sublist)
	{
		String selectedKanal = getSelectedKanalString(kanalList);
		
		String url = "";
		
		if(sublist == true)
		{
			url = Global.API_GET_MAIN_TOPIC_SUBLIST.replace("{guid}", guid);
		}else
		{
			url = Global.API_GET_READ.replace("{guid}", guid).replace("{kanal}", selectedKanal);
		}
		
		return url;
	}
	
	/**
	 * Same as the overload above, but the channel segment is passed in directly instead of being
	 * mapped from the enum.
	 */
	public static String getDetailUrl(String selectedKanal, String guid, boolean sublist)
	{
		String url = "";
		
		if(sublist == true)
		{
			url = Global.API_GET_MAIN_TOPIC_SUBLIST.replace("{guid}", guid);
		}else
		{
			url = Global.API_GET_READ.replace("{guid}", guid);
			url = url.replace("{kanal}", selectedKanal);
		}
		
		return url;
	}
	
	/**
	 * When the guid is null, the related-news template is returned with its placeholders unfilled.
	 * Otherwise both {guid} and {kanal} are replaced.
	 */
	public static String getDetailRelatedNewsUrl(KANAL_LIST kanalList, String guid)
	{
		String url = Global.API_GET_RELATED_NEWS;
		String selectedKanal = getSelectedKanalString(kanalList);
		if(guid != null)
		{
			url = url.replace("{guid}", guid);
			url = url.replace("{kanal}", selectedKanal);
		}
		
		return url;
	}
	
	/**
	 * Maps a channel to the path segment used in the URL templates. Several channels, headlines
	 * and the popular lists among them, map to "home". A value with no case here, such as
	 * topik_pilihan_sublist, gives an empty string.
	 */
	public static String getSelectedKanalString(KANAL_LIST kanalList)
	{
		String selectedKanal = "";
		switch(kanalList)
		{
		case top_stories:
			selectedKanal = "home";
			break;
		case headlines:
			selectedKanal = "home";
			break;
		case terbaru:
			selectedKanal = "home";
			break;
		case foto:
			selectedKanal = "foto";
			break;
		case video:
			selectedKanal = "vod";
			break;
		case news:
			selectedKanal = "news";
			break;
		case nasional:
			selectedKanal = "nasional";
			break;
		case regional:
			selectedKanal = "regional";
			break;
		case jakarta:
			selectedKanal = "megapolitan";
			break;
		case internasional:
			selectedKanal = "internasional";
			break;
		case bisnis:
			selectedKanal = "bisnis";
			break;
		case super_ball:
			selectedKanal = "bola";
			break;
		case sport:
			selectedKanal = "olahraga";
			break;
		case seleb:
			selectedKanal = "entertainment";
			break;
		case tekno:
			selectedKanal = "tekno";
			break;
		case otomotif:
			selectedKanal = "otomotif";
			break;
		case pemilu_2014:
			selectedKanal = "female";
			break;
		case lifestyle:
			selectedKanal = "travel";
			break;
		case kesehatan:
			selectedKanal = "health";
			break;
		case tribunners:
			selectedKanal = "properti";
			break;
		case edukasi:
			selectedKanal = "edukasi";
			break;
		case iptek:
			selectedKanal = "sains";
			break;
		case terpopuler:
		case terkomentari:
			selectedKanal = "home";
			break;
		case topik_pilihan:
			selectedKanal = "home";
			break;
		}
		return selectedKanal;
	}
	
	/**
	 * Caches the views of the headlines layout that landingPage looked up. It is stored as the
	 * row's tag so that recycled rows skip findViewById.
	 */
	public static class LandingPageHolderViewHolder
	{
		LinearLayout landingPageContentView;
	    TextView landingPageItemHeader;
	    ImageView landingPageItemImage;
	    TextView landingPageItemBody;
	    LinearLayout landingPageContentWebview;
	    WebView headlineAdsWebview;
	    LinearLayout generalPageAdview;
	    PublisherAdView adView;
	    PublisherAdView adView2;
	}
	
	/**
	 * Caches the topic row's views for mainTopicPage. The tag of a recycled topic row is cast to
	 * this type.
	 */
	public static class MainTopicPageHolderViewHolder
	{
		LinearLayout mainTopicPageContentView;
	    TextView mainTopicPageItemHeader;
	    ImageView mainTopicPageItemImage;
	    LinearLayout mainTopicPageAdview;
	    PublisherAdView adView;
	    PublisherAdView adView2;
	}
	
	/**
	 * Caches the views of general_page_item for generalPage. The image container and image are
	 * looked up inside the text view's layout, not from the row root.
	 */
	public static class GeneralPageHolderViewHolder
	{
		LinearLayout generalPageItemMainView;
		RelativeLayout generalPageTextView;
	    LinearLayout generalPageItemView;
	    ImageView generalPageItem;
	    LinearLayout generalPageSmallIconView;
	    ImageView generalPageSmallIcon;
	    TextView generalPageTitle;
	    TextView generalPageTime;
	    LinearLayout generalPageWebView;
	    WebView adsWebview;
	    LinearLayout generalPageAdview;
	    PublisherAdView adView;
	    PublisherAdView adView2;
	}
	
	/**
	 * Caches the views of the video row for videoPage, including both ad views chosen by position.
	 */
	public static class VideoPageHolderViewHolder
	{
	    LinearLayout generalPageVideoImageView;
	    TextView generalPageVideoText;
	    ImageView generalPageVideoImage;
	    LinearLayout generalPageVideoSmallIconView;
	    ImageView generalPageVideoSmallIcon;
	    TextView generalPageVideoTitle;
	    TextView generalPageVideoTime;
	    LinearLayout generalPageAdview;
	    PublisherAdView adView;
	    PublisherAdView adView2;
	}
	
	/**
	 * Holds only the image, header and body of the headlines layout, because photoPage binds just
	 * text and a URL tag.
	 */
	public static class PhotoPageHolderViewHolder
	{
	  ImageView landingPageItemImage;
	  TextView landingPageItemHeader;
	  TextView landingPageItemBody;
	}
}
