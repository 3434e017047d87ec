package com.lanratro.biogarden;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
