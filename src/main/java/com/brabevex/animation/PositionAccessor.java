/*
 * Animates the position of any movable object through the tween engine, on both axes or on one,
 * reading floats from the target and writing them back as whole numbers.
 */
package com.brabevex.animation;

import aurelienribon.tweenengine.TweenAccessor;

import com.brabevex.model.MovableInterface;

public class PositionAccessor implements TweenAccessor<MovableInterface> {

	public static final int POSITION_XY = 1;
	public static final int POSITION_X = 2;
	public static final int POSITION_Y = 3;

	@Override
	public int getValues(MovableInterface target, int tweenType, float[] returnValues) {
		// Stays zero unless a known type matches, so unknown types report no values.
		int returnValuesCount = 0;
		switch (tweenType) {
			case POSITION_XY:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				returnValuesCount = 2;
				break;
			case POSITION_X:
				returnValues[0] = target.getX();
				returnValuesCount = 1;
				break;
			case POSITION_Y:
				returnValues[0] = target.getY();
				returnValuesCount = 1;
				break;
			default:
				// Should not happen
				break;
		}
		return returnValuesCount;
	}

	@Override
	public void setValues(MovableInterface target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case POSITION_XY:
				// The casts drop the fraction toward zero, so a tweened 12.9 lands on 12 and -0.5
				// lands on 0; frames between the endpoints move in whole steps.
				target.setX((int) newValues[0]);
				target.setY((int) newValues[1]);
				break;
			case POSITION_X:
				target.setX((int) newValues[0]);
				break;
			case POSITION_Y:
				target.setY((int) newValues[0]);
				break;
			default:
				// Should not happen
				break;
		}
	}

}
