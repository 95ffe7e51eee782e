/*
 * Holds one gage entry: its level, per-gender audience flags, mTo, a text field plus six language
 * texts, and custom, active and show markers. The flags live in three two-slot arrays, with slot 0
 * for men and slot 1 for women. The constructors, the setGenre setters, isOk,
 * isSameSexualTendance, toString and IGageDeserializer all address the flags by those two indexes.
 * isOk picks one slot from a player's gender to decide whether the entry fits that player.
 */
package com.game.andbzh.truthordare.data.gage;

import com.game.andbzh.truthordare.data.Player;

import java.io.Serializable;

public abstract class IGage implements Serializable
{

    //----------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 4142259718536055050L;

    //----------------------------------------------------------------------------------------------
    public static final int SEXE_UNI = 0;
    /**
     * These are not used as indexes here; SEXE_FEM (2) serves only as the length of the flag
     * arrays, giving indexes 0 and 1.
     */
    public static final int SEXE_HOM = 1;
    public static final int SEXE_FEM = 2;

    // constante definissant le type de gage
    public final static int TYPE_NORMAL = 0;
    /**
     * These level values go into mType and are written to JSON as "level".
     */
    public final static int TYPE_SEXY = 1;
    public final static int TYPE_HOT = 2;

    /**
     * No range check is made; any int read from "level" is kept as is.
     */
    public int mType;
    /**
     * Constructors and setters write into these arrays rather than replacing them, so each keeps
     * its two slots.
     */
    public boolean[] mIsForHetero = new boolean[SEXE_FEM]; // [0] homme, [1] femme
    public boolean[] mIsForGay = new boolean[SEXE_FEM];
    public boolean[] mIsForBi = new boolean[SEXE_FEM];

    /**
     * Written to and read from JSON under "pto"; otherwise only stored and printed.
     */
    public int mTo;

    /**
     * Set only by deserialization from "_id"; the constructors leave it at 0.
     */
    public int mId;

    /**
     * Set by the constructors and setEnonce but not part of the JSON form; toString prints
     * mEnonceFR instead.
     */
    public String mEnonce;
    public boolean mIsCustom;

    public boolean mIsActive;

    /**
     * Not serialized, and reset to 0 on every load.
     */
    public int mShow = 0;

    /**
     * Each language text defaults to "" and maps to a matching desc_xx JSON key.
     */
    public String mEnonceFR = "";
    public String mEnonceIT = "";
    public String mEnonceES = "";
    public String mEnonceDE = "";
    public String mEnoncePT = "";
    public String mEnonceEN = "";

    //----------------------------------------------------------------------------------------------
    public IGage()
    {

    }

    //----------------------------------------------------------------------------------------------
    public IGage(int aType, boolean[] aGenreHommeHH, boolean[] aGenreFemmeHH, boolean[] aGenreHybHH, int aTo, String aEnonce, boolean aIsCustom, boolean aIsActif)
    {
        // aGenreHommeHH feeds mIsForHetero, aGenreFemmeHH feeds mIsForGay and aGenreHybHH feeds
        // mIsForBi, each across both gender slots.
        this.mType = aType;
        this.mTo = aTo;
        this.mEnonce = aEnonce;
        this.mIsCustom = aIsCustom;
        this.mIsActive = aIsActif;

        // Copies element by element, so every input array needs at least two entries, and later
        // edits to the caller's arrays do not affect this gage.
        mIsForHetero[0] = aGenreHommeHH[0];
        mIsForHetero[1] = aGenreHommeHH[1];

        mIsForGay[0] = aGenreFemmeHH[0];
        mIsForGay[1] = aGenreFemmeHH[1];

        mIsForBi[0] = aGenreHybHH[0];
        mIsForBi[1] = aGenreHybHH[1];

    }
    //----------------------------------------------------------------------------------------------
    public IGage(int aType, boolean[] aGenreHommeHH, boolean[] aGenreFemmeHH, boolean[] aGenreHybHH, int aTo, String aEnonce, boolean aIsCustom)
    {
        // Supplies aIsActif as true, so gages built without the flag start active.
        this(aType, aGenreHommeHH, aGenreFemmeHH, aGenreHybHH, aTo, aEnonce, aIsCustom, true);
    }

    //----------------------------------------------------------------------------------------------
    public boolean isCustom()
    {
        return mIsCustom;
    }

