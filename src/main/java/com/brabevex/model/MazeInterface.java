package com.brabevex.model;

import com.brabevex.game.Circle;

public interface MazeInterface {
	public static enum Moves {
		UP, DOWN, LEFT, RIGHT
	}

	/**
	 * Returns the circle that circle can swap with in direction move, or null if there is none.
	 */
	Circle getCircleForSwap(Circle circle, Moves move);

	/**
	 * Check if this maze is valid. A maze is valid if every circle is adjacent
	 * to another one
	 * 
	 * @return true if every circle is adjacent to another one and false
	 *         otherwise
	 */
	boolean isValid();

	/**
	 * True when no movable circle is left.
	 */
	boolean isEnded();

}
