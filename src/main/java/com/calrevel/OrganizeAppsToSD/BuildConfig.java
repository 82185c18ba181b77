package com.calrevel.OrganizeAppsToSD;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
