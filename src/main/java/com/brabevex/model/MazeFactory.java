/*
 * Builds integer grids for mazes, either from a JSON level file or at random. The random path
 * fills every cell with 1, then makes a number of random neighbour swaps, each raising both
 * swapped values by one. The last random grid stays in a static field.
 */
package com.brabevex.model;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class MazeFactory {
	private static int[][] model;

	public static int[][] createMaze(int cols, int rows, int n, int rounds) {
		// Both helpers get rows in their cols slot, so the outer array has length rows.
		MazeFactory.model = generateModel(rows, cols, n);
		shuffleModel(model, rows, cols, rounds);
		// clone copies only the outer array; the rows stay shared with the static model.
		return model.clone();
	}

	public static int[][] modelFromJson(FileHandle handle, int stage) {
		JsonReader reader = new JsonReader();
		JsonValue levels = reader.parse(handle);
		JsonValue configLevel = levels.get(stage);
		// Entries need row 0 to 7 and col 0 to 4; non-object entries are skipped and unlisted
		// cells stay 0.
		int[][] model = new int[8][5];
		for (int i = 0; i < configLevel.size; i++) {
			if (configLevel.get(i).isObject()) {
				JsonValue spot = configLevel.get(i);
				int row = spot.getInt("row");
				int col = spot.getInt("col");
				int value = spot.getInt("value");
				model[row][col] = value;
			}
		}
		return model;
	}

	private static int[][] generateModel(int cols, int rows, int n) {
		int size = cols * rows;
		if (size < n) {
			throw new RuntimeException("Maze is not big enough to handle " + n
					+ " circles");
		}
		int[][] picked = new int[cols][rows];
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				picked[i][j] = 1;
			}
		}
		return picked;
	}

	private static void shuffleModel(int[][] model, int cols, int rows, int n) {
		int x = MathUtils.random(cols - 1);
		int y = MathUtils.random(rows - 1);
		while (n > 0) {
			// Cells that are 0 or at least 9 are never swapped; the loop ends only after n swaps.
			if (model[x][y] == 0 || model[x][y] >= 9) {
				x = MathUtils.random(cols - 1);
				y = MathUtils.random(rows - 1);
				continue;
			}
			float rotationDegrees = 90f * MathUtils.random(3);
			int x_1 = MathUtils.clamp(MathUtils.ceil(MathUtils
					.cosDeg(rotationDegrees)) + x, 0, cols - 1);
			int y_1 = MathUtils.clamp(MathUtils.ceil(MathUtils
					.sinDeg(rotationDegrees)) + y, 0, rows - 1);
			if (model[x_1][y_1] == 0 || model[x_1][y_1] >= 9) {
				x = MathUtils.random(cols - 1);
				y = MathUtils.random(rows - 1);
				continue;
			}
			// Swapping 1 and 3 leaves 4 and 2; if clamping lands on the same cell, it rises by
			// two.
			int app = model[x_1][y_1];
			model[x_1][y_1] = model[x][y];
			model[x][y] = app;
			model[x][y]++;
			model[x_1][y_1]++;
			n--;
			x = MathUtils.random(cols - 1);
			y = MathUtils.random(rows - 1);
		}
	}
}
