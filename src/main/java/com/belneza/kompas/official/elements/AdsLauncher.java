/*
 * Builds and loads an interstitial ad two seconds after showAds is called, gated by flags on
 * AppDelegate. showAds needs isAdsShouldRun and isAppsActive to be true and isAlreadyRun to be
 * false. It then posts a delayed Runnable. The Runnable creates the ad from the stored context,
 * adds test devices in debug mode, calls loadAd and sets isAlreadyRun so later calls are skipped.
 */
package com.belneza.kompas.official.elements;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdsLauncher implements AppEventListener {
    private PublisherInterstitialAd interstitialAd = null;
    /**
     * Must be an Activity, because the delayed Runnable casts it. That cast runs outside the try
     * block in showAds.
     */
    private Context _context;

    public AdsLauncher(Context context) {
        this._context = context;
    }

    public void showAds() {
        try {
            if (AppDelegate.isAdsShouldRun) {
                // isAlreadyRun is set only inside the Runnable, so two calls made within the 2000
                // ms delay both pass this check.
                if (!AppDelegate.isAlreadyRun && AppDelegate.isAppsActive) {

                    // A Handler built with no Looper argument binds to the calling thread's
                    // Looper, so showAds must be called on a Looper thread such as the main
                    // thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            interstitialAd = new PublisherInterstitialAd((Activity) _context);

                            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

                            if (Global.DEBUG_MODE) {
                                // This will request test ads on the emulator and devices by passing their hashed device IDs.
                                adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                                // This will request test ads on a test device
                                adRequest.addTestDevice("CB1D9BFE1B3FCF4896AD29D3245FBFCC");
                                // This will request test ads on a second test device
                                adRequest.addTestDevice("281536D5BBF393F02B1DAF5F6F2085D4");
                            }

                            interstitialAd.loadAd(adRequest.build());

                            if (Global.DEBUG_MODE) Toast.makeText(_context, "interstitial running " + _context.getPackageName(), Toast.LENGTH_LONG).show();

                            // Set only after loadAd, so this instance never triggers a second load
                            // in the same run.
                            AppDelegate.isAlreadyRun = true;

                        }
                    }, 2000);
                }
            }
        } catch (Exception iae) {
            // The empty tag makes Logging use Global.TAG.
            Logging.setLog(Logging.LOGTYPE.error, "", "show interstitial ads", iae);
        }
    }

    @Override
    public void onAppEvent(String name, String data) {
    }
}
