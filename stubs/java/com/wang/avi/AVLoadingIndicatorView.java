// Stand-in for the AVLoadingIndicatorView library view: that loading-indicator library is not
// served by any registry reachable here. It draws the indicator it is given, without animation,
// in the colour set with setIndicatorColor.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicators.BallScaleMultipleIndicator;

public class AVLoadingIndicatorView extends View {

    private BallScaleMultipleIndicator mIndicator;
    private int mIndicatorColor = Color.WHITE;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndicator(BallScaleMultipleIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setColor(mIndicatorColor);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        if (mIndicator != null) {
            mIndicator.setColor(color);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicator != null) {
            mIndicator.setBounds(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            mIndicator.draw(canvas);
        }
    }
}
