// Stand-in for Google Play services' analytics Tracker: each hit sent is written to the log under
// the tag "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i(GoogleAnalytics.TAG, "send " + trackingId + " " + params);
	}
}
