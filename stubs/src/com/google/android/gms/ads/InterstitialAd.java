// Stand-in for Google Mobile Ads' InterstitialAd: a request is logged under the tag "Ads" and
// reported loaded; showing it opens the ad and closes it again, each reported to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "interstitial request " + adUnitId);
		handler.post(new Runnable() {
			public void run() {
				loaded = true;
				Log.i("Ads", "interstitial loaded " + adUnitId);
				adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("Ads", "interstitial shown " + adUnitId);
		adListener.onAdOpened();
		handler.post(new Runnable() {
			public void run() {
				Log.i("Ads", "interstitial closed " + adUnitId);
				adListener.onAdClosed();
			}
		});
	}
}
