package com.brabevex.model;

/**
 * Action that can be associated to a button and executed through
 * <code>exec</code>.
 *
 */
public interface UIActionInterface {
	/**
	 * Run when ButtonInterface.doAction is called.
	 */
	void exec();
}
