/*
 * Serializable game participant with a name, a gender and a score. The constructor and setters
 * never leave the name or gender null: they fall back to the empty string and MALE.
 */
package com.game.andbzh.truthordare.data;

import java.io.Serializable;

public class Player implements Serializable {
	
	private static final long serialVersionUID = -3182858143216919459L;
	private String mName;
	private Gender mGender;
	private int mNbPoint;
	
	public Player( String aName, Gender aGender) {
		mName = aName;
		mGender = aGender;
		mNbPoint = 0;
		if ( mName == null )
			mName = "";
		if ( mGender == null )
			mGender = Gender.MALE;
	}
	
	public String getName() { return mName; }
	
	public void setName( String aName ) {
		mName = aName;
		if ( mName == null )
			mName = "";
		}

	public Gender getGender() { return mGender; }
	
	public void setGender( Gender aGender ) { 
		mGender = aGender;
		if ( mGender == null )
			mGender = Gender.MALE;
	}
	
	/**
	 * True for the three male genders; PlayerManager uses it to split other players into same-side
	 * and opposite-side groups.
	 */
	public boolean isAMale()
	{
		return ( mGender == Gender.MALE ||
				mGender == Gender.BI_MALE ||
				mGender == Gender.GAY_MALE );
	}

	public int getNbPoint() { return mNbPoint; }
	
	public void setNbPoint( int aNbPoint ) { mNbPoint = aNbPoint; }
	
	public void addPoint() { mNbPoint++; }
	
}
