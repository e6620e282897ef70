/*
 * Shows one theme passed in as a serialized Item: its name as title and label, its image through
 * Glide, and an action button. newIntent puts the Item under the key that onCreate reads.
 */
package com.bralerix.plugin.kika.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.utils.AppUtils;
import com.bumptech.glide.Glide;

/**
 * One theme: its image and name, and a button that opens its download URL or store page.
 */
public class ThemeDetailActivity extends AppCompatActivity {
    private static final String EXTRA_ITEM = "item";

    public static Intent newIntent(Context context, Item item) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_detail_activity);
        final Item item = (Item) getIntent().getSerializableExtra(EXTRA_ITEM);
        // Without the extra there is nothing to show, so the screen closes; the return keeps the
        // views below from being bound.
        if (item == null) {
            finish();
            return;
        }
        setTitle(item.name);
        ((TextView) findViewById(R.id.theme_detail_name)).setText(item.name);
        // The placeholder colour shows until the image arrives.
        Glide.with(this).load(item.image).placeholder(R.color.kika_image_placeholder)
                .into((ImageView) findViewById(R.id.theme_detail_image));
        findViewById(R.id.theme_detail_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty downloadUrl falls back to the store page for pkgName.
                if (!TextUtils.isEmpty(item.downloadUrl)) {
                    GooglePlay.startGooglePlayOrByBrowser(ThemeDetailActivity.this, item.downloadUrl);
                } else {
                    AppUtils.gotoGooglePlay(ThemeDetailActivity.this, item.pkgName);
                }
            }
        });
    }
}
