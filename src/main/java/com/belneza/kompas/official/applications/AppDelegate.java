/*
 * Application object that holds process-wide state: static flags and the current Context, which
 * other classes read directly, and instance ad-status flags with getters and setters. It also owns
 * one ThumbnailBus, shared with a web image cache that is built lazily. onCreate stores the
 * Application as the static context. The cache is created on the first getCache call, in the
 * directory named by Global.CACHE_PATH, with a disk policy that ejects files older than one
 * minute.
 */
package com.belneza.kompas.official.applications;

import android.app.Application;
import android.content.Context;

import com.belneza.kompas.official.commonsware.cwac.ThumbnailBus;
import com.belneza.kompas.official.commonsware.cwac.ThumbnailMessage;
import com.belneza.kompas.official.commonsware.cwac.cache.CacheBase;
import com.belneza.kompas.official.commonsware.cwac.cache.SimpleWebImageCache;
import com.belneza.kompas.official.components.DatabaseHelper;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.elements.AdsLauncher;
import com.belneza.kompas.official.models.VersionCheckClass;

import java.io.File;

public class AppDelegate extends Application {
	private ThumbnailBus bus=new ThumbnailBus();
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
	private DatabaseHelper db;
	/**
	 * Set to the Application in onCreate, so Global can be read before any activity exists (a
	 * push message); activities replace it with themselves through setContext.
	 */
	public static Context context;
	public static AdsLauncher adsLauncher=null;
	public VersionCheckClass versionCheck;
	public static boolean isAppsActive=false;
	public static boolean  isAlreadyRun=false;
	public static boolean isAdsShouldRun=false;
	public static String selectedGuid="";
	public static String selectedKanal="";
	public static boolean fromStaticPage=false;
	/**
	 * Unlike the static fields above, these ad flags belong to the Application instance and are
	 * reached only through its getters and setters.
	 */
	private boolean _adsLoadStatus=false;
	private boolean _adsLoadStatusTimer=false;
	private boolean _fromOtherActivity=false;
	/**
	 * A file is ejected once its last modification is more than 60000 ms old. A file written 90
	 * seconds ago gives 90000 > 60000 and is ejected; one written 30 seconds ago is kept.
	 */
	private CacheBase.DiskCachePolicy policy=new CacheBase.DiskCachePolicy() {
		public boolean eject(File file) {
			return((System.currentTimeMillis()-file.lastModified())>60000);
		}
	};

	public boolean getAdsLoadStatus() {
		return _adsLoadStatus;
	}

	public  void setAdsLoadStatus(boolean status) {
		_adsLoadStatus = status;
	}

	public boolean getAdsLoadStatusTimer() {
		return _adsLoadStatusTimer;
	}

	public  void setAdsLoadStatusTimer(boolean status) {
		_adsLoadStatusTimer = status;
	}

	public boolean getFromOtherActivity() {
		return _fromOtherActivity;
	}

	public  void setFromOtherActivity(boolean otherActivity) {
		_fromOtherActivity = otherActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setContext(this);
	}

	public ThumbnailBus getBus() {
		return(bus);
	}

	/**
	 * Created on the first call and reused afterwards. A failure to create the directory is
	 * swallowed, and the cache is still built on that path. It receives the same bus instance that
	 * getBus returns.
	 */
	public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
		if (cache == null) {
			File cacheDir = new File(Global.CACHE_PATH);
			if (!cacheDir.exists()) {
				try {
					cacheDir.mkdirs();
				} catch (Exception e) {
				}
			}
			cache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(cacheDir.getAbsoluteFile().getAbsoluteFile(), policy, 50, bus);
		}
		return(cache);
	}

	public  static void setContext(Context c) {
		context = c;
	}
}
