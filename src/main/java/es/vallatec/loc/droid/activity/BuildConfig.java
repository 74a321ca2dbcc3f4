package es.vallatec.loc.droid.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
