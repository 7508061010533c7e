/*
 * Implemented by a host that supplies the FrameLayout where fragments are placed.
 */
package com.zalvarel.goonj.refactor.fragmenthelper;

import android.widget.FrameLayout;

public interface FragmentWrapper {
    FrameLayout getFragmentFrame();
}
