/*
 * Models a numbered circle placed on screen by a pixel position and size, and in a maze by grid
 * coordinates. Its center and bounds array derive from position, width and height, and they are
 * rebuilt whenever x, y or the position changes, so isTouched tests taps against current values.
 * Flags record whether it is animating or moving, and decreaseNumber lowers the number but stops
 * at one.
 */
package com.brabevex.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Circle {

	private Vector2 position;

	public int[] mazeCoords;

	private float width;

	private float height;

	private float[] bounds;

	private int number;

	public Vector2 center;

	private boolean animating;

	private boolean moving;

	public Circle(int number, Vector2 position, int[] mazeCoords, float width, float height) {
		this.position = position;
		this.mazeCoords = mazeCoords;
		this.width = width;
		this.height = height;
		// Bounds are ordered top, right, bottom, left: a circle at (10, 20) sized 30 by 40 gives
		// {60, 40, 20, 10}, and its center is (25, 40).
		bounds = new float[] { position.y + height, position.x + width, position.y, position.x };
		this.number = number;
		center = new Vector2(position.x + width / 2, position.y + height / 2);
		animating = false;
		moving = false;
	}

	public float[] getBounds() {
		return bounds;
	}

	public void setX(float x) {
		// The coordinate is rounded to a whole pixel before center and bounds are rebuilt, so 12.6
		// is stored as 13.
		this.position.x = MathUtils.round(x);
		updateCenter();
		updateBounds();
	}

	public void setY(float y) {
		this.position.y = MathUtils.round(y);
		updateCenter();
		updateBounds();
	}

	private void updateBounds() {
		bounds = new float[] { position.y + height, position.x + width, position.y, position.x };
	}

	private void updateCenter() {
		center = new Vector2(position.x + width / 2, position.y + height / 2);
	}

	public float getX() {
		return position.x;
	}

	public float getY() {
		return position.y;
	}

	public Vector2 getPosition() {
		return position;
	}

	public void setPosition(Vector2 position) {
		this.position = position;
		updateCenter();
		updateBounds();
	}

	public int[] getMazeCoords() {
		return mazeCoords;
	}

	public void setMazeCoords(int[] mazeCoords) {
		this.mazeCoords = mazeCoords;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isAnimating() {
		return animating;
	}

	public void setAnimating(boolean isAnimating) {
		animating = isAnimating;
	}

	public void decreaseNumber() {
		// A number of 1 or less becomes 1, so repeated calls stop at one.
		number = number > 1 ? number - 1 : 1;
	}

	public boolean isOne() {
		return number == 1;
	}

	@Override
	public String toString() {
		return mazeCoords[0] + ":" + mazeCoords[1] + ";" + position + ";[" + number + "]}";
	}

	/**
	 * Edges count as inside: with bounds {60, 40, 20, 10}, a touch at (40, 60) hits while one at
	 * (41, 60) misses.
	 */
	public static boolean isTouched(Circle c, float touchX, float touchY) {
		// size of the collider
		float[] bounds = c.getBounds();

		// a touch outside the collider does not count
		return !(touchX > bounds[1] || touchX < bounds[3] || touchY < bounds[2] || touchY > bounds[0]);
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public boolean isMoving() {
		return moving;
	}

	public void setMoving(boolean isMoving) {
		moving = isMoving;
	}

	public Vector2 getCenter() {
		return center;
	}

}
