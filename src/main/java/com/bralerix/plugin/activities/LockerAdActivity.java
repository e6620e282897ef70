/*
 * Shows the lock screen as an offer to turn on the locker, and either of its two outcomes closes
 * the screen. Each resume after the first checks the overlay permission. If it has been granted,
 * the code sets App.waitAdForLock, enables the locker, shows the lock-screen interstitial (or
 * locks directly when none shows) and closes. If not, a toast reports that the grant failed.
 */
package com.bralerix.plugin.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.bralerix.plugin.R;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.utils.LockScreenInterstitial;
import com.bralerix.plugin.views.LockScreen;

import net.afpro.lockerbase.LockConfig;

public class LockerAdActivity extends Activity {

    private boolean hasPermission = false;
    private boolean firstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        LockScreen.inflateToContent(this).asAd(finishRunnable, finishRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume comes straight after onCreate, so the check only runs once the user has
        // left and come back.
        if (firstStart) {
            firstStart = false;
            return;
        }

        boolean nowHasPermission = checkPermission();
        if (!hasPermission) {
            if (nowHasPermission) {
                App.waitAdForLock = true;
                LockConfig.setLockerEnabled(true);
                // show() returning false means no interstitial appeared, so the screen is locked
                // directly.
                if (!LockScreenInterstitial.instance.show()) {
                    LockConfig.locker.lock();
                }
                finish();
            } else {
                Toast.makeText(this, R.string.locker_grant_permission_fail, Toast.LENGTH_LONG).show();
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        // Below API 23 the overlay permission needs no runtime grant, so it counts as held.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(LockerAdActivity.this);
    }
}
