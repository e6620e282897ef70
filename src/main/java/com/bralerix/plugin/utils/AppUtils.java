/*
 * Static helpers for package and input-method queries and for opening store or browser pages.
 * Package lookups go through PackageManager and turn lookup failures into false, 0 or null. The
 * IME checks compare the DEFAULT_INPUT_METHOD id from secure settings with the ids in the input
 * method lists. The store and browser launchers retry with a broader intent and end with a toast,
 * or silently, when no app can handle it.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.R;

import java.util.List;

public class AppUtils {

    /**
     * Fixed at build time by BuildConfig, so the answer is the same for every call in one APK.
     */
    public static boolean isForIkey() {
        return !BuildConfig.KIKA_OR_PRO;
    }

    /**
     * Check whether the package exists.
     *
     * @param context     context
     * @param packageName the application's package name
     * @return whether the package is installed
     */
    public static boolean isPackageInstalled(@NonNull Context context,
            @NonNull String packageName) {
        // Starts true and flips only on NameNotFoundException; any other exception from the lookup
        // is not caught.
        boolean hasInstalled = true;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            hasInstalled = false;
        }
        return hasInstalled;
    }

    /**
     * Reads versionCode through a package context created for the target with CONTEXT_INCLUDE_CODE
     * | CONTEXT_IGNORE_SECURITY. Returns 0 when the package is not found.
     */
    public static int getPackageVersion(Context ctx, String pkgName) {
        int versionCode = 0;
        try {
            Context keyboardContext = ctx
                    .createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
            PackageInfo pkgInfo = keyboardContext.getPackageManager().getPackageInfo(pkgName, 0);
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

    /**
     * Gets the label of an application.
     *
     * @param context     context
     * @param packageName the application's package name
     * @return the specified application's label, or null if it can't be read.
     */

    public static String getApplicationName(@NonNull Context context,
            @NonNull String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data.
            final PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return pm.getApplicationLabel(pInfo.applicationInfo).toString();
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * check if the package is now the activated ime
     *
     * @param context     context
     * @param packageName the input method packageName
     * @return activated or not
     */
    public static boolean isImeActivated(@NonNull Context context, @NonNull String packageName) {
        // True only when an installed input method both belongs to packageName and has an id
        // exactly equal to the current default IME id. If the setting is null, no id equals it and
        // the result is false.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        String curImeId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        List<InputMethodInfo> list = imm.getInputMethodList();
        for (InputMethodInfo info : list) {
            if (info.getPackageName().equals(packageName) && info.getId().equals(curImeId)) {
                return true;
            }
        }
        return false;
    }

    public static String getActivatedIMEPackageName(@NonNull Context context) {
        // Stays an empty string, not null, when the default IME id matches no enabled input
        // method.
        String activatedPackageName = "";
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        String curImeId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // Searches only enabled input methods, while isImeActivated scans every installed one; the
        // first id match wins.
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        for (InputMethodInfo info : list) {
            if (info.getId().equals(curImeId)) {
                activatedPackageName = info.getPackageName();
                break;
            }
        }
        return activatedPackageName;
    }

    public static void gotoGooglePlay(Context context, String pkgName) {
        // A null context or an empty package name returns without starting anything.
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return;
        }
        Intent intent = new Intent();
        // First targets the Play Store package with a market URI. If that throws, the same intent
        // is retried without a package so any market handler can take it. Only when that fails too
        // is a no_market toast shown.
        try {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setPackage(null);
                context.startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(context, context.getResources().getString(R.string.no_market),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the URL explicitly to the Play Store's AssetBrowserActivity. If that start throws, the
     * same URL goes to openBrowser instead.
     */
    public static void startGooglePlayOrByBrowser(Context ctx, String targetUrl) {
        try {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(browserIntent);
        } catch (Exception e) {
            openBrowser(ctx, targetUrl);
        }
    }

    public static void openBrowser(Context ctx, String targetUrl) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            // NEW_TASK lets a non-activity context start the browser.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(it);
        } catch (Exception ignored) {//Prevent crash if user doesn't have a browser installed.
        }
    }

    public static void startKeyboard(Context context) {
    }
}
