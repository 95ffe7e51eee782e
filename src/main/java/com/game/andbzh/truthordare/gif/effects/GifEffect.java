package com.game.andbzh.truthordare.gif.effects;

import android.graphics.Bitmap;

public abstract class GifEffect {

    /**
     * Package-private constructor: only classes in this package can subclass it.
     */
    GifEffect(){}

    /** Set the bitmap on which to apply the effect */
    public abstract void setBitmap(Bitmap bitmap);

    /** Set up the effect */
    public abstract void set();

    /** Apply the effect on the bitmap */
    public abstract void draw();

}
