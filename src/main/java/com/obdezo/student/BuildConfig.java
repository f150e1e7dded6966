package com.obdezo.student;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
