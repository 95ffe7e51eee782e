/*
 * Defines the truth kind of gage: a concrete IGage whose constructors pass everything up to IGage,
 * where the two-slot audience arrays are copied element by element. VeriteDeserializer creates a
 * Verite empty and fills it from JSON. It keeps IGage's toString unchanged.
 */
package com.game.andbzh.truthordare.data.gage;

public class Verite extends IGage {

    //----------------------------------------------------------------------------------------------
    private static final long serialVersionUID = -5506897409483027955L;

    //----------------------------------------------------------------------------------------------
    public Verite()
    {
        // Leaves all fields at their defaults, including mIsActive false, until deserialization
        // sets them.
        super();
    }

    //----------------------------------------------------------------------------------------------
    public Verite(int aType, boolean[] aGenreHommeHH, boolean[] aGenreFemmeHH, boolean[] aGenreHybHH, int aTo, String aEnonce, boolean aIsCustom)
    {
        // Goes through the IGage chain that sets mIsActive to true.
        super(aType, aGenreHommeHH, aGenreFemmeHH, aGenreHybHH, aTo, aEnonce, aIsCustom);
    }

    //----------------------------------------------------------------------------------------------
    public Verite(int aType, boolean[] aGenreHommeHH, boolean[] aGenreFemmeHH, boolean[] aGenreHybHH, int aTo, String aEnonce, boolean aIsCustom, boolean aIsActive)
    {
        super(aType, aGenreHommeHH, aGenreFemmeHH, aGenreHybHH, aTo, aEnonce, aIsCustom, aIsActive);
    }

    //----------------------------------------------------------------------------------------------
    public Verite(int aType, SexualTendance aHH, int aTo, String aEnonce, boolean aIsCustom, boolean aIsActive )
    {
        // Unpacks the SexualTendance arrays in the order hetero, gay, bi. Only slots 0 and 1 are
        // copied, so aHH stays independent of this gage.
        super(aType, aHH.mIsForHetero, aHH.mIsForGay, aHH.mIsForBi, aTo, aEnonce, aIsCustom, aIsActive);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public String getXMLDesc()
    {
        StringBuilder result = new StringBuilder("");
        return result.toString();
    }
}
