/*
 * Holds per-game settings handed to the splash screen: the current level, starting at 1, and a
 * background flag that defaults to black.
 */
package com.brabevex.game;

public class CircleGameConfig {

	private int level = 1;

	private boolean isBlackBackground = true;

	public boolean isBlackBackground() {
		return isBlackBackground;
	}

	public void setBlackBackground(boolean isBlackBackground) {
		this.isBlackBackground = isBlackBackground;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
