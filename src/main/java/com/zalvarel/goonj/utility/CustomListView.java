/*
 * ListView whose touch handling can be switched off with setScrolling(false); scrolling starts
 * enabled. While it is off, both touch methods return false without reaching ListView's handling,
 * so the list neither scrolls nor consumes touches.
 */
package com.zalvarel.goonj.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

    boolean isScrollEnable = true;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean scrollingEnabled() {

        return isScrollEnable;
    }

    public void setScrolling(boolean isScrollEnable){
        this.isScrollEnable = isScrollEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (scrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Not intercepting lets touches go on to the child rows.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (scrollingEnabled()) {
            return super.onTouchEvent(ev);
        } else {
            // An unconsumed event goes back up to the parent views.
            return false;
        }
    }
}
