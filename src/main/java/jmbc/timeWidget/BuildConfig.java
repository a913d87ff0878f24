package jmbc.timeWidget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
