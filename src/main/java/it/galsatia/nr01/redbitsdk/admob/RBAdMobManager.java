/*
 * Manages one AdMob banner and one interstitial for the current activity as a process-wide
 * singleton. getInstance rebinds it to a new context and drops the old banner and interstitial.
 * The banner is added invisible to the activity's content frame and shown only when its listener
 * reports a load, which records its height and broadcasts AdMobBannerLoad. Without a network
 * connection the manager registers itself for connectivity changes and retries the load in
 * onReceive. The stored "removeAdsPurchased" preference or a local "REMOVE_ADS_PURCHASED"
 * broadcast stops banners and interstitials from loading or showing. After an interstitial ends,
 * its listener calls sendInterstitialInfo, which sends the delay and click result to a stats
 * endpoint on a background task.
 */
package it.galsatia.nr01.redbitsdk.admob;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import it.galsatia.nr01.redbitsdk.RBUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Wraps adMob banner and interstitials
 */
public class RBAdMobManager extends BroadcastReceiver {

    /**
     * Action names of local broadcasts. Only AdMobBannerLoad is sent in this class, when a banner
     * appears or a counted banner's height falls to zero.
     */
    public static final String AdMobBannerLoad = "AdMobBannerLoad";
    public static final String AdMobInterstitialLoad = "AdMobInterstitialLoad";

    private Context context;
    private InterstitialAd interstitial;
    private AdView adView;
    /**
     * Banner height from getHeight, taken when a banner loads and reset to 0 on a failed load.
     * getBannerHPoints returns this raw value as a double.
     */
    private int bannerH = 0;
    /**
     * Read from the "removeAdsPurchased" preference at construction and set by
     * removeAdsPurchasedReceiver. Nothing in this class sets it back to false.
     */
    private boolean disabled = false;


    /* Singleton instance */
    private static RBAdMobManager mInstance;


    private RBAdMobManager(Context context) {
        this.context = context;
        disabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("removeAdsPurchased", false);

        // Registered only in the constructor, so this happens once for the singleton's life. It is
        // not unregistered here.
        LocalBroadcastManager.getInstance(context).registerReceiver(removeAdsPurchasedReceiver, new IntentFilter("REMOVE_ADS_PURCHASED"));
    }


    /**
     * The context is the caller's activity: a recreated activity takes the place of the destroyed
     * one, whose banner and interstitial are let go. displayBanner casts it to Activity, so the
     * callers must pass an Activity.
     */
    public static RBAdMobManager getInstance(Context context) {
        // The first call creates the instance under the class lock. The second null check stops
        // two threads that both passed the first check from each creating one.
        if (mInstance == null) {
            synchronized (RBAdMobManager.class){
                if (mInstance == null) {
                    mInstance = new RBAdMobManager(context);
                }
            }
        } else if (mInstance.context != context) {
            mInstance.hideBanner();
            // The interstitial was built with the old context, so it is dropped and
            // loadInterstitial builds a fresh one.
            mInstance.interstitial = null;
            mInstance.context = context;
        }

        return mInstance;
    }


    /**
     * Called by the interstitial listener with true when the user left the app from the ad and
     * false when it was closed. For example, delay 0.5 and false produce d=0.5&r=0 in the stats
     * URL.
     */
    public void sendInterstitialInfo(boolean clicked) {
        float interstitialDelay = PreferenceManager.getDefaultSharedPreferences(context).getFloat("rb_interstitialDelay", 0.5f); /* 0.5s default */

        RBUtils.debugLog("sendInterstitialInfo");

        RemoteStatsTask task = new RemoteStatsTask(context);

        Bundle b = new Bundle();
        b.putFloat("delay", interstitialDelay);
        b.putInt("result", clicked ? 1 : 0);
        // The HTTP request runs on the AsyncTask's background thread, not on the caller's thread.
        task.execute(b);
    }


    /**
     * Reuses one InterstitialAd and requests a new ad on each call. The listener is attached only
     * when the object is created, so it is never attached twice.
     */
    public void loadInterstitial() {
        if (!disabled) {
            if (interstitial == null) {
                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                interstitial.setAdListener(new RBAdMobInterstitialListener(this));
            }

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            interstitial.loadAd(adRequestBuilder.build());
        }
    }


    public void displayInterstitial() {
        if (!disabled) {
            // Does nothing until loadInterstitial has been called and its load has finished.
            if ((interstitial != null) && (interstitial.isLoaded())) {
                float interstitialDelay = PreferenceManager.getDefaultSharedPreferences(context).getFloat("rb_interstitialDelay", 0.5f); /* 0.5s default */

                // The preference is in seconds, so 0.5 becomes (long)(0.5*1000) = 500 ms. A value
                // of 0 or less shows the ad at once. new Handler() binds to the calling thread's
                // looper, so the caller needs a thread with a looper, such as the main thread.
                if (interstitialDelay > 0) {
                    /* Show the interstitial after the configured delay (seconds) */
                      new Handler().postDelayed(new Runnable() {
                          public void run() {
                              interstitial.show();
                          }
                      }, (long)(interstitialDelay*1000));

                } else {
                    /* display immediately */
                    interstitial.show();
                }
            }
        }
    }


