package net.obravel.magiccontract360.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
