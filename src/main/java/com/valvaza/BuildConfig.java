package com.valvaza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
