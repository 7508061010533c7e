package com.zalvarel.goonj.analytics;

/**
 * Analytics event names that are built from input.
 */
public class EventNames {

    /**
     * Spaces become underscores, as in ReportEvent.categoryView: "Top Stories" gives
     * "Top_Stories_Category_Play". A null section throws.
     */
    public static String EVENT_CATEGORY_PLAY(String section) {
        return section.replaceAll(" ", "_") + "_Category_Play";
    }
}
