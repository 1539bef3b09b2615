package com.priravan.campus;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean( "true" );
}
