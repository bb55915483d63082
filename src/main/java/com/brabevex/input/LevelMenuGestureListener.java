package com.brabevex.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.brabevex.model.Button;
import com.brabevex.model.VerticalMenu;

/**
 * Scrolls the level column: a touch stops it, a drag moves it, a fling throws it and a tap runs
 * the level under the finger. Touch y grows downward, so taps are turned into the y-up world.
 */
public class LevelMenuGestureListener implements GestureDetector.GestureListener {
	private VerticalMenu menu;

	public LevelMenuGestureListener(VerticalMenu menu) {
		this.menu = menu;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		menu.stop();
		return true;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		Button touched = menu.getTouchedButton((int) x, (int) (Gdx.graphics.getHeight() - y));
		if (touched != null) {
			touched.doAction();
		}
		return true;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		menu.swipeY(velocityY);
		return true;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		menu.moveY(deltaY);
		return true;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}
}
