/*
 * A ScrollView whose touch handling can be switched off at runtime through setScrolling. When it
 * is disabled, both the intercept and touch handlers return false, so the view neither scrolls nor
 * takes gestures away from its children.
 */
package com.zalvarel.goonj.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    /**
     * Starts enabled, so the view acts as a plain ScrollView until setScrolling(false) is called.
     */
    private boolean enableScrolling = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if(scrollingEnabled())
            return super.onInterceptTouchEvent(event);

        // Returning false leaves the gesture with the child views instead of starting a scroll.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(scrollingEnabled())
            return super.onTouchEvent(ev);

        return false;
    }

    private boolean scrollingEnabled()
    {
        return enableScrolling;
    }

    public void setScrolling(boolean enableScrolling)
    {
        this.enableScrolling = enableScrolling;
    }

}
