/*
 * Connects the tween engine to a Circle's position: each tween type picks which coordinates are
 * read into, or written from, the engine's value array, one slot per animated value.
 */
package com.brabevex.animation;

import aurelienribon.tweenengine.TweenAccessor;

import com.brabevex.game.Circle;

public class CircleAccessor implements TweenAccessor<Circle> {

	public static final int POSITION_XY = 1;
	public static final int POSITION_Y = 2;
	public static final int POSITION_X = 3;

	@Override
	public int getValues(Circle target, int tweenType, float[] returnValues) {
		// POSITION_XY fills two slots and reports 2, the single-axis types keep the default of 1,
		// and an unknown type reports -1.
		int returnValuesCount = 1;
		switch (tweenType) {
			case POSITION_XY:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				returnValuesCount = 2;
				break;
			case POSITION_Y:
				returnValues[0] = target.getY();
				break;
			case POSITION_X:
				returnValues[0] = target.getX();
				break;
			default:
				assert false; // Should not happen
				returnValuesCount = -1;
				break;
		}
		return returnValuesCount;
	}

	@Override
	public void setValues(Circle target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case POSITION_XY:
				// Each Circle setter rounds the value and rebuilds its center and bounds.
				target.setX(newValues[0]);
				target.setY(newValues[1]);
				break;
			case POSITION_Y:
				target.setY(newValues[0]);
				break;
			case POSITION_X:
				target.setX(newValues[0]);
				break;
			default:
				assert false; // Should not happen
				break;
		}
	}

}
