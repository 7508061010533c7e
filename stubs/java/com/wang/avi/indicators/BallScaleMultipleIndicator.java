// Stand-in for the AVLoadingIndicatorView library's BallScaleMultipleIndicator: that library is not
// served by any registry reachable here. It draws three still, half-transparent concentric discs
// in its colour, so the middle is the most solid.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BallScaleMultipleIndicator extends Drawable {

    private static final int CIRCLES = 3;
    private static final int CIRCLE_ALPHA = 85;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(CIRCLE_ALPHA);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        for (int i = CIRCLES; i > 0; i--) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * i / CIRCLES, mPaint);
        }
    }

    /** Each disc has a fixed alpha, so the drawable's alpha is not used. */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
