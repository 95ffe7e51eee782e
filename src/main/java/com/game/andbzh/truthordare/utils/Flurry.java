/*
 * Holds a single public string constant, API, for use elsewhere.
 */
package com.game.andbzh.truthordare.utils;

public class Flurry {
	public static final String API = "YOUR_FLURRY_API_KEY";
}
