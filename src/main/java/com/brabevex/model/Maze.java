/*
 * Holds the game grid of circles in a static array indexed [column][row] and applies the move
 * rules to it. A move from input goes through moveCircle. Legal swaps update the grid at once and
 * then animate through tweens on CircleGame.manager, and refused moves get a short shake. The
 * state field gates this: ANIMATING blocks new swaps and shakes, and callbacks restore WAITING.
 * bounceBall can mark one circle as the one that must be moved next.
 */
package com.brabevex.model;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.brabevex.animation.CircleAccessor;
import com.brabevex.game.Circle;
import com.brabevex.game.CircleGame;

public class Maze implements MazeInterface, FadeableInterface {

	/**
	 * Separate from state; only fadeIn sets and clears it, and isAnimating does not read it.
	 */
	static boolean animating = false;

	enum MAZE_STATE {
		ANIMATING, WAITING, ENDED
	}

	int cols;
	int rows;
	MAZE_STATE state;
	private float alpha;

	/**
	 * Set by bounceBall; while non-null, swapCircles accepts only this circle as circle1, then
	 * clears it.
	 */
	public static Circle expectedBall;
	static Circle[][] maze;

	private Sound swap, wrong;
	private Tween bounchingBall;
	private Preferences pref;
	/**
	 * Maze coordinates of circle2 after the last swap, which is the cell circle1 left; read by
	 * lastMove, reset by bounceBall and the constructor.
	 */
	public static int[] lastMoved;

	/**
	 * Rest position of the bouncing circle, saved before its yoyo shifts it.
	 */
	private static Vector2 bounchingStartPosition;

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public Maze(Circle[][] maze) {
		Maze.maze = maze;
		// The outer index counts columns; an empty outer array fails on maze[0].
		this.cols = maze.length;
		this.rows = maze[0].length;
		lastMoved = null;
		alpha = 1f;
		pref = Gdx.app.getPreferences("nr01");
		state = MAZE_STATE.WAITING;
	}

	@Override
	public Circle getCircleForSwap(Circle circle, Moves move) {
		int x = circle.getMazeCoords()[0];
		int y = circle.getMazeCoords()[1];
		Circle circle2 = null;
		if (circle.isOne()) {
			return null;
		}
		switch (move) {
		case UP:
			if (y - 1 < 0 || maze[x][y - 1] == null) {
				return null;
			}
			circle2 = maze[x][y - 1];
			if (circle2.isOne()) {
				return null;
			}
			break;
		case DOWN:
			if (y + 1 >= rows || maze[x][y + 1] == null) {
				return null;
			}
			circle2 = maze[x][y + 1];
			if (circle2.isOne()) {
				return null;
			}
			break;
		case LEFT:
			if (x - 1 < 0 || maze[x - 1][y] == null) {
				return null;
			}
			circle2 = maze[x - 1][y];
			if (circle2.isOne()) {
				return null;
			}
			break;
		case RIGHT:
			if (x + 1 >= cols || maze[x + 1][y] == null) {
				return null;
			}
			circle2 = maze[x + 1][y];
			if (circle2.isOne()) {
				return null;
			}
			break;
		default:
			return null;
		}
		return circle2;
	}

