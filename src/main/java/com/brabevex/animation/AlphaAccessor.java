/*
 * Lets the tween engine read and write the alpha of any fadeable object, so fades are animated
 * through one tween type, ALPHA, which carries a single float.
 */
package com.brabevex.animation;

import aurelienribon.tweenengine.TweenAccessor;

import com.brabevex.model.FadeableInterface;

public class AlphaAccessor implements TweenAccessor<FadeableInterface> {

	public static final int ALPHA = 1;

	@Override
	public int getValues(FadeableInterface target, int tweenType, float[] returnValues) {
		// Defaults to one value; an unknown type resets it to zero so no value is reported as
		// read.
		int returnValuesCount = 1;
		switch (tweenType) {
			case ALPHA:
				returnValues[0] = target.getAlpha();
				break;
			default:
				assert false; // Should not happen
				returnValuesCount = 0;
				break;
		}

		return returnValuesCount;
	}

	@Override
	public void setValues(FadeableInterface target, int tweenType, float[] newValues) {

		switch (tweenType) {
			case ALPHA:
				target.setAlpha(newValues[0]);
				break;
			default:
				// Should not happen
				break;
		}

	}
}
