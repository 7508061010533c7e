/*
 * TextView that sets its typeface from the fontName attribute given in XML, loading that file from
 * the app's assets. The one- and two-argument constructors skip this in the layout editor, while
 * the three-argument constructor always calls init.
 */
package com.zalvarel.goonj.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvarel.goonj.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public CustomTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            // With no attributes, init does nothing, so a view built in code keeps the default
            // typeface.
            init(null);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // The value is a file name under assets/fonts.
            String fontName = a.getString(R.styleable.CustomTextView_fontName);

            if (fontName != null) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
            }
            // Returns the attribute array for reuse; it must not be read after this call.
            a.recycle();

        }
    }
}
