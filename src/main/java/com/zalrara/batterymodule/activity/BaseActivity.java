/*
 * Activity base that adds no behaviour; onCreate only calls the framework's implementation.
 */
package com.zalrara.batterymodule.activity;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
