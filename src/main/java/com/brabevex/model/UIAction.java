/*
 * Base for button actions that may carry a level number; exec is left to subclasses.
 */
package com.brabevex.model;

import com.brabevex.game.Main;

public abstract class UIAction implements UIActionInterface {

	private int level;
	@SuppressWarnings("unused")
	private Main game;
	
	public UIAction() {
		super();
	}
	
	public UIAction(int level) {
		super();
		this.level = level;
	}
	
	public int getLevel(){
		return level;
	}

}
