package com.game.andbzh.truthordare.adapter;

/**
 * Chooses what a click on an adapter item does in action mode.
 */
public enum ItemClickInActionModePolicy {
    //
    // Enum values
    // -------------------------------------------------------------------------------

    /**
     * select the adapter item(s)
     */
    SELECT,

    /**
     * open the adapter item(s)
     */
    OPEN
}
