/*
 * Shows a pull-to-refresh list of articles for one sub-topic, chosen by the guid in the launching
 * intent. onCreate sets up MasterModel in sublist mode for the topik_pilihan channel and fires the
 * first request. Pull-to-refresh asks for fresh data, and scrolling to the end asks for the next
 * page. Every result comes back through onResponse, which parses the items and then either builds
 * the adapter pair or replaces or appends data in the existing one. Tapping an item opens the
 * detail pager with the loaded list. The static iShowKanal lets other screens switch channels
 * through loadKanal.
 */
package com.belneza.kompas.official;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.adapters.SimpleSideMenuAdapters;
import com.belneza.kompas.official.analytics.FlurryUtil;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.commonsware.cwac.ThumbnailAdapter;
import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.belneza.kompas.official.elements.AdsLauncher;
import com.belneza.kompas.official.interfaces.IShowKanal;
import com.belneza.kompas.official.interfaces.ModelResponseInterface;
import com.belneza.kompas.official.models.MasterModel;
import com.belneza.kompas.official.models.VersionCheckClass;
import com.belneza.kompas.official.receivers.ReminderBroadcastReceiver;
import com.belneza.kompas.official.views.MasterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainTopicActivity extends MasterActivity implements
		ModelResponseInterface, AdapterView.OnItemClickListener,
		Task.TaskListener, IShowKanal {

	/**
	 * Static handle through which other code can call loadKanal on a live instance; it is set and
	 * cleared by the lifecycle methods below.
	 */
	public static IShowKanal iShowKanal = null;

	private PullToRefreshListView activityMainList = null;
	/**
	 * Channel that the model requests. selectedItem changes it only when the mapped channel
	 * differs from the current one.
	 */
	private Global.KANAL_LIST activeKanal = Global.KANAL_LIST.topik_pilihan;

	private MasterModel masterModel;

	/**
	 * Checked by the scroll listener before it asks for the next page; onResponse sets it back to
	 * false on every response.
	 */
	private boolean isFirstRun = false;

	/**
	 * ThumbnailAdapter shown in the list, which wraps the MasterAdapter. It is assigned when
	 * onResponse builds or finds the adapter, and onItemClick reads the full item list from it.
	 */
	private ThumbnailAdapter thumbnailAdapter = null;

	/**
	 * Items parsed from the most recent response that carried any, as one page; the adapter
	 * receives it as new or appended data.
	 */
	private JSONArray data = new JSONArray();
	
	/**
	 * These are filled only when the launching intent carries a "link" extra; guid is then handed
	 * to the model to select the sub-list.
	 */
	private String guid = "";
	private String link = "";
	private String kanal = "";
	private String list = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSideMenuAvailabily(false);
		setHeaderLeftButton(false);
		setHeaderRightButton(true);

		super.onCreate(savedInstanceState);

		AppDelegate.setContext(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("link")) {
			link = extras.getString("link");
			guid = extras.getString("guid");
			kanal = extras.getString("kanal");
			list = extras.getString("list");
		}
		
		// The left header button becomes a back button that closes this screen, even though the
		// header flag above turns the left button off.
		ImageButton headerLeftButton = (ImageButton) findViewById(R.id.header_left_button);
		if(headerLeftButton != null) {
			headerLeftButton.setVisibility(View.VISIBLE);
			headerLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.header_menu_back_button));
			headerLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		activityMainList = (PullToRefreshListView) findViewById(R.id.acitivy_main_list);
		ImageView pullToRefreshImageArrow = (ImageView) activityMainList.findViewById(R.id.pull_to_refresh_image);
		if(pullToRefreshImageArrow != null) {
			pullToRefreshImageArrow.setVisibility(View.INVISIBLE);
		}
		
		// The model is set up and its first request is sent before the list listeners are
		// attached; the answer arrives in onResponse with isNewRequest set.
		masterModel = new MasterModel(this, activeKanal);
		masterModel.setModelResponseInterface(this);
		masterModel.setSublist(true);
		masterModel.setGuid(guid);
		masterModel.newRequest();

		if (activityMainList != null) {
			ListView listView = activityMainList.getRefreshableView();
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.landing_page_list_divider)));
			listView.setDividerHeight(2);
			
			listView.setOnItemClickListener(this);
			listView.setBackgroundColor(Color.WHITE);
			
			// A pull on the list reissues a new request, and its response replaces the adapter
			// data instead of appending to it.
			activityMainList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (masterModel != null) {
						masterModel.newRequest();
					}
				}
			});
			// Load the next page once the end of the list is reached
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Example: firstVisibleItem 8 plus visibleItemCount 5 gives 13; if
					// totalItemCount is 13, the last row is visible and the next page is
					// requested. With an empty list, 0 + 0 equals 0, so this also fires.
					int lastItem = firstVisibleItem + visibleItemCount;
					if (lastItem == totalItemCount) {
						if (masterModel != null) {
							if(!isFirstRun) {
								masterModel.nextPageRequest();
							} 
						}
					}
				}
			});
		}
		
		// Only the first live instance registers itself as the static channel loader. Later
		// instances leave the existing reference in place. onDestroy releases it.
		if(iShowKanal == null) {
			iShowKanal = this;
		}
		
		// The interstitial ad is shown at most once per process, because AppDelegate.adsLauncher
		// stays set after the first call.
		runInterstitialAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppDelegate.isAppsActive = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppDelegate.isAppsActive = true;
		// Inherited flag; it is set on each resume so MasterActivity treats this screen as a
		// sub-topic.
		isSubTopic = true;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppDelegate.isAppsActive = false;
		// The identity check stops an instance that never registered from clearing another
		// instance's reference.
		if(iShowKanal == this) {
			iShowKanal = null;
		}

	}
	
	@Override
	public void onRequest() {}

	@Override
	public void onResponse(Object responseObject, int responseCode, boolean isNewRequest) {
		// The timing logs at error level measure time from arrival to render.
		long currentTime = System.currentTimeMillis();

		Logging.setLog(Logging.LOGTYPE.error, "", "cacheshow: "+ currentTime, null);
		isFirstRun = false;
		if (responseObject != null) {
			// If the response is null or is not a JSONObject, the method does nothing: the list is
			// unchanged and the refresh indicator stays active.
			if (responseObject.getClass().equals(JSONObject.class)) {
				JSONObject response = (JSONObject) responseObject;
				// A response without the headline-result key is treated as page data. A response
				// that has this key marks the model's list as complete and only stops the refresh
				// indicator.
				if (response.isNull(Global.API_GET_HEADLINE_RESULT)) {
					Logging.setLog(Logging.LOGTYPE.error, "", "cacheshow: startrender: "+ (System.currentTimeMillis() - currentTime) , null);
					try {
						JSONObject value = new JSONObject();
						// If the xml tag is absent, value stays an empty object, no items are
						// parsed and data keeps its previous contents.
						if (!response.isNull(Global.API_XML_JSON_TAG)) {
							value = response.getJSONObject(Global.API_XML_JSON_TAG);
						}

						if (!value.isNull(Global.API_ITEM_JSON_TAG)) {
							// The item is read as a string and tokenized to find out whether it is
							// one object or an array. Example: text starting with "{" becomes a
							// one-element array.
							String item = value.getString(Global.API_ITEM_JSON_TAG);
							Object json = new JSONTokener(item).nextValue();
							// A single item object or an array becomes this page's data.
							if (json instanceof JSONObject) {
								data = new JSONArray().put(json);
							} else if (json instanceof JSONArray) {
								data = new JSONArray(item);
							}
						}
						Logging.setLog(Logging.LOGTYPE.error, "", "cacheshow: startrender2: "+ (System.currentTimeMillis() - currentTime) , null);
						if (activityMainList != null) {
							ListView listView = activityMainList.getRefreshableView();
							if(listView != null) {
								MasterAdapter masterAdapter = null;
								// The cast relies on ListView wrapping its adapter in
								// HeaderViewListAdapter, which it does when header views are
								// present. The wrapped adapter must be the ThumbnailAdapter set
								// below.
								if (listView.getAdapter() != null && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() != null) {
									thumbnailAdapter = (ThumbnailAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
									if (thumbnailAdapter != null) {
										masterAdapter = thumbnailAdapter.getMasterAdapter();
										masterAdapter.setSublist(true); 
									}
								}
								
								// The first successful response creates both adapters. Later
								// responses reuse them: a new request replaces the data (first
								// load or refresh), and any other request appends a page.
								if (masterAdapter == null) {
									masterAdapter = new MasterAdapter(this, data, activeKanal, true);
									
									thumbnailAdapter = setThumbnailAdapter(activeKanal, masterAdapter);
									listView.setAdapter(thumbnailAdapter);
								} else {
									if (isNewRequest) {
										masterAdapter.setSublist(true); 
										masterAdapter.setNewData(data);
									} else {
										masterAdapter.setSublist(true); 
										masterAdapter.addData(data);
									}
								}
								
								masterAdapter.setKanalList(Global.KANAL_LIST.topik_pilihan);
							}
						}
						// Any exception from parsing or from adapter work is logged. The finally
						// block still stops the refresh indicator.
						thumbnailAdapter.notifyDataSetChanged();
					} catch (Exception ex) {
						Logging.setLog(Logging.LOGTYPE.error, "",
								"Parsing headline data.", ex);
					} finally {
						if (activityMainList != null) {
							activityMainList.onRefreshComplete();
						}
					}
				} else {
					if (masterModel != null) {
						masterModel.setListComplete(true);
					}
					if (activityMainList != null) {
						activityMainList.onRefreshComplete();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// The full data from the adapter, covering every page loaded so far, goes to the detail
		// screen so that it can page through the items.
		JSONArray pageContent = null;
		if(thumbnailAdapter != null) {
			MasterAdapter masterAdapter = thumbnailAdapter.getMasterAdapter();
			pageContent = masterAdapter.getData();
		}
		
		// The title view's tag holds the article link, which is passed on as-is and also parsed
		// for the guid.
		TextView selectedItem = ((TextView) view.findViewById(R.id.general_page_title)); 
		
		// The link is split on "&", and segment index 4, with "command=" removed, becomes the
		// guid, but only when there are more than five segments. Example: "a&b&c&d&command=123&f"
		// gives six parts and guid "123"; with five parts, guid stays empty.
		String[] extractGuid = selectedItem.getTag().toString().split("&");
		String guid = "";
		if (extractGuid.length > 5) {
			guid = extractGuid[4].replace("command=", "");
		}
		Intent detailPageActivityIntent = new Intent(this, DetailPageActivityViewPager.class);
		detailPageActivityIntent.putExtra("link", selectedItem.getTag().toString());
		detailPageActivityIntent.putExtra("guid", guid);
		detailPageActivityIntent.putExtra("kanal", activeKanal.name());
		
		if(pageContent != null) {
			detailPageActivityIntent.putExtra("list", pageContent.toString());
		}

		// The selection is also stored in static AppDelegate fields for screens that read them.
		AppDelegate.selectedGuid = guid;
		AppDelegate.selectedKanal = activeKanal.name();

		Util.setFromOtherActivityFromAppDelegate(this, true);
		
		startActivity(detailPageActivityIntent);
	}

	@Override
	protected void selectedItem(String selectedItem) {
		Global.KANAL_LIST result = Global.KANAL_LIST.top_stories;
		boolean isKanalRequest = true;
		if (selectedItem != null) {
			if (selectedItem.equals(getResources().getString(
					R.string.smi_berita_pilihan))) {
				result = Global.KANAL_LIST.top_stories;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_headlines))) {
				result = Global.KANAL_LIST.headlines;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_topik_pilihan))) {
				result = Global.KANAL_LIST.topik_pilihan;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_terbaru))) {
				result = Global.KANAL_LIST.terbaru;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_foto))) {
				result = Global.KANAL_LIST.foto;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_video))) {
				result = Global.KANAL_LIST.video;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_news))) {
				result = Global.KANAL_LIST.news;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_news_national))) {
				result = Global.KANAL_LIST.nasional;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_news_regional))) {
				result = Global.KANAL_LIST.regional;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_news_megapolitan))) {
				result = Global.KANAL_LIST.jakarta;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_news_international))) {
				result = Global.KANAL_LIST.internasional;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_ekonomi))) {
				result = Global.KANAL_LIST.bisnis;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_bola))) {
				result = Global.KANAL_LIST.super_ball;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_olahraga))) {
				result = Global.KANAL_LIST.sport;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_entertainment))) {
				result = Global.KANAL_LIST.seleb;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_tekno))) {
				result = Global.KANAL_LIST.tekno;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_otomotif))) {
				result = Global.KANAL_LIST.otomotif;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_female))) {
				result = Global.KANAL_LIST.pemilu_2014;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_health))) {
				result = Global.KANAL_LIST.kesehatan;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_travel))) {
				result = Global.KANAL_LIST.lifestyle;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_properti))) {
				result = Global.KANAL_LIST.tribunners;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_edukasi))) {
				result = Global.KANAL_LIST.edukasi;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_sains))) {
				result = Global.KANAL_LIST.iptek;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_terpopuler))) {
				result = Global.KANAL_LIST.terpopuler;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_terkomentari))) {
				result = Global.KANAL_LIST.terkomentari;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_terpopuler))) {
				result = Global.KANAL_LIST.terpopuler;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_social))) {
				Intent intent = new Intent(MainTopicActivity.this, SosialPageActivity.class);
				startActivityForResult(intent, Global.ACTIVITY_REQUEST_CODE);
				hideSideMenu();
				isKanalRequest = false;
			} else if (selectedItem.equals(getResources().getString(
					R.string.smi_about_us))) {
				Intent intent = new Intent(MainTopicActivity.this, AboutPageActivity.class);
				startActivityForResult(intent, Global.ACTIVITY_REQUEST_CODE);
				hideSideMenu();
				isKanalRequest = false;
			} else {
				hideSideMenu();
				isKanalRequest = false;
			}
		}

		if (isKanalRequest) {
			// Selecting the channel that is already active sends no request.
			if (activeKanal != result) {
				activeKanal = result;
				if (masterModel != null) {
					masterModel.setKanalList(activeKanal);
					masterModel.newRequest();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the social or about screen closes this activity, whatever the result
		// code.
		if (requestCode == Global.ACTIVITY_REQUEST_CODE) {
			finish();
		}
	}
	
	/**
	 * Wraps the MasterAdapter so that item icons in general_page_small_icon load through the
	 * application-wide cache from AppDelegate.
	 */
	private ThumbnailAdapter setThumbnailAdapter(Global.KANAL_LIST itemSelected, MasterAdapter masterAdapter) {
		ThumbnailAdapter result;
		AppDelegate appDelegate = ((AppDelegate) getApplicationContext());
		result = new ThumbnailAdapter(this, masterAdapter, appDelegate.getCache(), new int[] { R.id.general_page_small_icon });

		return result;
	}
	
	/**
	 * In cancelable mode the dialog offers an update button and an ignore button. Otherwise it
	 * only offers update, which opens the store listing and closes this screen. Exceptions raised
	 * while building or showing the dialog are logged.
	 */
	private void showUpdateVersionDialog(final VersionCheckClass versionCheckClass, boolean isDialogCancelable) {
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCanceledOnTouchOutside(isDialogCancelable);
			alertDialog.setCancelable(isDialogCancelable);
			alertDialog.setTitle(versionCheckClass.getMessage());
			if(isDialogCancelable) {
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, versionCheckClass.getActionButtonTitle(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.openGooglePlay(MainTopicActivity.this, "com.belneza.kompas.official");
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, versionCheckClass.getIgnoreButtonTitle(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			} else {
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, versionCheckClass.getActionButtonTitle(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.openGooglePlay(MainTopicActivity.this, "com.belneza.kompas.official");
						finish();
					}
				});
			}
			alertDialog.show();
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "show update version dialog", ex);
		}
	}
	
	private void updateCheckVersionObject(JSONObject object) {
		AppDelegate appDelegate = ((AppDelegate) this.getApplicationContext());
		
		// The parsed check is kept on AppDelegate. Unsupported versions get a blocking dialog,
		// supported ones a dismissible dialog, and other statuses show nothing.
		appDelegate.versionCheck = new VersionCheckClass(this, object);
		if(appDelegate.versionCheck.isCheckProcess()) {
			if(appDelegate.versionCheck.getVersionStatus() == Global.VERSION_STATUS.unsupported) {
				showUpdateVersionDialog(appDelegate.versionCheck, false);
			} else if(appDelegate.versionCheck.getVersionStatus() == Global.VERSION_STATUS.supported) {
				showUpdateVersionDialog(appDelegate.versionCheck, true);
			} 
		} 
	}

	@Override
	public void onPreExecute() { }

	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int errorCode) {}

	@Override
	public void onRequestSuccess(Object tag, JSONObject data) {}

	@Override
	public void onRequestFailed(Object tag, JSONObject data) {
		// The data of a failed task is read as a version-check result.
		updateCheckVersionObject(data);
	}

	@Override
	public void onKeyPairError() {}
	
	@Override 
	public void onStart() {
		super.onStart();
		
		// The analytics session for the news-list view covers onStart to onStop.
		FlurryUtil.startSessionWithFlurry(this, Global.ANALYTIC_VIEW_NEWS_LIST);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryUtil.endSessionWithFlurry(this, Global.ANALYTIC_VIEW_NEWS_LIST);
		
		// Each stop records the last access time and schedules the reminder alarm again.
		ReminderBroadcastReceiver alarm = new ReminderBroadcastReceiver();
		alarm.setLastAccessTimeStamp(this);
		alarm.setAlarmReminder(this);
	}

	@Override
	public void loadKanal(String selectedKanal) {
		// Goes through the same mapping as a side-menu tap, then redraws the side menu list so
		// that it reflects the new selection.
		selectedItem(selectedKanal);
		if(sideMenuList != null) {
			((SimpleSideMenuAdapters) sideMenuList.getAdapter()).notifyDataSetChanged();
		}
	}
	
	private void runInterstitialAd() {
		// AppDelegate.adsLauncher is static, so only the first instance to get here in a process
		// creates and shows the ad.
		if(AppDelegate.adsLauncher == null) {
			AppDelegate.adsLauncher = new AdsLauncher(this);
			AppDelegate.adsLauncher.showAds();
		}
	}
}
