// Stand-in for Google Mobile Ads' banner AdView: a plain view; a request is logged under the tag
// "Ads" and reported loaded to its listener on the main thread, unless the view is destroyed first.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner request " + adUnitId + " " + adSize);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i("Ads", "banner loaded " + adUnitId);
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		Log.i("Ads", "banner destroyed " + adUnitId);
		adListener = null;
	}
}
