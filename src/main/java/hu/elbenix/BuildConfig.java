package hu.elbenix;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
