package com.bralerix.plugin.state;

import android.content.Context;

/**
 * The keyboard's state as the home screen's activate button sees it; action() does the step the
 * user needs next.
 */
public abstract class State {

    /**
     * Runs on each press of the activate button and may start activities from the given context.
     */
    public abstract void action(Context context);
}
