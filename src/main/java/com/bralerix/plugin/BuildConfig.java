package com.bralerix.plugin;

/**
 * Build flags of this plugin (written by hand; the build has no Gradle to generate them).
 * This build is a keyboard theme plugin that shows ads.
 */
public final class BuildConfig {
    public static final boolean KIKA_OR_PRO = true;
    public static final boolean THEME = true;
    public static final boolean EMOJI = false;
    public static final boolean STICKER = false;
    public static final boolean SOUND = false;
    public static final boolean SHOW_AD = true;
}