    public void displayBanner(boolean atBottom) {
        // A new AdView is built only when there is none or the current one is not visible; that
        // one is removed first. A visible banner is left untouched.
        if ((!disabled) && ((adView == null) || (adView.getVisibility() != View.VISIBLE))) {
            hideBanner();
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

            // android.R.id.content is the FrameLayout holding the activity's content, so the
            // banner overlays it at top or bottom center.
            Activity activity = (Activity)context;
            FrameLayout layout = (FrameLayout)activity.getWindow().getDecorView().findViewById(android.R.id.content);
            FrameLayout.LayoutParams adsParams;

            if (atBottom) {
                adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
            } else {
                adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER );
            }
            adView.setLayoutParams(adsParams);
            // Stays invisible until RBAdMobBannerListener.onAdLoaded shows it. onReceive also uses
            // INVISIBLE to tell that a retry is still needed.
            adView.setVisibility(View.INVISIBLE);
            adView.setAdListener(new RBAdMobBannerListener());
            layout.addView(adView);

            /* Splash screen should be always on top */
            if (layout.findViewWithTag("splash") != null) {
                layout.findViewWithTag("splash").bringToFront();
            }

            AdRequest adRequest = new AdRequest.Builder().build();

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // isConnectedOrConnecting also counts a connection that is still being set up.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                adView.loadAd(adRequest);
            } else {

                // Unregistering first keeps a repeated call from registering the same receiver
                // twice. The IllegalArgumentException thrown when it isn't registered is ignored.
                try {
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                }

                // The banner stays invisible and unloaded until onReceive loads it once the
                // network returns.
                context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }
    }



    /**
     * Removes the banner from its parent view and destroys it. Without a banner the call does
     * nothing.
     */
    public void hideBanner() {
        if (adView != null) {
            ViewGroup parentView = (ViewGroup)adView.getParent();
            parentView.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }


    /**
     * Returns the height recorded at the last successful banner load, or 0 if none has loaded or
     * the last load failed.
     */
    public double getBannerHPoints() {
        return (double)bannerH;
    }


    private class RBAdMobBannerListener extends AdListener {
        public RBAdMobBannerListener() {
        }

        @Override
        public void onAdLoaded() {
            RBUtils.debugLog("RBAdMobBannerListener.onAdLoaded");

            if (adView != null) {
                // The height is stored before the view is made visible, so listeners of
                // AdMobBannerLoad can read it through getBannerHPoints.
                bannerH = adView.getHeight();
                adView.setVisibility(View.VISIBLE);

                Intent intent = new Intent(RBAdMobManager.AdMobBannerLoad);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            RBUtils.debugLog("RBAdMobBannerListener.onAdFailedToLoad");

            if (adView != null) {
                adView.setVisibility(View.INVISIBLE);
                // Broadcasts only if a banner height was previously counted, so listeners learn it
                // dropped to 0. Repeated failures stay silent.
                if (bannerH > 0) {
                    bannerH = 0;

                    Intent intent = new Intent(RBAdMobManager.AdMobBannerLoad);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    bannerH = 0;
                }
            }

            /* The device has lost network connection: when it will regain it we
             * hope some ads will arrive */
            if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {

                // This is the same unregister-then-register step as in displayBanner, so the
                // receiver is never registered twice.
                try {
                    context.unregisterReceiver(RBAdMobManager.this);
                } catch (IllegalArgumentException e) {
                }

                context.registerReceiver(RBAdMobManager.this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        /* We did not receive any banner when starting the app: let's try
         * again now that an Internet connection is available
         */
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // Retries only while a banner exists and is still invisible, meaning it never loaded.
        // Otherwise the receiver stays registered and does nothing.
        if (isConnected && (adView != null) && (adView.getVisibility() == View.INVISIBLE)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Unregisters right after the retry. If that load fails with a network error,
            // onAdFailedToLoad registers the receiver again.
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }


    /**
     * Forwards the host activity's pause and resume to the banner. Both do nothing without a
     * banner.
     */
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }


    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }


    /**
     * Removes any banner at once and blocks further ads for this run. A loaded interstitial is not
     * destroyed, but displayInterstitial will no longer show it.
     */
    private BroadcastReceiver removeAdsPurchasedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disabled = true;
            hideBanner();
        }
    };


    /**
     * Static, so it holds no reference to the manager. It sends one GET with the bundle's delay
     * and result, then ignores the response and any exception.
     */
    public static class RemoteStatsTask extends AsyncTask<Bundle, Void, Void> {
        private Context context;


        public RemoteStatsTask(Context context) {
            this.context = context;
        }


        @Override
        protected Void doInBackground(Bundle... params) {

            Bundle b = params[0];
            float d = b.getFloat("delay");
            int r = b.getInt("result");

            // Stays empty if the package lookup fails, which leaves v= with no value in the URL.
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // The version name is URL-encoded; the numbers need no encoding.
            String remoteUrl = "http://stats.example/product/generic/remote_stats.php?os=AND&c=NMBNOE&v=" + Uri.encode(versionName) + "&cmd=interstitial&d=" + d + "&r=" + r;
            RBUtils.debugLog("RemoteStatsTask: " + remoteUrl);

            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(remoteUrl);
                client.execute(request);
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
            }

            return null;
        }


        /**
         * Nothing is done on the main thread after the request.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
