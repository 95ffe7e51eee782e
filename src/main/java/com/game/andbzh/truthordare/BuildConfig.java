package com.game.andbzh.truthordare;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
