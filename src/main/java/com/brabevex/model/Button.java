/*
 * Stores a button's drawn bounds, a separate touch offset, a texture, an action and an alpha.
 * setBounds and setX/setY change the drawn place, while setOffset changes only what isClicked
 * tests, so getPosition, getX and getY always report the unshifted place.
 */
package com.brabevex.model;

import com.badlogic.gdx.graphics.Texture;

/**
 * A textured button. The bounds are where it is drawn; the offset, set by a scrolling container,
 * moves only the area that takes touches. A new button is opaque.
 */
public class Button implements ButtonInterface, FadeableInterface, MovableInterface {

	private int x, y, width, height;
	private int offsetX, offsetY;
	private Texture texture;
	private UIActionInterface action;
	private float alpha = 1f;

	@Override
	public int[] getSizes() {
		// Returns a new array on each call, so a caller that changes it leaves the button
		// untouched.
		return new int[] { width, height };
	}

	@Override
	public int[] getPosition() {
		return new int[] { x, y };
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public boolean isClicked(int x, int y) {
		int left = this.x + offsetX;
		int bottom = this.y + offsetY;
		// All four edges count as inside. With bounds (10, 20, 30, 30) and offset (0, 100), the
		// hit area runs from x 10 to 40 and from y 120 to 150.
		return x >= left && x <= left + width && y >= bottom && y <= bottom + height;
	}

	@Override
	public void setAction(UIActionInterface action) {
		this.action = action;
	}

	@Override
	public void doAction() {
		// With no action set, a tap on the button does nothing.
		if (action != null) {
			action.exec();
		}
	}

	@Override
	public Texture getTexture() {
		return texture;
	}

	@Override
	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}
}
