package com.bralerix.plugin.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.elrotix.app.Tracker;

/**
 * Base of the app's own screens: reports each screen's resume and pause to the analytics.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Reported after super in both callbacks, so each resume has a matching pause.
        Tracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Tracker.onPause(this);
    }

    /**
     * Back is handled by the subclass on key down; it is not tracked here, so its key up does not
     * finish the screen as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every subclass that does not override onKeyDown swallows Back; other keys keep the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
