/*
 * Supplies fixed GIF-creation settings: a directory name plus getters that return constants
 * instead of reading stored state, so every call yields the same value regardless of user choices.
 */
package com.game.andbzh.truthordare.gif;

/**
 * Fixed settings used for GIF creation
 */
public class GifPreference {

    public static final String DIR_GIF = "TOD_gif";

    public static int getFPS() {
        return 8;
    }
    public static int getMaxTimer() {
        return 10;
    }
    public static int getQuality() {
        return 90;
    }
    public static boolean getRepeat() {
        return true;
    }
    public static boolean getVignette() {
        return false;
    }
    public static boolean getCaption() {
        return false;
    }
    public static boolean getHintSeen() {
        return false;
    }



}
