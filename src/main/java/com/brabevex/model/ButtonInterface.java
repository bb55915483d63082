package com.brabevex.model;

import com.badlogic.gdx.graphics.Texture;

/**
 * A clickable rectangle with a texture and an action. Position and size are whole numbers, as
 * given to setBounds.
 */
public interface ButtonInterface {


	/**
	 * Return sizes of the button
	 * 
	 * @return an array with width at first index and height at second one
	 */
	int[] getSizes();

	/**
	 * Return the position of the button
	 * 
	 * @return an array with starting x coordinate at first index and starting y
	 *         coordinate at second one.
	 */
	int[] getPosition();

	/**
	 * Set the bounds of the button
	 * 
	 * @param x
	 *            starting x coordinate
	 * @param y
	 *            starting y coordinate
	 * @param width
	 *            width of the button
	 * @param height
	 *            height of the button
	 */
	void setBounds(int x, int y, int width, int height);

	/**
	 * Check if the button is clicked on its bounds
	 * 
	 * @param x
	 *            the x coordinate of the point
	 * @param y
	 *            the y coordinate of the point
	 * @return true if the point is in the button, false otherwise
	 */
	boolean isClicked(int x, int y);

	/**
	 * Associate an action to the button
	 * 
	 * @param action
	 *            an object implementing <code>UIActionInterface</code> which defines
	 *            a method <code>exec</code>. This methods will be called when
	 *            <code>doAction</code> is called.
	 */
	void setAction(UIActionInterface action);

	/**
	 * Perform the action associated to the button
	 * 
	 * @see #setAction(UIActionInterface)
	 */
	void doAction();

	/**
	 * Return the texture associated with the button
	 * 
	 * @return the texture associated with the button
	 */
	Texture getTexture();

	/**
	 * Replaces the texture later returned by getTexture.
	 */
	void setTexture(Texture texture);

	/**
	 * Opacity of the button. It has the same signature as FadeableInterface.getAlpha, but this
	 * interface has no setter.
	 */
	float getAlpha();
}
