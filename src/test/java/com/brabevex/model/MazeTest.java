/*
 * Builds boards straight from int rows and checks Maze's swap rules, its animated moves and every
 * shipped level. Moves are tweened by the manager that Device.start creates, which is why each
 * test first takes that manager into CircleGame and registers the Circle accessor. settle then
 * advances the manager by half a second, ten steps of 0.05, before results are read.
 */
package com.brabevex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.brabevex.animation.CircleAccessor;
import com.brabevex.game.Circle;
import com.brabevex.game.CircleGame;
import com.brabevex.host.Device;
import com.brabevex.host.Gles20Shadow;
import com.brabevex.model.MazeInterface.Moves;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The board's rules, and the shipped levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class MazeTest {

	@Before
	public void startTheGame() {
		CircleGame.manager = Device.start().game().manager;
		Tween.registerAccessor(Circle.class, new CircleAccessor());
	}

	/** A board as the game builds it: rows[row][col], 0 for an empty cell. */
	private static Maze maze(int[][] rows) {
		// The grid is indexed [col][row], the transpose of rows, so rows[row][col] lands in
		// grid[col][row]. Balls are placed 100 apart, with y falling as the row grows.
		Circle[][] grid = new Circle[rows[0].length][rows.length];
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < rows[0].length; col++) {
				if (rows[row][col] != 0) {
					grid[col][row] = new Circle(rows[row][col], new Vector2(col * 100, -row * 100), new int[] { col, row }, 80, 80);
				}
			}
		}
		// CircleGame's static model and the new Maze share this same grid of balls.
		CircleGame.mazeModel = grid;
		return new Maze(grid);
	}

	private static void settle() {
		for (int i = 0; i < 10; i++) {
			CircleGame.manager.update(0.05f);
		}
	}

	@Test
	public void onlyTwoNeighboursAboveOneSwap() {
		Maze maze = maze(new int[][] { { 2, 1, 0 }, { 3, 0, 0 }, { 0, 0, 2 } });
		Circle corner = maze.getCircle(0, 0);
		// A swap needs both balls above 1. The corner 2 may go down onto the 3, but not right onto
		// a 1, off the board, or into an empty cell.
		assertSame(maze.getCircle(0, 1), maze.getCircleForSwap(corner, Moves.DOWN));
		assertNull(maze.getCircleForSwap(corner, Moves.RIGHT)); // a one
		assertNull(maze.getCircleForSwap(corner, Moves.UP)); // off the board
		assertNull(maze.getCircleForSwap(corner, Moves.LEFT));
		assertNull(maze.getCircleForSwap(maze.getCircle(1, 0), Moves.LEFT)); // a one itself
		assertNull(maze.getCircleForSwap(maze.getCircle(0, 1), Moves.RIGHT)); // an empty cell
		assertNull(maze.getCircleForSwap(maze.getCircle(2, 2), Moves.RIGHT));
		assertNull(maze.getCircleForSwap(maze.getCircle(2, 2), Moves.DOWN));
		assertFalse(maze.isValid()); // the 2 in the corner has no neighbour above 1
		assertFalse(maze.isEnded());
	}

	@Test
	public void aSwapLowersBothBallsToAWinOrALoss() {
		// Swapping the two 2s lowers each to 1, so the row becomes 1 1 1, which is both valid and
		// ended.
		Maze won = maze(new int[][] { { 2, 2, 1 } });
		won.moveCircle(won.getCircle(0, 0), Moves.RIGHT);
		settle();
		assertEquals(1, won.getCircle(0, 0).getNumber());
		assertEquals(1, won.getCircle(1, 0).getNumber());
		assertTrue(won.isValid());
		assertTrue(won.isEnded());

		// The 3 moved right onto the 2: both lower and trade places. This leaves the new 2 at (1,
		// 0) with only ones beside it, so the board is not valid.
		Maze lost = maze(new int[][] { { 3, 2 }, { 0, 1 } });
		Circle three = lost.getCircle(0, 0);
		lost.moveCircle(three, Moves.RIGHT);
		settle();
		assertSame(three, lost.getCircle(1, 0));
		assertEquals(2, three.getNumber());
		assertEquals(1, lost.getCircle(0, 0).getNumber());
		assertFalse(lost.isValid());
	}

	@Test
	public void aBallAtOneOnlyShakes() {
		// A 1 cannot swap, so the move only shakes it. The ball is animating right after the move,
		// and once settled it is back at x 0 with the same number and cell.
		Maze maze = maze(new int[][] { { 1, 2 }, { 0, 2 } });
		Circle one = maze.getCircle(0, 0);
		maze.moveCircle(one, Moves.RIGHT);
		assertTrue(maze.isAnimating());
		settle();
		assertSame(one, maze.getCircle(0, 0));
		assertEquals(1, one.getNumber());
		assertEquals(0f, one.getX(), 0f);
		assertFalse(maze.isAnimating());
	}

	@Test
	public void everyShippedLevelFitsTheBoardAndStartsPlayable() {
		// livelli.json must hold exactly 100 levels. The loop checks levels 2 to 100, reading
		// level n at index n - 1.
		assertEquals(100, new com.badlogic.gdx.utils.JsonReader().parse(Gdx.files.internal("livelli.json")).size);
		for (int level = 2; level <= 100; level++) {
			int[][] model = MazeFactory.modelFromJson(Gdx.files.internal("livelli.json"), level - 1);
			for (int[] row : model) {
				for (int value : row) {
					// Each cell must be 0 for empty, or a number from 1 to 10.
					assertTrue("level " + level, value >= 0 && value <= 10);
				}
			}
			Maze maze = maze(model);
			assertTrue("level " + level, maze.isValid());
			assertFalse("level " + level, maze.isEnded());
		}
	}
}
