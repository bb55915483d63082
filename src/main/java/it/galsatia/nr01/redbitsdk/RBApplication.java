package it.galsatia.nr01.redbitsdk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class RBApplication extends Application {

	private Tracker globalTracker;

	/**
	 * The analytics tracker of the whole app, made on first use.
	 */
	public synchronized Tracker getGlobalTracker() {
		if (globalTracker == null) {
			globalTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
		}
		return globalTracker;
	}
}
