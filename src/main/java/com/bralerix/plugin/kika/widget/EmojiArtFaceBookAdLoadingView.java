/*
 * start resets the dot count and posts mStep, which adds a dot every 400 ms and reposts itself
 * until cancel removes it. mRunning only records whether start has been called since the last
 * cancel.
 */
package com.bralerix.plugin.kika.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralerix.plugin.R;

/**
 * The ad cell's placeholder while its ad loads: "Loading ad" with dots counting up.
 */
public class EmojiArtFaceBookAdLoadingView extends TextView {
    private static final long STEP_MS = 400L;

    private int mDots;
    private boolean mRunning;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // Wraps after three dots: 3 becomes 0, so the text cycles through zero, one, two and
            // three dots.
            mDots = (mDots + 1) % 4;
            showText();
            postDelayed(this, STEP_MS);
        }
    };

    public EmojiArtFaceBookAdLoadingView(Context context) {
        super(context);
    }

    public EmojiArtFaceBookAdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Removes any pending step first, so repeated start calls never queue two loops at once.
        cancel();
        mRunning = true;
        mDots = 0;
        showText();
        postDelayed(mStep, STEP_MS);
    }

    public void cancel() {
        mRunning = false;
        removeCallbacks(mStep);
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void showText() {
        StringBuilder text = new StringBuilder(getContext().getString(R.string.kika_ad_loading));
        for (int i = 0; i < mDots; i++) {
            text.append('.');
        }
        setText(text);
    }
}
