/*
 * Turns a press followed by a swipe on a circle into a maze move. touchDown flips the screen y
 * into y-up world space, stores the start point and asks the maze for the circle under it. panStop
 * stores the end point, and fling sends the normalized start-to-end direction, matched to one of
 * the four axes, to moveCircle. fling uses whatever end panStop last stored.
 */
package com.brabevex.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.brabevex.game.Circle;
import com.brabevex.game.CircleGame;
import com.brabevex.model.Maze;

public class CircleGestureListener implements GestureDetector.GestureListener {
	/**
	 * Read once at construction, and every y is flipped against it, so later changes to the screen
	 * height are not picked up.
	 */
	private float worldHeight = Gdx.graphics.getHeight();
	private Circle clicked;
	private Vector2 start = new Vector2(), end = new Vector2();
	private int currentButton;
	private Maze maze;

	public CircleGestureListener(Maze maze){
		this.maze = maze;	
	}	
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		start.set(x, worldHeight - y);
		currentButton = button;
		clicked = maze.getClickedCircle(x, worldHeight - y);
		return true;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if (clicked != null) {
			Gdx.app.log(CircleGame.TAG, "flying " + velocityX + ":" + (-1f * velocityY));
			Vector2 dist = end.cpy();
			dist.sub(start);
			dist.nor();
			// epsilonEquals allows 0.25 on each component. A drag of (1, 10) normalizes to about
			// (0.10, 0.99) and counts as UP, while (3, 4) gives (0.6, 0.8), matches no axis and
			// moves nothing.
			if (dist.epsilonEquals(new Vector2(0f, 1f), 0.25f)) {
				maze.moveCircle(clicked, Maze.Moves.UP);
			} else if (dist.epsilonEquals(new Vector2(1f, 0f), 0.25f)) {
				maze.moveCircle(clicked, Maze.Moves.RIGHT);
			} else if (dist.epsilonEquals(new Vector2(0f, -1f), 0.25f)) {
				maze.moveCircle(clicked, Maze.Moves.DOWN);
			} else if (dist.epsilonEquals(new Vector2(-1f, 0f), 0.25f)) {
				maze.moveCircle(clicked, Maze.Moves.LEFT);
			}
		}
		return true;

	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		end.set(x, worldHeight - y);
		return true;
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
