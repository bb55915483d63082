/*
 * Gives read and write access to an alpha value.
 */
package com.brabevex.model;

public interface FadeableInterface {
	float getAlpha();
	void setAlpha(float alpha);
}
