/*
 * Builds a VerticalMenu over 101 plain buttons and drives it with its own TweenManager, with no
 * device. It checks where flings stop, which touches reach an entry, and how locked entries shake.
 * settle advances the tweens by 1.5 seconds, in 30 steps of 0.05.
 */
package com.brabevex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.utils.Array;
import com.brabevex.animation.MenuLevelAccessor;

import org.junit.Before;
import org.junit.Test;

/** The level column as Home builds it at 1080x1920, xxhdpi: 101 entries, the band from 384 to 1536. */
public class VerticalMenuTest {
	private final TweenManager manager = new TweenManager();
	private final Array<Button> buttons = new Array<Button>();
	private VerticalMenu menu;

	@Before
	public void buildTheMenu() {
		for (int i = 0; i <= 100; i++) {
			buttons.add(new Button());
		}
		menu = new VerticalMenu(buttons, null, null, new int[] { 0, 384 }, new int[] { 1080, 1152 }, 155, 6, 50, 120, null);
		menu.setTween(manager);
		menu.setUnlockedLevel(1);
		Tween.registerAccessor(VerticalMenu.class, new MenuLevelAccessor());
	}

	private void settle() {
		for (int i = 0; i < 30; i++) {
			manager.update(0.05f);
		}
	}

	@Test
	public void flingsStopWithTheFirstOrLastEntryInTheMiddle() {
		menu.swipeY(-100000);
		settle();
		// A hard throw one way stops at 960 - 77 = 883; the other way it stops at 960 - 101 × 205
		// + 77 = -19668. moveY(-300) then raises the offset by exactly 300, even though this is
		// already past the end.
		assertEquals(960 - 77, menu.getOffsetY(), 0f);
		menu.swipeY(100000);
		settle();
		assertEquals(960 - 101 * 205 + 77, menu.getOffsetY(), 0f);
		menu.moveY(-300);
		assertEquals(960 - 101 * 205 + 77 + 300, menu.getOffsetY(), 0f);
	}

	@Test
	public void onlyTouchesInsideTheBandReachTheEntries() {
		// entries sit 205 apart from 960 up: the fourth, 1498 to 1653, crosses the band's top
		assertSame(buttons.get(2), menu.getTouchedButton(540, 1400));
		// Touches outside the band, or beside the entries, reach no entry, even where an entry is
		// partly drawn.
		assertNull(menu.getTouchedButton(540, 1600));
		assertNull(menu.getTouchedButton(100, 960));
	}

	@Test
	public void aLockedEntryShakesOnceAtATime() {
		Button level2 = buttons.get(1), level3 = buttons.get(2);
		int x2 = level2.getX(), x3 = level3.getX();
		// A second locked entry tapped while the first still shakes stays in place. After
		// settling, the first entry is back at its x.
		menu.lockedLevel(2);
		manager.update(0.02f);
		menu.lockedLevel(3);
		manager.update(0.02f);
		assertNotEquals(x2, level2.getX());
		assertEquals(x3, level3.getX());
		settle();
		assertEquals(x2, level2.getX());
	}
}
