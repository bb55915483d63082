/*
 * Flings balls of level 3 through Device, then compares the printed board's rows 5 and 6 with the
 * expected strings.
 */
package com.brabevex.input;

import static org.junit.Assert.assertEquals;

import com.brabevex.host.Device;
import com.brabevex.host.Gles20Shadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Flings on level 3 (a 2 above a 2 and a 3 in the lower left corner) at 1080x1920, xxhdpi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class CircleGestureListenerTest {

	private static String lowerLeft() {
		// Each printed row is 16 characters, five 3-character cells and a newline, so characters
		// 80 to 111 are rows 5 and 6.
		return Device.board().substring(5 * 16, 7 * 16);
	}

	@Test
	public void aFlingMovesTheBallTouchedAlongTheNearestAxisOrNotAtAll() {
		Device device = Device.playing(3);
		String start = "  2  .  .  .  .\n  2  3  .  .  .\n";
		assertEquals(start, lowerLeft());

		int[] ball = device.ball(0, 6);
		device.fling(ball[0], ball[1], ball[0] + 200, ball[1] - 200); // diagonal
		device.flingBall(0, 6, -1, 0); // off the board
		device.flingBall(0, 6, 0, 1); // an empty cell
		// The wait lets any move that had started finish before the rows are compared, so an
		// unchanged result means none of the three moved.
		device.waitSeconds(0.4);
		assertEquals(start, lowerLeft());

		// Flinging the lower 2 right onto the 3 lowers both and swaps them: the 3 becomes the 2
		// left at (0, 6) and the 2 becomes the 1 at (1, 6).
		device.flingBall(0, 6, 1, 0);
		device.waitSeconds(0.4);
		assertEquals("  2  .  .  .  .\n  2  1  .  .  .\n", lowerLeft());
		device.flingBall(0, 6, 0, -1);
		device.waitSeconds(0.4);
		assertEquals("  1  .  .  .  .\n  1  1  .  .  .\n", lowerLeft());
	}
}
