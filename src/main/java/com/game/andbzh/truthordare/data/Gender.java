/*
 * Six player genders, each with a fixed int code from 0 to 5 used for storage; fromValue and
 * getValue convert between a gender and its code.
 */
package com.game.andbzh.truthordare.data;

public enum Gender {
	
	MALE, FEMALE, GAY_MALE, GAY_FEMALE, BI_MALE, BI_FEMALE;
	
	public static Gender fromValue( int value )
	{
		// Any code outside 0–5 keeps this MALE default.
		Gender g = MALE;
		switch ( value )
		{
		case 0 :
			g =  MALE;
			break;
		case 1 :
			g =  FEMALE;
			break;
		case 2 :
			g =  GAY_MALE;
			break;
		case 3 :
			g =  GAY_FEMALE;
			break;
		case 4 :
			g =  BI_MALE;
			break;
		case 5 :
			g =  BI_FEMALE;
			break;
		}
		return g;
	}
	
	public static int getValue( Gender aGender )
	{
		int val = 0;
		
		switch ( aGender )
		{
		case FEMALE :
			val = 1;
			break;
		case GAY_MALE :
			val = 2;
			break;
		case GAY_FEMALE :
			val = 3;
			break;
		case BI_MALE :
			val = 4;
			break;
		case BI_FEMALE :
			val = 5;
			break;
		case MALE :
			val = 0;
			break;
		}
			return val;
	}

}
