/*
 * Plays the game through Device under Robolectric at 1080x1920. Device.playing(n) opens level n;
 * level 1 is the tutorial. Balls are flung by cell and direction, screen points are tapped, and
 * time is advanced. The tests then check CircleGame's static gameStatus and currentLevel, the
 * stored preferences, the printed board and the Device log. The waits give each move, splash or
 * transition time to finish before a status is read.
 */
package com.brabevex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabevex.game.CircleGame.Game;
import com.brabevex.host.Device;
import com.brabevex.host.Gles20Shadow;
import com.brabevex.screen.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tutorial, playing, the game's buttons, interstitials and pause, at 1080x1920, xxhdpi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class CircleGameTest {
	/** Level 3 of livelli.json, rows 6 and 7 of columns 1 and 2. */
	private static final String LEVEL_3 = "  2  .  .  .  .\n  2  3  .  .  .\n";

	/** Level 3 is lost by flinging its upper 2 down onto the other: the 3 is left with ones around it. */
	private static void loseLevel3(Device device) {
		// A cell is given as column then row, with rows growing downward on the printed board, so
		// direction (0, 1) sends the ball at (0, 5) one row down onto the ball at (0, 6).
		device.flingBall(0, 5, 0, 1);
		device.waitSeconds(1.2);
		assertEquals(Game.LOOSING, CircleGame.gameStatus);
	}

	@Test
	public void tutorialTakesThreeStepsThenStartsPlay() {
		Device device = Device.playing(1);
		assertEquals(Game.STEP1, CircleGame.gameStatus);
		// Each tutorial step needs its own fling, and each is checked after half a second so the
		// move can finish.
		device.flingBall(1, 4, 1, 0);
		device.waitSeconds(0.5);
		assertEquals(Game.STEP2, CircleGame.gameStatus);
		device.flingBall(2, 4, 1, 0);
		device.waitSeconds(0.5);
		assertEquals(Game.STEP3, CircleGame.gameStatus);
		// The tap on the tutorial's end button, followed by 2.5 seconds, takes the game to level 2
		// in play.
		device.tap(540, 1480);
		device.waitSeconds(2.5);
		assertEquals(2, CircleGame.currentLevel);
		assertEquals(Game.PLAYING, CircleGame.gameStatus);

		// One downward fling of the ball at (4, 1) wins level 2. The 2.5 seconds cover the win
		// splash, so level 3 is in play when it is lost.
		device.flingBall(4, 1, 0, 1);
		device.waitSeconds(2.5);
		loseLevel3(device);
		device.tap(540, 1480); // where the tutorial's end button was
		// The status is still LOOSING, so once level 3 is lost, that point no longer acts as the
		// tutorial's button.
		assertEquals(Game.LOOSING, CircleGame.gameStatus);
	}

	@Test
	public void winningUnlocksTheNextLevelAndLosingOffersHomeOrRetry() {
		Device device = Device.playing(2);
		device.flingBall(4, 1, 0, 1);
		device.waitSeconds(1);
		assertEquals(Game.SPLASH, CircleGame.gameStatus);
		// Winning level 2 stores 3 as the unlocked level and submits 2 to the leaderboard.
		assertEquals(3, device.game().preferences.getInteger("unlockedLevel"));
		assertTrue(Device.logged("Games", "submitScore YOUR_LEADERBOARD_ID 2"));
		device.waitSeconds(1.5);
		assertEquals(Game.PLAYING, CircleGame.gameStatus);
		// After the 1.5-second splash, level 3 is in play, and its two rows sit just above an
		// empty last row.
		assertTrue(Device.board().endsWith(LEVEL_3 + "  .  .  .  .  .\n"));

		loseLevel3(device);
		device.tap(677, 1143); // the failure box's right half
		// One second after the retry, level 3 is back in play with its starting rows.
		device.waitSeconds(1);
		assertEquals(Game.PLAYING, CircleGame.gameStatus);
		assertTrue(Device.board().contains(LEVEL_3));
		loseLevel3(device);
		device.tap(402, 1143); // the left half
		assertTrue(device.screen() instanceof Home);
	}

	@Test
	public void againRebuildsTheLevelAndBackOrTheBackKeyGoHome() {
		Device device = Device.playing(3);
		// Moving the lower 2 right changes the level's rows, so the later check shows that the tap
		// at (991, 80) rebuilds them.
		device.flingBall(0, 6, 1, 0);
		device.waitSeconds(0.5);
		assertFalse(Device.board().contains(LEVEL_3));
		device.tap(991, 80);
		device.waitSeconds(1.5);
		assertTrue(Device.board().contains(LEVEL_3));
		device.tap(89, 80);
		device.waitSeconds(1);
		assertTrue(device.screen() instanceof Home);

		// The tap at the centre of Home leaves Home for a level, so the last check shows that the
		// back key returns from play to Home.
		device.waitSeconds(0.5);
		device.tap(540, 960);
		device.waitSeconds(1);
		device.back();
		device.waitSeconds(1);
		assertTrue(device.screen() instanceof Home);
	}

	@Test
	public void everyThirdLevelStartLoadsAnInterstitialThatTheNextLossShows() {
		Device device = Device.playing(3);
		loseLevel3(device);
		device.tap(677, 1143);
		device.waitSeconds(1);
		loseLevel3(device);
		// Device.playing and the first retry make two level starts so far, so no interstitial has
		// been requested yet; the retry below is the third start and loads one.
		assertFalse(Device.logged("Ads", "interstitial request"));
		device.tap(677, 1143);
		device.waitSeconds(1);
		assertTrue(Device.logged("Ads", "interstitial loaded"));
		loseLevel3(device);
		device.waitSeconds(1.2); // the remote settings' delay
		assertTrue(Device.logged("Ads", "interstitial shown"));
		// Showing the interstitial puts the stored counter back to 0.
		assertEquals(0f, device.game().preferences.getFloat("rb_interstitialCounter"), 0f);
	}

	@Test
	public void pauseAndResumeKeepTheBoardOrRestartTheTutorial() {
		Device device = Device.playing(3);
		device.flingBall(0, 6, 1, 0);
		device.waitSeconds(0.5);
		String board = Device.board();
		// A resize to the same size, and then a pause with resume, must both leave the board
		// exactly as it was.
		device.game().resize(1080, 1920);
		assertEquals(board, Device.board());
		device.pause();
		device.resume();
		assertEquals(board, Device.board());
		assertEquals(Game.PLAYING, CircleGame.gameStatus);

		device.tap(89, 80);
		device.waitSeconds(1.5);
		device.tap(540, 1370); // level 1, below level 3

		device.waitSeconds(1.2);
		device.flingBall(1, 4, 1, 0);
		device.waitSeconds(0.5);
		assertEquals(Game.STEP2, CircleGame.gameStatus);
		// Unlike play, the tutorial does not keep its progress across a pause: after resume it is
		// back at STEP1 with its starting row.
		device.pause();
		device.resume();
		device.waitSeconds(0.5);
		assertEquals(Game.STEP1, CircleGame.gameStatus);
		assertTrue(Device.board().contains("  .  3  2  2  .\n"));
	}
}
