/*
 * Exposes a Logo's position, angle and alpha to the tween engine under three tween type codes, so
 * one accessor drives moving, spinning and fading animations.
 */
package com.brabevex.animation;

import aurelienribon.tweenengine.TweenAccessor;

import com.brabevex.model.Logo;

public class LogoAccessor implements TweenAccessor<Logo> {

	public static final int POSITION_XY = 1;
	public static final int CLOCKWISE_ROTATION = 2;
	public static final int ALPHA_CHANNEL = 3;

	@Override
	public int getValues(Logo target, int tweenType, float[] returnValues) {
		// Only POSITION_XY uses two slots; rotation and alpha keep the default of one, and an
		// unknown type reports -1.
		int returnValuesCount = 1;
		switch (tweenType) {
			case POSITION_XY:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				returnValuesCount = 2;
				break;
			case CLOCKWISE_ROTATION:
				returnValues[0] = target.getAngle();
				break;
			case ALPHA_CHANNEL:
				returnValues[0] = target.getAlpha();
				break;
			default:
				assert false; // Should not happen
				returnValuesCount = -1;
				break;
		}
		return returnValuesCount;
	}

	@Override
	public void setValues(Logo target, int tweenType, float[] newValues) {
		// Writes back in the same slot order that getValues fills: x in slot 0 and y in slot 1.
		switch (tweenType) {
			case POSITION_XY:
				target.setX(newValues[0]);
				target.setY(newValues[1]);
				break;
			case CLOCKWISE_ROTATION:
				target.setAngle(newValues[0]);
				break;
			case ALPHA_CHANNEL:
				target.setAlpha(newValues[0]);
				break;
			default:
				assert false; // Should not happen
				break;
		}
	}

}
