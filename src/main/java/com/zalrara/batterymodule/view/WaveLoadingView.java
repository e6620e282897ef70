/*
 * Builds three hidden titles in a centred column in the constructor, then paints itself in onDraw:
 * a circle clip, a sine-wave fill whose level follows the clamped progress, and a border ring. An
 * animator that runs only while attached sweeps mWaveShift from 0 to 1 every 1.5 s, moving the
 * wave one full period. Setters for progress and shape only invalidate; onDraw rebuilds both paths
 * each frame.
 */
package com.zalrara.batterymodule.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrara.batterymodule.R;

/**
 * A shape filled with a moving wave up to the progress (0-100), with a top, centre and bottom title
 * over it.
 */
public class WaveLoadingView extends FrameLayout {

    /**
     * onDraw adds a shape path only for CIRCLE.
     */
    public enum ShapeType {
        CIRCLE
    }

    private ShapeType mShapeType = ShapeType.CIRCLE;
    private int mProgress;
    private float mWaveShift;
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mShapePath = new Path();
    private final TextView mTopTitle;
    private final TextView mCenterTitle;
    private final TextView mBottomTitle;
    private ValueAnimator mAnimator;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this call the wave and ring would not
        // paint.
        setWillNotDraw(false);
        int waveColor = getResources().getColor(R.color.battery__wave);
        mWavePaint.setColor(waveColor);
        mBorderPaint.setColor(waveColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER_HORIZONTAL);
        mTopTitle = addTitle(titles, 14);
        mCenterTitle = addTitle(titles, 36);
        mBottomTitle = addTitle(titles, 14);
        // Children draw after onDraw, so the titles sit on top of the wave.
        addView(titles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private TextView addTitle(LinearLayout parent, int sizeSp) {
        TextView title = new TextView(getContext());
        title.setTextSize(sizeSp);
        title.setTextColor(getResources().getColor(R.color.battery__full_text));
        // Titles stay hidden until given non-empty text, so unused ones take no room in the
        // column.
        title.setVisibility(GONE);
        parent.addView(title);
        return title;
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    public void setProgressValue(int progress) {
        // Clamped to 0..100: 120 becomes 100, -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setTopTitle(String title) {
        setTitle(mTopTitle, title);
    }

    public void setCenterTitle(String title) {
        setTitle(mCenterTitle, title);
    }

    public void setCenterTitleColor(int color) {
        mCenterTitle.setTextColor(color);
    }

    public void setBottomTitle(String title) {
        setTitle(mBottomTitle, title);
    }

    private void setTitle(TextView view, String title) {
        view.setText(title);
        view.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveShift = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // mAnimator is created in onAttachedToWindow, which runs before any detach.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The radius is inset by half the stroke so the ring stays inside the view: w = 300, h =
        // 200 at density 2 gives a stroke of 6 and a radius of 100 - 3 = 97.
        float radius = Math.min(w, h) / 2f - mBorderPaint.getStrokeWidth() / 2;
        mShapePath.reset();
        if (mShapeType == ShapeType.CIRCLE) {
            mShapePath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        }
        canvas.save();
        // The clip keeps the wave fill inside the circle.
        canvas.clipPath(mShapePath);
        // One sine period across the width, its crest line at the progress level, shifted along.
        float level = h - h * mProgress / 100f;
        // The wave is flat at 0 and 100, so no crest pokes out of an empty or full shape;
        // otherwise its height is h/20, e.g. 10 px for h = 200.
        float amplitude = mProgress == 0 || mProgress == 100 ? 0 : h / 20f;
        mWavePath.reset();
        mWavePath.moveTo(0, h);
        // The path is sampled every 4 px; a shift of 0.25 moves the wave a quarter period. When w
        // is not a multiple of 4, the lineTo(w, h) below closes the gap.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((float) x / w + mWaveShift);
            mWavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        // Going down to the bottom-right and closing back to the starting (0, h) fills everything
        // below the curve.
        mWavePath.lineTo(w, h);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWavePaint);
        // Restoring before drawing the ring keeps its stroke from being cut in half by the circle
        // clip.
        canvas.restore();
        canvas.drawPath(mShapePath, mBorderPaint);
    }
}
