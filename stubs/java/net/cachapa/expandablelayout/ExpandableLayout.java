// Stand-in for the ExpandableLayout library's layout: that library is not served by any registry
// reachable here. It starts collapsed and shows or hides its children at once; the "animate"
// argument is ignored.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyState();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand(boolean animate) {
        mExpanded = true;
        applyState();
    }

    public void collapse(boolean animate) {
        mExpanded = false;
        applyState();
    }

    private void applyState() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(mExpanded ? VISIBLE : GONE);
        }
    }
}
