/*
 * Every size change rebuilds the gradient for the new width and restarts an endless animator that
 * slides the shader via a translation matrix. The two package-private methods switch between the
 * sweeping state and plain white text, and detaching cancels the animator.
 */
package com.zalrara.batterymodule.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "slide to unlock" text with a light band sweeping across it. While it is dragged the sweep
 * stops and the text turns plain white.
 */
public class GradientView extends TextView {
    private LinearGradient mGradient;
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band spans x from -w to 0, wholly left of the text; CLAMP extends gray on both
        // sides, so untranslated text shows gray.
        mGradient = new LinearGradient(-w, 0, 0, 0,
                new int[]{Color.GRAY, Color.WHITE, Color.GRAY}, null, Shader.TileMode.CLAMP);
        startAnimator();
    }

    void startAnimator() {
        // Before the first size change there is no gradient, so a call does nothing; onSizeChanged
        // starts it later.
        if (mGradient == null) {
            return;
        }
        // Cancelling first stops two animators from writing the shared matrix at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        getPaint().setShader(mGradient);
        // Translating 0 to 2w moves the white centre from -w/2 to 3w/2; with w = 300 it crosses
        // the text between 0 and 300.
        mAnimator = ValueAnimator.ofFloat(0, 2 * getWidth());
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMatrix.setTranslate((Float) animation.getAnimatedValue(), 0);
                mGradient.setLocalMatrix(mMatrix);
                invalidate();
            }
        });
        mAnimator.start();
    }

    void stopAnimatorAndChangeColor() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Without the shader the paint uses the text colour again, so the white set next is what
        // shows.
        getPaint().setShader(null);
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
