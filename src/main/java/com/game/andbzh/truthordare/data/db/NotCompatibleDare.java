/*
 * Checked exception thrown by getDesc when a gage has no text.
 */
package com.game.andbzh.truthordare.data.db;

public class NotCompatibleDare extends Exception
{
	
	private static final long serialVersionUID = -4207100271911455142L;

	public NotCompatibleDare()
	{
		super();
	}
}