    //----------------------------------------------------------------------------------------------
    public void setIsCustom(boolean aIsCustom)
    {
        mIsCustom = aIsCustom;
    }

    //----------------------------------------------------------------------------------------------
    public void setType(int aType)
    {
        mType = aType;
    }

    //----------------------------------------------------------------------------------------------
    public int getType()
    {
        return mType;
    }

    //----------------------------------------------------------------------------------------------
    public void setEnonce(String aEnonce)
    {
        mEnonce = aEnonce;
    }

    //----------------------------------------------------------------------------------------------
    public String getEnonce()
    {
        return mEnonce;
    }

    //----------------------------------------------------------------------------------------------
    public int getTo()
    {
        return mTo;
    }

    //----------------------------------------------------------------------------------------------
    public void setGenreHomme(boolean aGenreHh, boolean aGenreHg, boolean aGenreHb)
    {
        // Writes slot 0 of all three arrays; setGenreFemme below does the same on slot 1.
        mIsForHetero[0] = aGenreHh;
        mIsForGay[0] = aGenreHg;
        mIsForBi[0] = aGenreHb;
    }

    //----------------------------------------------------------------------------------------------
    public void setGenreFemme(boolean aGenreHh, boolean aGenreHg, boolean aGenreHb)
    {
        mIsForHetero[1] = aGenreHh;
        mIsForGay[1] = aGenreHg;
        mIsForBi[1] = aGenreHb;
    }

    //----------------------------------------------------------------------------------------------
    public boolean isOk( Player aPlayer)
    {
        boolean result = false;

        // The gender picks the array and the slot. Plain MALE and FEMALE read the hetero array,
        // GAY_ values read gay and BI_ values read bi; male forms use slot 0 and female forms slot
        // 1. For example, a BI_FEMALE player with mIsForBi = {true, false} gets false.
        switch( aPlayer.getGender() )
        {
            case MALE:
                result = mIsForHetero[0]; // genre homme 0
                break;

            case FEMALE:
                result = mIsForHetero[1]; // Genre femme 1
                break;

            case GAY_MALE:
                result = mIsForGay[0];
                break;

            case GAY_FEMALE:
                result = mIsForGay[1];
                break;

            case BI_MALE:
                result = mIsForBi[0];
                break;

            case BI_FEMALE:
                result = mIsForBi[1];
                break;

            // Any other gender value keeps result false, so the gage never fits such a player.
            default:
                break;
        }

        return result;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public String toString()
    {
        // Prints the three men's flags before the three women's flags, and mEnonceFR rather than
        // mEnonce, for example
        // "lev=2;HH=true;HG=false;HB=false;FH=true;FG=false;FB=false;to=3;act=true;eno=...".
        return "lev=" + mType + ";HH=" + mIsForHetero[0] + ";HG=" + mIsForGay[0] + ";HB=" + mIsForBi[0] + ";FH=" + mIsForHetero[1] + ";FG=" + mIsForGay[1] + ";FB=" + mIsForBi[1] + ";to=" + mTo + ";act=" + mIsActive + ";eno=" + mEnonceFR;
    }

    //----------------------------------------------------------------------------------------------
    public boolean isSameSexualTendance( IGage aGage )
    {
        // Compares all six flags and ignores level, text, mTo and active state. Two gages match
        // only when every slot is equal.
        return ((mIsForHetero[0] == aGage.mIsForHetero[0]) && (mIsForGay[0] == aGage.mIsForGay[0]) && (mIsForBi[0] == aGage.mIsForBi[0]) &&
                (mIsForHetero[1] == aGage.mIsForHetero[1]) && (mIsForGay[1] == aGage.mIsForGay[1]) && (mIsForBi[1] == aGage.mIsForBi[1]));
    }

    //----------------------------------------------------------------------------------------------
    public abstract String getXMLDesc();

    //----------------------------------------------------------------------------------------------
    static public class SexualTendance
    {
        /**
         * Bundles the same three two-slot arrays, so the Action and Verite constructors can take a
         * full audience set as one argument.
         */
        public boolean[] mIsForHetero = new boolean[SEXE_FEM]; // [0] homme, [1] femme
        public boolean[] mIsForGay = new boolean[SEXE_FEM];
        public boolean[] mIsForBi = new boolean[SEXE_FEM];
    }
}
