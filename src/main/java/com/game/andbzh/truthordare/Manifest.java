/*
 * Holds one custom permission name as a string constant for code to reference.
 */
package com.game.andbzh.truthordare;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.game.andbzh.truthordare.permission.C2D_MESSAGE";
	}
}
