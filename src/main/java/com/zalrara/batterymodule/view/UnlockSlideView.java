/*
 * Slide control that reports UNLOCK_ACTION on success and then animates its child view's x
 * position to 600. The child must be a GradientView, because reset and touch-down cast it to call
 * its animator methods. Touch events arrive through onTouchEvent and go to the inherited
 * handleTouchEvent with true.
 */
package com.zalrara.batterymodule.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UnlockSlideView extends SlideBar {
    public static final int UNLOCK_ACTION = 292;


    public UnlockSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void resetControls() {
        ((GradientView) mGradientView).startAnimator();
        super.resetControls();
    }

    @Override
    public void setChildView(View view) {
        mGradientView = view;
    }

    @Override
    protected void unlockSuccess() {
        mOnTriggerListener.onTrigger(UNLOCK_ACTION);
        // The slide-away animation is kept in the inherited field and started before the parent's
        // success step runs.
        animRightMoveAnimator = ObjectAnimator.ofFloat(mGradientView, "x", mGradientView.getX(), 600)
                .setDuration(mRightAnimationDuration);
        animRightMoveAnimator.start();
        super.unlockSuccess();
    }

    @Override
    protected void handleDown(MotionEvent event) {
        super.handleDown(event);
        ((GradientView) mGradientView).stopAnimatorAndChangeColor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouchEvent(true, ev);
    }
}
