/*
 * Defines the dare kind of gage: a concrete IGage whose constructors pass all their arguments up
 * to the IGage constructors. There, the two-slot audience arrays are copied element by element
 * into the gage's own arrays. ActionDeserializer builds an Action through the no-argument
 * constructor and then fills its fields from JSON.
 */
package com.game.andbzh.truthordare.data.gage;

public class Action extends IGage
{
    //----------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 8045735120131830074L;

    //----------------------------------------------------------------------------------------------
    public Action()
    {
        // Leaves every field at its default: all flags false, mType and mTo 0, mEnonce null and
        // mIsActive false. ActionDeserializer starts from this state and overwrites each
        // serialized field.
        super();
    }

    //----------------------------------------------------------------------------------------------
    public Action(int aType, boolean[] aGenreHommeHH, boolean[] aGenreFemmeHH, boolean[] aGenreHybHH, int aTo, String aEnonce, boolean aIsCustom)
    {
        // Goes through the IGage chain that sets mIsActive to true.
        super(aType, aGenreHommeHH, aGenreFemmeHH, aGenreHybHH, aTo, aEnonce, aIsCustom);
    }

    //----------------------------------------------------------------------------------------------
    public Action(int aType, boolean[] aGenreHommeHH, boolean[] aGenreFemmeHH, boolean[] aGenreHybHH, int aTo, String aEnonce, boolean aIsCustom, boolean aIsActive)
    {
        super(aType, aGenreHommeHH, aGenreFemmeHH, aGenreHybHH, aTo, aEnonce, aIsCustom, aIsActive);
    }

    //----------------------------------------------------------------------------------------------
    public Action(int aType, SexualTendance aHH, int aTo, String aEnonce, boolean aIsCustom, boolean aIsActive )
    {
        // Unpacks the SexualTendance arrays in the order hetero, gay, bi. IGage copies only slots
        // 0 and 1 of each, so later changes to aHH do not reach this gage.
        super(aType, aHH.mIsForHetero, aHH.mIsForGay, aHH.mIsForBi, aTo, aEnonce, aIsCustom, aIsActive);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public String getXMLDesc()
    {
        StringBuilder result = new StringBuilder("");
        return result.toString();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public String toString()
    {
        // Prefixes IGage's summary, giving for example "action:lev=1;HH=true;HG=false;...".
        return "action:" + super.toString();
    }
}
