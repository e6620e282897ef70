/*
 * Works out which supported keyboard app the plugin should point to and what state that keyboard
 * is in. A shared instance keeps a list of keyboard entries that callers set through
 * setKeyboardInfos. If no list is set, getState builds a one-entry default. getState then checks
 * which entries are installed and which one is the system's active input method, and turns that
 * choice, its installed version and the build flags into one State object.
 */
package com.bralerix.plugin.managers;

import android.content.Context;

import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.configs.ImeVersionConfig;
import com.bralerix.plugin.models.KeyboardInfo;
import com.bralerix.plugin.state.EmojiReadyState;
import com.bralerix.plugin.state.EmptyState;
import com.bralerix.plugin.state.InactiveState;
import com.bralerix.plugin.state.LowVersionState;
import com.bralerix.plugin.state.NotInstalledState;
import com.bralerix.plugin.state.SoundReadyState;
import com.bralerix.plugin.state.State;
import com.bralerix.plugin.state.StickerReadyState;
import com.bralerix.plugin.state.ThemeReadyState;
import com.bralerix.plugin.utils.AppUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImeStateManager {

    /**
     * Created lazily in getInstance, which is synchronized so that concurrent first calls share
     * one object.
     */
    private static ImeStateManager sInstance;

    /**
     * Sorted in place by KeyboardInfo's natural ordering when set, and getState walks it in that
     * order, so earlier entries win the fallback choice.
     */
    private List<KeyboardInfo> keyboardInfos;

    public static synchronized ImeStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImeStateManager();
        }

        return sInstance;
    }

    private ImeStateManager() {
    }

    /**
     * Keeps the caller's own list and sorts it in place, so the caller also sees the new order. A
     * null list is stored as null, and getState then replaces it with its default.
     */
    public void setKeyboardInfos(List<KeyboardInfo> keyboardInfos) {
        this.keyboardInfos = keyboardInfos;
        if (null != this.keyboardInfos) {
            Collections.sort(this.keyboardInfos);
        }
    }

    /**
     * Example: with installed entries [A, B] and B as the active input method, A is first taken as
     * the fallback, then B matches and replaces it. B is then checked against its supported
     * version.
     */
    public State getState(Context context) {
        // The default replaces the missing or empty list and stays in the field for later calls.
        // Which single package it holds depends on AppUtils.isForIkey.
        if (keyboardInfos == null || keyboardInfos.size() == 0) {
            if (!AppUtils.isForIkey()){
                keyboardInfos = new LinkedList<>();
                KeyboardInfo kika = new KeyboardInfo();
                kika.priority = 10;
                kika.packageName = "com.qisiemoji.inputmethod";
                KeyboardInfo cooltheme = new KeyboardInfo();
                cooltheme.priority = 12;
                cooltheme.packageName = "com.emoji.coolkeyboard";
                KeyboardInfo petal = new KeyboardInfo();
                petal.priority = 14;
                petal.packageName = "com.ikeyboard.theme.petal";
                keyboardInfos.add(kika);
            } else {
                keyboardInfos = new LinkedList<>();
                KeyboardInfo ikey = new KeyboardInfo();
                ikey.priority = 10;
                ikey.packageName = "com.emoji.ikeyboard";
                keyboardInfos.add(ikey);
            }
        }

        String activeImePackageName = null;
        String activeIME = AppUtils.getActivatedIMEPackageName(context);

        // The first installed entry becomes the fallback. An installed entry equal to the active
        // input method overrides it and ends the loop.
        for (KeyboardInfo keyboardInfo : keyboardInfos) {
            if (AppUtils.isPackageInstalled(context, keyboardInfo.packageName)) {
                // With THEME off, this package is skipped even when installed, so it can become
                // neither the fallback nor the match.
                if (!BuildConfig.THEME && keyboardInfo.packageName.equals("com.ikeyboard.theme.petal")) {
                    continue;
                }

                if (null == activeImePackageName) {
                    activeImePackageName = keyboardInfo.packageName;
                }

                if (keyboardInfo.packageName.equals(activeIME)) {

                    activeImePackageName = keyboardInfo.packageName;
                    break;
                }
            }
        }

        State state;

        if (null == activeImePackageName) {
            // No listed entry is installed, so the list's first entry is reported as the one to
            // install.
            state = new NotInstalledState(keyboardInfos.get(0).packageName);
        } else {
            int imeVersion = AppUtils.getPackageVersion(context, activeImePackageName);
            int supportVersion = ImeVersionConfig.getSupportVersion(activeImePackageName);
            // The version check runs before the activation check, so an outdated active keyboard
            // reports low version instead of ready.
            if (imeVersion < supportVersion) {
                state = new LowVersionState(activeImePackageName);
            } else {
                boolean activated = activeImePackageName.equals(activeIME);
                if (!activated) {
                    state = new InactiveState(activeImePackageName);
                } else if (BuildConfig.THEME) {
                    state = new ThemeReadyState(activeImePackageName);
                } else if (BuildConfig.EMOJI) {
                    state = new EmojiReadyState(activeImePackageName);
                } else if (BuildConfig.STICKER) {
                    state = new StickerReadyState(activeImePackageName);
                } else if (BuildConfig.SOUND) {
                    state = new SoundReadyState(activeImePackageName);
                } else {
                    state = new EmptyState(null);
                }
            }
        }

        return state;
    }
}
