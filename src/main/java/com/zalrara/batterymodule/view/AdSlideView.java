/*
 * Slide control whose child view follows a leftward drag and reports AD_ACTION to the trigger
 * listener when the slide succeeds. The child's right edge is captured in setChildView and is the
 * base for every move offset. Touch events are routed from dispatchTouchEvent to the inherited
 * handleTouchEvent with false.
 */
package com.zalrara.batterymodule.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AdSlideView extends SlideBar {
    public static final int AD_ACTION = 291;

    private int mGradientViewStartRight;
    private float mGradientViewIndicateRight;

    public AdSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChildView(@NonNull View view) {
        mGradientView = view;
        mGradientViewStartRight = mGradientView.getRight();
    }

    @Override
    protected void resetControls() {
        super.resetControls();
    }

    @Override
    protected void unlockSuccess() {
        mOnTriggerListener.onTrigger(AD_ACTION);
        resetControls();
        super.unlockSuccess();
    }

    @Override
    protected void handleDown(MotionEvent event) {
        super.handleDown(event);
    }

    @Override
    protected void handleMove(MotionEvent event) {
        super.handleMove(event);
        // Offset is the leftward drag minus the start edge, floored at that edge: with start edge
        // 100, down at 500 and now at 200, the offset is 200 and the child is placed at x = -200.
        mGradientViewIndicateRight = mEventDownX - event.getX() - mGradientViewStartRight;
        if (mGradientViewIndicateRight <= mGradientViewStartRight) {
            mGradientViewIndicateRight = mGradientViewStartRight;
        }

        if (mGradientViewIndicateRight > 0) {
            mGradientView.setX( -mGradientViewIndicateRight );
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return handleTouchEvent(false, ev);
    }
}
