package com.zeus.animal;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
