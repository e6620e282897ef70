/*
 * A lazily created singleton that keeps observers without duplicates and passes each notice to
 * every one of them on the caller's thread.
 */
package com.bralerix.plugin.kika.common.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes app-wide notices (a code and its arguments) to the registered observers.
 */
public class ObserverManager {

    public interface Observer {
        void onNotify(int what, long arg1, long arg2, Object obj);
    }

    private static ObserverManager sInstance;
    private final List<Observer> mObservers = new ArrayList<>();

    public static synchronized ObserverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObserverManager();
        }
        return sInstance;
    }

    public synchronized void addObserver(Observer observer) {
        // contains uses equals, so adding an observer twice keeps one entry.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void removeObserver(Observer observer) {
        mObservers.remove(observer);
    }

    public void notify(int what, long arg1, long arg2, Object obj) {
        List<Observer> observers;
        synchronized (this) {
            // Snapshot taken under the lock; observers are called outside it, so one may add or
            // remove observers during onNotify without disturbing this loop.
            observers = new ArrayList<>(mObservers);
        }
        for (Observer observer : observers) {
            observer.onNotify(what, arg1, arg2, obj);
        }
    }
}
