/*
 * Hosts the more-themes fragment in navigation_container and takes the screen's title and action
 * bar colour from it.
 */
package com.bralerix.plugin.kika;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.bralerix.plugin.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.kika.ui.fragment.BaseNavigationFragment;
import com.bralerix.plugin.kika.ui.fragment.CategoryHomeFragment;
import com.bralerix.plugin.managers.AdManager;

/**
 * The "more themes" screen: hosts CategoryHomeFragment and takes its title and bar colour.
 */
public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
        // The home list's ad cells show the Native_home ad the manager holds by then.
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_home.ordinal());

        // After a recreation the fragment manager restores the fragment, so a new one is added
        // only on first creation.
        BaseNavigationFragment fragment = (BaseNavigationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_container);
        if (fragment == null) {
            fragment = CategoryHomeFragment.newInstance();
            // commitNow adds it at once, so the title and colour below are read from a fragment
            // that is already in place.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.navigation_container, fragment).commitNow();
        }
        setTitle(fragment.getTitle());
        ActionBar actionBar = getSupportActionBar();
        // Null when the window's theme has no action bar.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(fragment.getPrimaryColor()));
        }
    }
}
