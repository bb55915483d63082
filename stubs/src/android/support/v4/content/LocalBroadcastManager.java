// Stand-in for the support library's LocalBroadcastManager (served only as an AAR): broadcasts
// within the app, delivered at once to each receiver whose filter matches.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
	private static LocalBroadcastManager instance;

	private final Context appContext;
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

	private LocalBroadcastManager(Context appContext) {
		this.appContext = appContext;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
	}

	/**
	 * Receivers run at once on the calling thread, unlike the support library's class, which
	 * queues the broadcast and delivers it later on the main thread.
	 */
	public boolean sendBroadcast(Intent intent) {
		List<BroadcastReceiver> matching = new ArrayList<BroadcastReceiver>();
		synchronized (this) {
			for (int i = 0; i < receivers.size(); i++) {
				if (filters.get(i).match(appContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
					matching.add(receivers.get(i));
				}
			}
		}
		for (BroadcastReceiver receiver : matching) {
			receiver.onReceive(appContext, intent);
		}
		return !matching.isEmpty();
	}
}
