package com.minefen.emoticon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
