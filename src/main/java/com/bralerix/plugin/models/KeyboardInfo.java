package com.bralerix.plugin.models;

/**
 * A keyboard app the plugin can work with; a lower priority value comes first.
 */
public class KeyboardInfo implements Comparable<KeyboardInfo> {

    public int priority;
    public String packageName;

    public KeyboardInfo() {
    }

    @Override
    public int compareTo(KeyboardInfo another) {
        // Compares rather than subtracts, so extreme priorities can't overflow into the wrong
        // sign.
        return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
    }
}
