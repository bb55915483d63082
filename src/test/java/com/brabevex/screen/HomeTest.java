/*
 * Starts the app under Robolectric at 1080x1920 and drives the splash, Home's level menu and its
 * bottom buttons by tapping screen points. The results are read from Home's fields, the stored
 * preferences, the latest alert dialog and the intents the activity started. openHome skips the
 * splash with a tap, then waits 0.7 seconds so the menu has slid in before the test taps it.
 * Preferences that must hold at launch are written into the app's shared preferences before
 * Device.start.
 */
package com.brabevex.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.brabevex.game.CircleGame;
import com.brabevex.host.Device;
import com.brabevex.host.Gles20Shadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash, the level menu and the bottom buttons, at 1080x1920, xxhdpi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class HomeTest {

	private Device device;
	private Home home;

	/** Starts the app, skips the splash with a touch and lets the menu slide in. */
	private void openHome() {
		device = Device.start();
		device.tap(540, 960);
		home = (Home) device.screen();
		device.waitSeconds(0.7);
	}

	private static String lastDialog() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void splashOpensHomeAfterThreeSecondsAndSignsIn() {
		device = Device.start();
		device.waitSeconds(1.5);
		assertTrue(device.screen() instanceof SplashScreen);
		device.waitSeconds(3);
		assertTrue(device.screen() instanceof Home);
		// After the splash hands over to Home, the launcher is also signed in to the game network.
		assertTrue(device.activity.isSignedIn());
	}

	@Test
	public void levelMenuScrollsOpensUnlockedLevelsShakesLockedOnesAndShowsWorkInProgress() {
		RuntimeEnvironment.getApplication().getSharedPreferences("nr01", 0).edit().putInt("unlockedLevel", 99).commit();
		openHome();
		// Once the menu has slid in, the store button is at y 192 and the menu is fully opaque.
		assertEquals(192, home.store.getY());
		assertEquals(1f, home.menu.getAlpha(), 0f);

		// level 99 sits in the middle, the locked level 100 above it, the work in progress above that
		int x = home.levelButtons.get(99).getX();
		device.tap(540, 755);
		// levelButtons.get(99), the locked level 100, has moved sideways, so the tap reached a
		// locked entry and shook it.
		assertNotEquals(x, home.levelButtons.get(99).getX());
		device.tap(540, 550);
		// The tap on the work-in-progress entry leaves no input processor set, and the next tap
		// sets one again.
		assertNull(Gdx.input.getInputProcessor());
		device.tap(540, 1700);
		assertNotNull(Gdx.input.getInputProcessor());

		float offset = home.menu.getOffsetY();
		device.drag(540, 1000, 540, 1300);
		// The check allows up to 50 pixels less than the 300 dragged.
		assertTrue(home.menu.getOffsetY() < offset - 250);
		device.fling(540, 800, 540, 1200); // thrown past the end: the last entry stops in the middle
		device.waitSeconds(1.2);
		// -19668 is 960 - 101 × 205 + 77, the same stop VerticalMenuTest reaches with a hard
		// throw.
		assertEquals(960 - 101 * 205 + 77, home.menu.getOffsetY(), 0f);
		device.tap(540, 1498); // level 99, two entries below the last
		assertTrue(device.screen() instanceof CircleGame);
		assertEquals(99, CircleGame.currentLevel);
		// Opening a level disposes Home's line textures, which leaves their GL handle at 0.
		assertEquals(0, home.linesTextures.get(0).getTextureObjectHandle());
	}

	@Test
	public void bottomButtonsRunTheirActions() {
		openHome();

		device.tap(252, 1664); // store
		device.waitSeconds(0.6);
		// After the 0.6-second fade, both store buttons are fully shown.
		assertEquals(1f, home.adsOff.getAlpha(), 0f);
		assertEquals(1f, home.purchase.getAlpha(), 0f);
		device.tap(252, 1348); // remove ads
		// Both remove ads and restore answer with a dialog; lastDialog reads the message of the
		// newest one.
		assertEquals("So sorry... the transaction cannot be completed", lastDialog());
		device.tap(252, 1496); // restore
		assertEquals("So sorry... but it seems there is nothing to restore", lastDialog());

		device.tap(828, 1664); // settings: the store's buttons fade out, sound and light in
		device.waitSeconds(0.6);
		assertEquals(0f, home.adsOff.getAlpha(), 0f);
		assertEquals(1f, home.toggleSound.getAlpha(), 0f);
		device.tap(828, 1496); // sound
		// Sound is now stored as false, and the toggle shows its other face, menuTextures index 6.
		assertFalse(device.game().preferences.getBoolean("sound", true));
		assertSame(home.menuTextures.get(6), home.toggleSound.getTexture());
		device.tap(828, 1348); // light
		// Light switches the black background off.
		assertFalse(home.config.isBlackBackground());

		device.tap(444, 1664); // score
		// Score starts an activity whose intent carries the leaderboard id under the extra
		// "leaderboard".
		Intent leaderboard = shadowOf(device.activity).getNextStartedActivity();
		assertEquals("YOUR_LEADERBOARD_ID", leaderboard.getStringExtra("leaderboard"));
		device.tap(636, 1664); // the promoted game
		assertEquals("market://details?id=it.tinygames.just11", shadowOf(device.activity).getNextStartedActivity().getDataString());

		device.back();
		// On Home the back key asks "Quit?"; "No" keeps the activity running and "Yes" finishes
		// it.
		assertEquals("Quit?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		device.press("No");
		assertFalse(device.activity.isFinishing());
		device.back();
		device.press("Yes");
		assertTrue(device.activity.isFinishing());
	}

	@Test
	public void soundIconFollowsTheStoredSettingAlsoWhenTappedFadedOut() {
		openHome();
		device.tap(828, 1496); // sound, faded out
		// The tap on the faded-out toggle changes neither the stored setting nor the face, which
		// stays at index 7.
		assertTrue(device.game().preferences.getBoolean("sound", true));
		assertSame(home.menuTextures.get(7), home.toggleSound.getTexture());

		device.tap(828, 1664); // settings
		device.waitSeconds(0.6);
		device.tap(828, 1496);
		device.tap(828, 1496);
		// Two taps turn sound off and then on again, ending on the stored true and face 7.
		assertTrue(device.game().preferences.getBoolean("sound", true));
		assertSame(home.menuTextures.get(7), home.toggleSound.getTexture());
		device.tap(828, 1496);
		device.tap(828, 1348); // light: the white icons
		assertFalse(device.game().preferences.getBoolean("sound", true));
		// A third tap stores false. Light then switches to the white icons, which sit 9 further
		// along menuTextures, so the off face moves from index 6 to 15.
		assertSame(home.menuTextures.get(9 + 6), home.toggleSound.getTexture());
	}
}
