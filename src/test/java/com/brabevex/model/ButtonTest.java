/*
 * Checks, without a device, that a touch offset shifts only a button's hit area and that a toggle
 * chooses its action by face and alpha.
 */
package com.brabevex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ButtonTest {

	@Test
	public void anOffsetMovesWhereTouchesHitButNotTheBounds() {
		Button button = new Button();
		button.setBounds(10, 20, 30, 30);
		button.setOffset(0, 100);
		// Offset (0, 100) moves the hit area to y 120 to 150, so y 135 hits, while y 35, inside
		// the drawn bounds, misses.
		assertTrue(button.isClicked(25, 135));
		assertFalse(button.isClicked(25, 35));
		assertEquals(20, button.getPosition()[1]);
	}

	@Test
	public void aToggleAlternatesItsActionsButNotWhileFadedOut() {
		StringBuilder ran = new StringBuilder();
		ToggleButton toggle = new ToggleButton();
		toggle.setAction(() -> ran.append("on "));
		toggle.setOffAction(() -> ran.append("off "));
		toggle.doAction();
		toggle.doAction();
		toggle.setAlpha(0f);
		// At alpha 0 the face stays on, so both of these taps run the on action.
		toggle.doAction();
		toggle.doAction();
		assertEquals("on off on on ", ran.toString());
	}
}
