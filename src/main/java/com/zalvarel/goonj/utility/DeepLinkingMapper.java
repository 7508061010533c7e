package com.zalvarel.goonj.utility;

/**
 * Maps an app link that names no video to the action the splash screen routes it by.
 */
public class DeepLinkingMapper {

    /**
     * ".../live/NAME" opens that channel, ".../live" the Live TV menu, ".../tab/N" tab N (kept in
     * Constants.TAB_INDEX); anything else just opens the app.
     */
    public static String getMappedValue(String url) {
        if (!Utility.getChannelNameFromUrl(url).isEmpty()) {
            return "open_specific_channel";
        }
        if (url.contains("/live")) {
            return "open_live_menu";
        }
        if (url.contains("/tab/")) {
            try {
                Constants.TAB_INDEX = Integer.parseInt(Utility.getPathPart(url, "/tab/"));
                return "open_tab";
            } catch (NumberFormatException e) {
                return "open_app";
            }
        }
        return "open_app";
    }
}
