/*
 * Inflates its layout into itself at construction and forwards clicks on the action button to
 * whatever listener is set at click time, so the listener can be set or replaced later. Images
 * load through Glide with a placeholder colour until the load finishes.
 */
package com.bralerix.plugin.kika.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.bumptech.glide.Glide;

/**
 * A theme card: the preview image, the name and an action button (id button_action).
 */
public class SingleThemeView extends LinearLayout {

    public interface OnActionClickListener {
        void onClick(View v);
    }

    private ImageView mImage;
    private TextView mTitle;
    private OnActionClickListener mOnActionClickListener;

    public SingleThemeView(Context context) {
        // Passes null attributes to the two-argument constructor, which does all the setup.
        this(context, null);
    }

    public SingleThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this makes the inflated views children of the card, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.single_theme_view, this, true);
        mImage = (ImageView) findViewById(R.id.single_theme_image);
        mTitle = (TextView) findViewById(R.id.single_theme_title);
        findViewById(R.id.button_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener set is ignored.
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onClick(v);
                }
            }
        });
    }

    public void setImage(String url) {
        // Glide ties the request to the context's lifecycle; calling again replaces the earlier
        // load into the same ImageView.
        Glide.with(getContext()).load(url).placeholder(R.color.kika_image_placeholder).into(mImage);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mOnActionClickListener = listener;
    }
}
