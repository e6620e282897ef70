package com.bralerix.plugin.state;

/**
 * The keyboard is installed, supported and the active input method. The package is kept static so
 * the subclasses' static startKeyboard can launch it.
 */
public abstract class ReadyState extends State {

    protected static String pkgName;

    public ReadyState(String imePkgName) {
        // Each new ready state overwrites the static field, so the last one created decides what
        // startKeyboard opens.
        pkgName = imePkgName;
    }
}
