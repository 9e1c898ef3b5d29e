package com.prirator.studyfun.app.phone;

/**
 * Compile the configuration file
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
