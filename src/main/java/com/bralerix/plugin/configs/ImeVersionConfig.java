package com.bralerix.plugin.configs;

import java.util.HashMap;
import java.util.Map;

/**
 * The lowest version code of each keyboard app that can apply this plugin's theme.
 */
public class ImeVersionConfig {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, Integer> SUPPORT_VERSIONS = new HashMap<>();

    static {
        // A keyboard with a version code below its value cannot apply this theme.
        SUPPORT_VERSIONS.put("com.qisiemoji.inputmethod", 1000);
        SUPPORT_VERSIONS.put("com.emoji.coolkeyboard", 1000);
        SUPPORT_VERSIONS.put("com.ikeyboard.theme.petal", 1000);
        SUPPORT_VERSIONS.put("com.emoji.ikeyboard", 1000);
    }

    /**
     * 0 for a package not listed, so any installed version of it counts as supported.
     */
    public static int getSupportVersion(String imePackageName) {
        Integer version = SUPPORT_VERSIONS.get(imePackageName);
        // A missing key yields null, which is not unboxed.
        return version == null ? 0 : version;
    }
}
