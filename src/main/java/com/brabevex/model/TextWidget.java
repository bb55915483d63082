package com.brabevex.model;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A line of text drawn with its font on its batch. The y is the top of the text, as BitmapFont
 * draws downward from it. draw must be called between the batch's begin and end.
 */
public class TextWidget implements MovableInterface {

	private String text;
	private BitmapFont font;
	private SpriteBatch batch;
	private int x, y, targetY, originY;

	public void draw() {
		font.draw(batch, text, x, y);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(BitmapFont font) {
		this.font = font;
	}

	public void setSpriteBatch(SpriteBatch batch) {
		this.batch = batch;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	public int getTargetY() {
		return targetY;
	}

	public void setTargetY(int targetY) {
		this.targetY = targetY;
	}

	public int getOriginY() {
		return originY;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
	}
}
