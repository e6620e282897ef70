/*
 * Each addHeart call adds a new ImageView and drives it with its own ValueAnimator along a cubic
 * Bezier from the bottom centre to a random x on the top edge, fading it as it goes. Hearts never
 * share state, so several can fly at once. Points come from the layout's current size, so a call
 * before layout gives a path squeezed near the top-left corner.
 */
package com.zalrara.batterymodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrara.batterymodule.R;

import java.util.Random;

/**
 * Hearts that rise from the bottom centre along a random Bezier curve, fading out, and are removed
 * when they reach the top.
 */
public class BezierLayout extends RelativeLayout {
    private static final long HEART_DURATION = 3000;
    private final Random mRandom = new Random();
    private final int mHeartSize;

    public BezierLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The heart is 24 dp square; at density 3 that is 72 px.
        mHeartSize = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.battery__heart);
        // The rules place the heart before the first frame; after that the setX and setY calls
        // below position it.
        LayoutParams params = new LayoutParams(mHeartSize, mHeartSize);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        int w = getWidth();
        int h = getHeight();
        // The heart's left edge is centred: with w = 1080 and a 72 px heart, x = 504.
        PointF start = new PointF((w - mHeartSize) / 2f, h - mHeartSize);
        // The end x lies in [0, w - size), so the heart ends fully inside horizontally; Math.max
        // keeps nextInt's bound positive when the layout is narrower than a heart or not yet
        // measured.
        PointF end = new PointF(mRandom.nextInt(Math.max(1, w - mHeartSize)), 0);
        final PointF control1 = new PointF(mRandom.nextInt(Math.max(1, w)), h * 3 / 4f);
        final PointF control2 = new PointF(mRandom.nextInt(Math.max(1, w)), h / 4f);

        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float t, PointF p0, PointF p3) {
                // The cubic Bezier B(t) = u³·P0 + 3u²t·C1 + 3ut²·C2 + t³·P3 gives the start at t =
                // 0 and the end at t = 1, pulled towards the random controls in between.
                float u = 1 - t;
                return new PointF(
                        u * u * u * p0.x + 3 * u * u * t * control1.x + 3 * u * t * t * control2.x + t * t * t * p3.x,
                        u * u * u * p0.y + 3 * u * u * t * control1.y + 3 * u * t * t * control2.y + t * t * t * p3.y);
            }
        }, start, end);
        animator.setDuration(HEART_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                heart.setX(p.x);
                heart.setY(p.y);
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the view is removed either way.
                removeView(heart);
            }
        });
        animator.start();
    }
}