	public void swapCircles(final Circle circle1, final Circle circle2) {
		// This gate is the only check here; adjacency is not tested, so callers go through
		// getCircleForSwap.
		if ((state != MAZE_STATE.ANIMATING) && (expectedBall == null || expectedBall == circle1)) {
			expectedBall = null;
			state = MAZE_STATE.ANIMATING;
			Vector2 aPosition = circle2.getPosition().cpy();
					
			Vector2 bPosition = circle1.getPosition().cpy();
			// Grid slots and coordinates swap before any animation, so game logic sees the new
			// layout while circles still move on screen.
			int[] aCoords = circle1.getMazeCoords().clone();
			int[] bCoords = circle2.getMazeCoords().clone();
			circle2.setMazeCoords(aCoords);
			circle1.setMazeCoords(bCoords);
			maze[aCoords[0]][aCoords[1]] = circle2;
			maze[bCoords[0]][bCoords[1]] = circle1;
			circle1.setMoving(true);
			Timeline tl = Timeline.createParallel()
					.push(Tween
							.to(maze[bCoords[0]][bCoords[1]], CircleAccessor.POSITION_XY, 0.25f)
							.target(aPosition.x, aPosition.y)
							.ease(TweenEquations.easeOutElastic)
							.setCallback(new TweenCallback() {
								
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									switch (type) {
									case TweenCallback.COMPLETE:
										Maze.this.state = MAZE_STATE.WAITING;
										break;
									default:
										break;
									}
								}
							}));
			// A bouncing circle's current position is shifted by the yoyo, so the other circle
			// goes to the saved rest spot instead of bPosition.
			if (bounchingStartPosition != null) {
				tl.push(Tween
						.to(maze[aCoords[0]][aCoords[1]], CircleAccessor.POSITION_XY, 0.25f)
						.target(bounchingStartPosition.x, bounchingStartPosition.y)
						.ease(TweenEquations.easeOutElastic));
				bounchingStartPosition = null;
			} else {
				tl.push(Tween
						.to(maze[aCoords[0]][aCoords[1]], CircleAccessor.POSITION_XY, 0.25f)
						.target(bPosition.x, bPosition.y)
						.ease(TweenEquations.easeOutElastic));
			}

			// Completes after its 0.1 s delay, alongside the moves; only then are both numbers
			// decreased, circle1's moving flag cleared and lastMoved set.
			tl.push(Tween.mark().delay(0.1f).setUserData(new Circle[]{circle1, circle2})
					.setCallback(new TweenCallback() {
						
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							switch (type) {
							case TweenCallback.COMPLETE:
								System.out.println("finito timeout swap");
								Circle[] circles = (Circle[]) source.getUserData();
								circles[0].decreaseNumber();
								circles[1].decreaseNumber();
								circles[0].setMoving(false);
								lastMoved = circles[1].getMazeCoords();
								break;
							default:
								break;
							}
							
						}
					})
					);
					tl.start(CircleGame.manager);
			Gdx.app.log(CircleGame.TAG, "swappato");
			bounchingStartPosition = null;
			// Plays only when set and the "sound" preference is true or absent; stopping first
			// restarts it on quick repeats.
			if (swap != null && pref.getBoolean("sound", true)) {
				swap.stop();
				swap.play(1f);
			}
		}
	}

	@Override
	public boolean isValid() {
		// Mid-swap the grid is in flux, so the check is skipped and reported valid.
		if (state == MAZE_STATE.ANIMATING) {
			return true;
		}
		int cols = maze.length;
		int rows = maze[0].length;
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				if (maze[x][y] == null || maze[x][y].isOne()) {
					continue;
				}
				int counter = 0;
				if (x > 0 && maze[x - 1][y] != null && !maze[x - 1][y].isOne()) {
					counter++;
				}
				if (x < cols - 1 && maze[x + 1][y] != null && !maze[x + 1][y].isOne()) {
					counter++;
				}
				if (y > 0 && maze[x][y - 1] != null && !maze[x][y - 1].isOne()) {
					counter++;
				}
				if (y < rows - 1 && maze[x][y + 1] != null && !maze[x][y + 1].isOne()) {
					counter++;
				}
				// A circle without isOne and with no such neighbour, for example one ringed by
				// empty cells and isOne circles, leaves counter at 0 and ends the game.
				if (1 > counter) {
					state = MAZE_STATE.ENDED;
					return false;
				}
			}
		}
		return true;
	}

	public void moveCircle(Circle c, Moves move) {
		// Circles with isOne never move and only shake; others swap when a partner exists, else
		// only the wrong sound plays.
		if (c.isOne()) {
			if (pref.getBoolean("sound", true) && (wrong != null)) {
				wrong.play();
			}
			animateWrongMove(c, move);
		} else {
			Circle swap = getCircleForSwap(c, move);
			if (swap != null) {
				swapCircles(c, swap);
			} else {
				if (pref.getBoolean("sound", true) && (wrong != null)) {
					wrong.play();
				}
			}
		}
	}

	@Override
	public boolean isEnded() {
		// Returns true only when every cell of CircleGame.mazeModel, walked with this grid's
		// sizes, is empty or reports isOne, and false during animation.
		if (state == MAZE_STATE.ANIMATING) {
			return false;
		}
		int cols = maze.length;
		int rows = maze[0].length;
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				if (CircleGame.mazeModel[x][y] == null || CircleGame.mazeModel[x][y].isOne()) {
					continue;
				} else {
					state = MAZE_STATE.ENDED;
					return false;

				}
			}
		}
		return true;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public Circle getCircle(int x, int y) {
		return maze[x][y];
	}

	/**
	 * Returns the first circle whose bounds strictly contain the point, so a click exactly on an
	 * edge gives null.
	 */
	public Circle getClickedCircle(float realWorldX, float realWorldY) {
		Vector2 clickPosition = new Vector2(realWorldX, realWorldY);
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				if (maze[x][y] != null && maze[x][y].getX() < clickPosition.x
						&& clickPosition.x < maze[x][y].getX() + maze[x][y].getWidth()
						&& maze[x][y].getY() < clickPosition.y
						&& clickPosition.y < (maze[x][y].getY() + maze[x][y].getHeight())) {
					Gdx.app.log(CircleGame.TAG, "Distanza " + maze[x][y].getCenter().dst(clickPosition));
					return maze[x][y];
				}
			}
		}
		return null;
	}

	/**
	 * Takes row before col but indexes maze[col][row].
	 */
	public BaseTween<?> bounceBall(int row, int col) {
		Tween tween = null;
		Circle c = maze[col][row];
		// An empty cell returns null and changes nothing.
		if (c != null) {
			expectedBall = maze[col][row];
			lastMoved = null;
			bounchingStartPosition = c.getPosition().cpy();
			if (bounchingBall != null) {
				bounchingBall.kill();
				bounchingBall = null;
			}
			// Endless yoyo on X: a circle at x 200 with width 80 swings between 200 and 208.
			bounchingBall = Tween.to(c, CircleAccessor.POSITION_X, 0.25f)
					.target(c.getX() + c.getWidth() * 0.1f).repeatYoyo(-1, 0)
					.ease(Quad.INOUT).start(CircleGame.manager);
			tween = bounchingBall;
		}
		return tween;
	}

	/**
	 * @return the animating
	 */
	public boolean isAnimating() {
		return state == MAZE_STATE.ANIMATING;
	}

	public Timeline pushToBottom(final CircleGame game) {
		// Input stays blocked until every circle has fallen and the callback restores WAITING.
		state = MAZE_STATE.ANIMATING;
		Timeline tl = Timeline.createSequence().beginParallel();
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				if (maze[x][y] != null) {
					// Below the screen: with 5 rows and height 80 the target is -(6 * 80) = -480.
					tl.push(Tween.to(maze[x][y], CircleAccessor.POSITION_Y, 0.5f)
							.target(-(rows + 1) * maze[x][y].getHeight())
							.ease(Cubic.IN));
				}
			}
		}
		tl.end().setUserData(game).setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) {
					Maze.this.state = MAZE_STATE.WAITING;
				}
				
			}
		});
		tl.start(CircleGame.manager);
		return tl;
	}

	public Timeline pushToTop(final CircleGame game) {
		state = MAZE_STATE.ANIMATING;
		Timeline tl = Timeline.createSequence().beginParallel();
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				if (maze[x][y] != null) {
					// Mirrors pushToBottom, clearing the top edge by rows + 1 circle heights.
					tl.push(Tween.to(maze[x][y], CircleAccessor.POSITION_Y, 0.5f)
							.target(Gdx.graphics.getHeight()
									+ (rows + 1) * maze[x][y].getHeight())
							.ease(Cubic.IN));
				}
			}
		}
		tl.setUserData(game).setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) {
					Maze.this.state = MAZE_STATE.WAITING;
				}
				
			}
		}).end().start(CircleGame.manager);
		return tl;
	}
	

	/**
	 * Moves every circle's Y to screen height plus its own height over 0.5 s, tracked by the
	 * animating flag, not state.
	 */
	public void fadeIn() {
		animating = true;
		Timeline tl = Timeline.createSequence().beginParallel();
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				if (maze[x][y] != null) {
					tl.push(Tween.to(maze[x][y], CircleAccessor.POSITION_Y, 0.5f)
							.target(Gdx.graphics.getHeight()
									+ maze[x][y].getHeight())
							.ease(Cubic.IN));
				}
			}
		}
		tl.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) {
					animating = false;
				}
				
			}
		}).end().start(CircleGame.manager);
	}
	/**
	 * @param swap
	 *            the swap to set
	 */
	public void setSwapSound(Sound swap) {
		this.swap = swap;
	}

	/**
	 * @param wrong
	 *            the wrong to set
	 */
	public void setWrongSound(Sound wrong) {
		this.wrong = wrong;
	}
	
	public void animateWrongMove(final Circle c, Moves move) {
		if (state == MAZE_STATE.ANIMATING) {
			return;
		}
		state = MAZE_STATE.ANIMATING;
		c.setMoving(true);
		float x = c.getX();
		float y = c.getY();
		float targetX = c.getX();
		float targetY = c.getY();
		// World space is y-up, so UP adds 50 to Y; the circle goes out in 0.05 s and back to the
		// captured x and y in 0.05 s.
		switch (move) {
		case UP:
			targetY += 50;
			break;
		case DOWN:
			targetY -= 50;
			break;
		case LEFT:
			targetX -= 50;
			break;
		case RIGHT:
			targetX += 50;
			break;
		default:
			break;
		}
		Timeline.createSequence()
		.push(Tween.to(c, CircleAccessor.POSITION_XY, 0.05f).target(targetX, targetY).ease(Quad.IN))
		.push(Tween.to(c, CircleAccessor.POSITION_XY, 0.05f).target(x, y).ease(Quad.OUT)).setUserData(c).setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				switch (type) {
				case TweenCallback.COMPLETE:
					Maze.this.state = MAZE_STATE.WAITING;
					((Circle) source.getUserData()).setMoving(false);
					break;

				default:
					break;
				}
			}
		}).start(CircleGame.manager);
	}
	
	public boolean lastMove(int row, int col) {
		// lastMoved holds [column, row], so col is compared with index 0.
		return lastMoved != null && col == lastMoved[0] && row == lastMoved[1];
	}
}
