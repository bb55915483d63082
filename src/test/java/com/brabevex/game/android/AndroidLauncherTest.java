/*
 * Starts the app with Device.start under Robolectric and checks the Android launcher. It covers
 * what the launcher keeps or resets in the preferences at launch, and what it reports to
 * analytics. It also covers how the AdView banner is added, kept across pause and recreation, and
 * removed after the remove-ads purchase. Finally, it checks that a push payload with a url starts
 * a view intent on resume. Preferences are written into the app's shared preferences before the
 * start, so the launch reads them.
 */
package com.brabevex.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.brabevex.game.Main;
import com.brabevex.host.Device;
import com.brabevex.host.Gles20Shadow;
import com.brabevex.screen.SplashScreen;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launch, and the Android side of the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class AndroidLauncherTest {

	@Test
	public void launchKeepsTheUnlockedLevelAndRestartsTheInterstitialCount() {
		// These values stand for an earlier run: the unlocked level must survive the launch, while
		// the interstitial counter must start again from 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("nr01", 0).edit()
				.putInt("unlockedLevel", 7).putFloat("rb_interstitialCounter", 2).commit();
		Device device = Device.start();
		Main game = device.game();
		assertTrue(device.screen() instanceof SplashScreen);
		assertEquals(7, game.preferences.getInteger("unlockedLevel"));
		// maxLevels 100 and an interstitial frequency of 3 are in place after launch, although the
		// test never wrote them.
		assertEquals(100, game.preferences.getInteger("maxLevels"));
		assertEquals(3f, game.preferences.getFloat("rb_interstitialFrequency"), 0f);
		assertEquals(0f, game.preferences.getFloat("rb_interstitialCounter"), 0f);
	}

	@Test
	public void launcherReportsToAnalyticsAndShowsTheBannerUntilAdsAreRemoved() {
		Device device = Device.start();
		assertTrue(Device.logged("GoogleAnalytics", "activity start AndroidLauncher"));
		device.activity.trackEvent("Button", "Restore");
		assertTrue(Device.logged("GoogleAnalytics", "{category=Button, action=Restore}"));
		assertEquals(View.VISIBLE, Device.views(device.activity, AdView.class).get(0).getVisibility());

		// The purchase broadcast takes the AdView out of the layout. After that, loadInterstitial
		// sends no request, even once a frame has run.
		LocalBroadcastManager.getInstance(device.activity).sendBroadcast(new Intent(AndroidLauncher.REMOVE_ADS_PURCHASED));
		assertEquals(0, Device.views(device.activity, AdView.class).size());
		device.activity.loadInterstitial();
		device.frame();
		assertFalse(Device.logged("Ads", "interstitial request"));
	}

	@Test
	public void bannerNotYetShownMakesWayForTheNextOne() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network at start, the check after pause and resume is that exactly one
		// AdView is present, not two.
		shadowOf(network).setActiveNetworkInfo(null);
		Device device = Device.start();
		device.pause();
		device.resume();
		assertEquals(1, Device.views(device.activity, AdView.class).size());
	}

	@Test
	public void recreatedLauncherGetsTheBanner() {
		Device device = Device.start();
		device.pause();
		// recreate builds a new launcher activity. The banner must be visible there and gone from
		// the first activity, which device.activity still refers to.
		device.controller.recreate();
		// Idling the main looper runs the work posted during recreation before the views are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, Device.views(device.controller.get(), AdView.class).get(0).getVisibility());
		assertEquals(0, Device.views(device.activity, AdView.class).size());
	}

	@Test
	public void pushUrlOpensOnResume() {
		Device device = Device.start();
		device.push("{\"url\":\"http://news.example/nr01\"}");
		Intent opened = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://news.example/nr01", opened.getDataString());
		// A payload without a url starts no activity.
		device.push("{}");
		assertEquals(null, shadowOf(device.activity).getNextStartedActivity());
	}
}
