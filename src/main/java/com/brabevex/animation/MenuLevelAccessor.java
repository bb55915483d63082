/*
 * Lets the tween engine animate a vertical menu's Y offset, the one value this accessor exposes,
 * under POSITION_Y.
 */
package com.brabevex.animation;

import aurelienribon.tweenengine.TweenAccessor;

import com.brabevex.model.VerticalMenu;

public class MenuLevelAccessor implements TweenAccessor<VerticalMenu> {

	public static final int POSITION_Y = 1;

	@Override
	public int getValues(VerticalMenu target, int tweenType, float[] returnValues) {
		// Starts at zero, so an unknown type reports that no values were read; POSITION_Y raises
		// it to one.
		int returnValuesCount = 0;
		switch (tweenType) {
			case POSITION_Y:
				returnValues[0] = target.getOffsetY();
				returnValuesCount = 1;
				break;
			default:
				assert false; // Should not happen
				break;
		}

		return returnValuesCount;
	}

	@Override
	public void setValues(VerticalMenu target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case POSITION_Y:
				target.setOffsetY(newValues[0]);
				break;
			default:
				assert false; // Should not happen
				break;
		}
	}

}
