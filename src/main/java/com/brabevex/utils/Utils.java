package com.brabevex.utils;

public class Utils {

	/**
	 * The screen density buckets that select the asset folders and sizes.
	 */
	public static enum Density {
		MDPI, HDPI, XHDPI, XXHDPI
	}
}
