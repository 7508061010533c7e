package com.zalvarel.goonj.refactor.fragmenthelper;

import androidx.fragment.app.Fragment;

/**
 * Used for navigating to parent fragment from child fragment using fragment stack
 *
 * When the parent is known this interface represents which is the parent
 */
public interface HierarchicalFragment {
    /**
     * Implementers return their parent fragment so back navigation can reach it.
     */
    Fragment getHierarchicalParentFragment();
}
