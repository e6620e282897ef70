package com.bralerix.plugin.kika;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bralerix.plugin.R;

/**
 * The "more themes" screen.
 */
public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
    }
}
