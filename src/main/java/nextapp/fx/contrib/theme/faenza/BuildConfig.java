package nextapp.fx.contrib.theme.faenza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
