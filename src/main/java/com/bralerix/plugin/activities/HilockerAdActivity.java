/*
 * Full-screen promotion that shows the app's own "wallpaper" drawable and closes at once when the
 * app has no such resource. The action button opens a store page, records a stamp through
 * HilockerWallpaperThemeReceiver and closes. The close button only closes, and the back key is
 * ignored. The static helpers try the Play Store app first and fall back to any app that handles
 * the URL.
 */
package com.bralerix.plugin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.receivers.HilockerWallpaperThemeReceiver;
import com.elrotix.app.Tracker;

public class HilockerAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker.onEvent(this, "hilocker_show");
        // getIdentifier returns 0 when no drawable has that name.
        int wallpaperId = getResources().getIdentifier("wallpaper", "drawable", getPackageName());
        if (wallpaperId == 0) {
            finish();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_hilocker_ad);
            ((ImageView) findViewById(R.id.background)).setImageResource(wallpaperId);
            findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGp();
                    // The stamp is stored even if neither the store nor a browser could be opened.
                    HilockerWallpaperThemeReceiver.setStampToCurrent(HilockerAdActivity.this);
                    finish();
                }
            });

            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void launchGp() {
        startGooglePlayOrByBrowser(this, "http://play.google.com/store/apps/details?id=com.hilocker");
    }

    /**
     * Left empty so that only the two buttons can close the screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Logs "hilocker_click" for every caller. Naming the Play Store activity explicitly makes
     * startActivity throw when that app is missing, and the catch then falls back to openBrowser.
     * NEW_TASK lets ctx be a non-Activity context.
     */
    public static void startGooglePlayOrByBrowser(Context ctx, String url) {
        Tracker.onEvent(ctx, "hilocker_click");
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(browserIntent);
        } catch (Exception e) { // No GP client installed
            openBrowser(ctx, url);
        }
    }

    /**
     * Any failure, such as no app handling the URL, is swallowed, so the call then does nothing.
     */
    public static void openBrowser(Context ctx, String url) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(it);
        } catch (Exception e) {
        }
    }
}
