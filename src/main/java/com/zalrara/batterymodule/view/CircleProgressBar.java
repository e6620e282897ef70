/*
 * Circular progress indicator that draws a dashed outer ring and a solid arc whose sweep is
 * proportional to the current progress. Colors, maximum and stroke width come from styled
 * attributes read once at construction. start() runs a looping animator that on each frame passes
 * a progress between zero and the maximum to setProgress, which stores it and requests a redraw;
 * stop() cancels it and leaves the last progress drawn.
 */
package com.zalrara.batterymodule.view;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zalrara.batterymodule.R;

public class CircleProgressBar extends View{
	private float mDensity = 2.0f;
	private int mCenter;
	/**
     * 外层圆的颜色
     */
    private int mCircleColor;
    
    /**
     * 圆环进度的颜色
     */
    private int mProgressColor;

    /**
     * 进度0-maxProgress
     */
    private float mCurrentProgress;

    /**
     * 最大进度
     */
    private float mMaxProgress;
    
    /**
     * 圆环的宽度
     */
    private float mStrokedWidth;
    
    private Paint mPaint;
    private DashPathEffect mDashPathEffect;
    private RectF mOval;
    
    private ValueAnimator mValueAnimator;
    
	public CircleProgressBar(Context context) {
		super(context);
		init(null);
	}
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
    	mCircleColor = typedArray.getColor(R.styleable.CircleProgressBar_circleColour,Color.WHITE);
    	mProgressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, Color.YELLOW);
    	// Read with getDimension, and 100 when the attribute is absent.
    	mMaxProgress = typedArray.getDimension(R.styleable.CircleProgressBar_maxProgress, 100.0f);
    	mStrokedWidth = typedArray.getDimension(R.styleable.CircleProgressBar_strokedWidth, 10.0f);
    	typedArray.recycle();
    	mPaint = new Paint();
    	mDashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    	mDensity = getResources().getDisplayMetrics().density;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取圆心的x坐标
        mCenter = getWidth() / 2;
        //图形的半径
        int radius = getWidth() / 2 - (int) (mStrokedWidth * mDensity * 1.5);
        // Width alone sets both center coordinates and the radius: width 300, stroke 10 and
        // density 2 give center 150 and radius 150 - 30 = 120, and the dashed ring is drawn with a
        // stroke of 2.5.
        mPaint.setColor(mCircleColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokedWidth/4.0f);
        mPaint.setAntiAlias(true);

        mPaint.setPathEffect(mDashPathEffect);
        canvas.drawCircle(mCenter, mCenter, radius ,mPaint);

        mPaint.setColor(mProgressColor);
        
        // The arc bounds are built only on the first draw, from that draw's center and radius, and
        // are reused afterwards.
        if(null == mOval){
        	mOval = new RectF(mCenter - radius, mCenter - radius, mCenter + radius, mCenter + radius);
        }
        mPaint.setStrokeWidth(mStrokedWidth /2.0f);
        mPaint.setPathEffect(null);
        // Sweep starts at -90 degrees, the top, and grows clockwise: progress 25 of 100 gives 90
        // degrees.
        float arcSweepAngle = (360 * mCurrentProgress) / mMaxProgress;
        canvas.drawArc(mOval,-90,arcSweepAngle,false,mPaint);
    }

    private synchronized void setProgress(float progress) {
        // Values above the maximum are ignored; postInvalidate lets the animator's callbacks
        // schedule a redraw from any thread.
        if(progress <= mMaxProgress){
        	mCurrentProgress = progress;
            this.postInvalidate();
        }
    }
	
	private void setProgressValueAnimator(){
    	if(null == mValueAnimator){
    		// The evaluator ignores the -90 and 270 endpoints and uses only the animated fraction:
    		// fraction 0.5 with maximum 100 sets progress 50, half the circle.
    		mValueAnimator = ObjectAnimator.ofObject(new TypeEvaluator() {
    			@Override
    			public Object evaluate(float fraction, Object startValue, Object endValue) {
					setProgress(mMaxProgress * fraction);
    				return fraction;
    			}
    		},-90,270);
        }
        // Cancelling first lets repeated start() calls reuse one animator and restart it from the
        // beginning.
        mValueAnimator.cancel();
        
        mValueAnimator.setDuration(1500);
        mValueAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mValueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mValueAnimator.start();
    }
    
    public void start(){
    	setProgressValueAnimator();
    }
    
    public void stop(){
    	if(null != mValueAnimator){
			mValueAnimator.cancel();
		}
    }
}
