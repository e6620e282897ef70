/*
 * Lazily created singleton holding one Handler bound to the main looper, so code on any thread can
 * post work to the main thread.
 */
package com.bralerix.plugin.kika.common.service;

import android.os.Handler;
import android.os.Looper;

public class HandlerService {
    private static HandlerService sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HandlerService getInstance() {
        if (sInstance == null) {
            sInstance = new HandlerService();
        }
        return sInstance;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }
}
