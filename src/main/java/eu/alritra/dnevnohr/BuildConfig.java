package eu.alritra.dnevnohr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
