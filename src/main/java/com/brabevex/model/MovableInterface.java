/*
 * Gets and sets an integer x and y position.
 */
package com.brabevex.model;

public interface MovableInterface {
	int getY();
	int getX();
	void setY(int y);
	void setX(int x);
}
