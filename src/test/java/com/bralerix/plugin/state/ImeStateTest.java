package com.bralerix.plugin.state;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.bralerix.plugin.FreshProcess;
import com.bralerix.plugin.managers.ImeStateManager;
import com.bralerix.plugin.models.KeyboardInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activation state machine's branches: what the activate button does for each keyboard state. */
@RunWith(RobolectricTestRunner.class)
public class ImeStateTest {

    /**
     * Keyboard package these tests install and expect the activate action to target.
     */
    static final String KIKA = "com.qisiemoji.inputmethod";

    /** Installs a keyboard app with the given version code. */
    public static void installKeyboard(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // versionCode is compared against the supported version. In this test, 999 is below it and
        // 1000 meets it.
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Enables the keyboard's input method and, when asked, makes it the active one. */
    public static void enableKeyboard(String pkg, boolean active) {
        Application app = RuntimeEnvironment.getApplication();
        // The id is built from the package and its .LatinIME service, so it can be written as the
        // default input method below.
        InputMethodInfo ime = new InputMethodInfo(pkg, pkg + ".LatinIME", "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Replaces the whole list, so this keyboard is the only one known and enabled.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                active ? ime.getId() : "com.android.inputmethod.latin/.LatinIME");
    }

    private static Intent act() {
        Application app = RuntimeEnvironment.getApplication();
        ImeStateManager.getInstance().getState(app).action(app);
        // The activity the state's action started, or null if it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Before
    public void freshProcessState() throws Exception {
        // Ad state lives across tests. Resetting it means no ad loaded earlier is shown before the
        // keyboard opens.
        FreshProcess.resetAdManager();
    }

    @After
    public void defaultKeyboards() {
        // The manager instance outlives each test, so the keyboard list set by a test is undone
        // here.
        ImeStateManager.getInstance().setKeyboardInfos(null);
    }

    @Test
    public void eachKeyboardStateLeadsToItsStep() {
        // Nothing installed: the store page of the first keyboard by priority.
        List<KeyboardInfo> infos = new ArrayList<>();
        // Listed 14 first, yet the keyboard with priority 10 is chosen: the lower value comes
        // first.
        for (int priority : new int[]{14, 10}) {
            KeyboardInfo info = new KeyboardInfo();
            info.priority = priority;
            info.packageName = priority == 10 ? KIKA : "com.emoji.coolkeyboard";
            infos.add(info);
        }
        ImeStateManager.getInstance().setKeyboardInfos(infos);
        Intent intent = act();
        assertEquals("market://details?id=" + KIKA, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());

        // Installed below the supported version: its store page.
        installKeyboard(KIKA, 999);
        intent = act();
        assertEquals("market://details?id=" + KIKA, intent.getDataString());

        // Supported but not the active input method: the input-method settings.
        installKeyboard(KIKA, 1000);
        enableKeyboard(KIKA, false);
        intent = act();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, intent.getAction());

        // Active: the keyboard opens on its theme page (no Ins_active ad is loaded to show first).
        enableKeyboard(KIKA, true);
        assertTrue(ImeStateManager.getInstance().getState(RuntimeEnvironment.getApplication()) instanceof ThemeReadyState);
        intent = act();
        assertEquals(KIKA, intent.getComponent().getPackageName());
        assertEquals("theme", intent.getStringExtra("currentFragment"));
    }
}
