package jp.co.belsatia.at.atscanlite;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
