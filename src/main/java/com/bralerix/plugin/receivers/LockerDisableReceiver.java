/*
 * Turns the locker off through LockConfig.setLockerEnabled(false) when a disable broadcast carries
 * a "uid" extra different from this process's uid.
 */
package com.bralerix.plugin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.afpro.lockerbase.LockConfig;

public class LockerDisableReceiver extends BroadcastReceiver {

    public static final String ACTION_DISABLE = "kika.locker.action.disable";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case ACTION_DISABLE:
                int thisUid = android.os.Process.myUid();
                // A missing uid extra reads as 0, which differs from any nonzero uid of this app,
                // so the broadcast disables the locker.
                int srcUid = intent.getIntExtra("uid", 0);
                if (thisUid != srcUid) {
                    LockConfig.setLockerEnabled(false);
                }
                break;
        }
    }
}
