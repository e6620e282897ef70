package com.zalrara.batterymodule.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A bar whose child view (mGradientView) follows the finger. A slide that covers the bar's free
 * width (its width less the child's) completes; a shorter one springs the child back.
 */
public abstract class SlideBar extends FrameLayout {

    public interface OnTriggerListener {
        void onTrigger(int status);
    }

    protected View mGradientView;
    protected OnTriggerListener mOnTriggerListener;
    protected float mEventDownX;
    protected ObjectAnimator animRightMoveAnimator;
    protected long mRightAnimationDuration = 300;
    private float mGradientViewStartX;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    public abstract void setChildView(View view);

    /**
     * isSlideRight tells the direction that counts as a slide: to the right (unlock bar) or to
     * the left (ad bar).
     */
    protected boolean handleTouchEvent(boolean isSlideRight, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mEventDownX = event.getX();
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
                float distance = isSlideRight ? event.getX() - mEventDownX : mEventDownX - event.getX();
                // distance > 0 keeps a tap from completing when the child is as wide as the bar.
                // E.g. bar 600 and child 150: a slide of 450 or more completes.
                if (distance > 0 && distance >= getWidth() - mGradientView.getWidth()) {
                    unlockSuccess();
                } else {
                    resetControls();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetControls();
                break;
        }
        // Always true, so the bar keeps getting MOVE and UP events after DOWN.
        return true;
    }

    protected void handleDown(MotionEvent event) {
        // A new touch stops a spring-back still running. The child's current x becomes the point
        // it returns to.
        if (animRightMoveAnimator != null) {
            animRightMoveAnimator.cancel();
        }
        mGradientViewStartX = mGradientView.getX();
    }

    /**
     * Moves the child right with the finger; a drag to the left leaves it to the subclass.
     */
    protected void handleMove(MotionEvent event) {
        float offset = event.getX() - mEventDownX;
        if (offset > 0) {
            mGradientView.setX(mGradientViewStartX + offset);
        }
    }

    /**
     * Springs the child back to where the slide started.
     */
    protected void resetControls() {
        // This starts from the current x, wherever the drag left the child. It runs for
        // mRightAnimationDuration, which is 300 ms unless changed.
        animRightMoveAnimator = ObjectAnimator.ofFloat(mGradientView, "x", mGradientView.getX(), mGradientViewStartX)
                .setDuration(mRightAnimationDuration);
        animRightMoveAnimator.start();
    }

    /**
     * Subclasses notify the listener and move the child themselves; nothing is left to do here.
     */
    protected void unlockSuccess() {
    }
}
