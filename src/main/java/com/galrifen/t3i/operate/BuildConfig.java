package com.galrifen.t3i.operate;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
