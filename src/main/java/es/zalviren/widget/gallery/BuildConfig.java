package es.zalviren.widget.gallery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
