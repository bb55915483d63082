/*
 * Starts the app and lets the SDK's remote calls run for a short time, then checks what they left
 * behind. That is a stored interstitial delay, a pop-up dialog, the house interstitial's image
 * views over the content, and a stats request sent once an interstitial closes. SdkServer.requests
 * lists each request made.
 */
package it.galsatia.nr01.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabevex.host.Device;
import com.brabevex.host.Gles20Shadow;
import com.brabevex.host.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's remote services, answered by the server stand-in as stubs/host/sdk-server.json says. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class SdkServicesTest {

	/** The pop-up check and the house interstitial ask again only when their last request is old. */
	private static void lastRequestedLongAgo(String key) {
		// Storing 1 as the last request time puts it far in the past, so the next start asks
		// again.
		RuntimeEnvironment.getApplication().getSharedPreferences("NMBNOEPrefs", 0).edit().putLong(key, 1).commit();
	}

	@Test
	public void remoteDelayIsStoredWhereTheAdManagerReadsIt() {
		Device device = Device.start();
		device.waitSeconds(0.5);
		// The remote delay, 1, lands in the default shared preferences under rb_interstitialDelay.
		assertEquals(1f, PreferenceManager.getDefaultSharedPreferences(device.activity).getFloat("rb_interstitialDelay", 0), 0f);
	}

	@Test
	public void popUpShowsTheServersMessage() {
		lastRequestedLongAgo("rb_lastInternalPopupRequestDate");
		Device device = Device.start();
		device.waitSeconds(0.5);
		ShadowAlertDialog popUp = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("New levels", String.valueOf(popUp.getTitle()));
		assertEquals("Twenty new levels are ready to play.", String.valueOf(popUp.getMessage()));
		// Pressing OK starts a view intent for the url from the server's answer.
		device.press("OK");
		assertEquals("http://cloud.vendor.example/product/news.html", shadowOf(device.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void houseInterstitialCoversTheGameAndGetsItsCloseButtonLater() {
		lastRequestedLongAgo("rb_lastInternalInterstitialRequestDate");
		Device device = Device.start();
		device.waitSeconds(0.5);
		// At first the house interstitial shows one image. Two seconds later a second view, its
		// close button, is added, and clicking the content view's last child removes both.
		assertEquals(1, Device.views(device.activity, ImageView.class).size());
		device.waitSeconds(2);
		assertEquals(2, Device.views(device.activity, ImageView.class).size());
		ViewGroup content = device.activity.findViewById(android.R.id.content);
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertEquals(0, Device.views(device.activity, ImageView.class).size());
	}

	@Test
	public void closingAnInterstitialSendsItsStats() {
		Device device = Device.start();
		device.activity.loadInterstitial();
		device.frame();
		device.activity.displayInterstitial();
		device.waitSeconds(1.5);
		// The stats request for the closed interstitial must carry the interstitial command with
		// d=1.0 and r=0.
		assertTrue(SdkServer.requests.stream().anyMatch(request -> request.startsWith("stats.example/product/generic/remote_stats.php")
				&& request.contains("&cmd=interstitial&d=1.0&r=0")));
	}
}
