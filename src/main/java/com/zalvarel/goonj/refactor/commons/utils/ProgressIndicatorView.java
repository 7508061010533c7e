/*
 * Builds a loading indicator view that always shows the ball-scale-multiple animation in white.
 * Each of the three constructors runs the parent constructor first and then applies the same
 * indicator and colour, so the view looks the same whether it is created in code or inflated from
 * a layout.
 */
package com.zalvarel.goonj.refactor.commons.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.BallScaleMultipleIndicator;

/**
 * This class is used for progressing views across whole application
 */
public class ProgressIndicatorView extends AVLoadingIndicatorView {

    public ProgressIndicatorView(Context context) {
        super(context);
        setIndicator(new BallScaleMultipleIndicator());
        setIndicatorColor(Color.WHITE);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because these calls run after super has read the layout attributes, they replace any
        // indicator or colour given in XML.
        setIndicator(new BallScaleMultipleIndicator());
        setIndicatorColor(Color.WHITE);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndicator(new BallScaleMultipleIndicator());
        setIndicatorColor(Color.WHITE);
    }
}
