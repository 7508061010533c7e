/*
 * Holds the MediaMath ids and builds the TapAd pixel URL, which embeds the advertising id as a
 * JSON fragment together with a readable device name and the current time in milliseconds.
 */
package com.zalvarel.goonj.pixels;

import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

class PixelsConfigurations {

    static final String MEDIA_MATH_PIXEL_ID = "YOUR_MEDIA_MATH_PIXEL_ID";
    static final String MEDIA_MATH_ADVERTISER_ID = "YOUR_MEDIA_MATH_ADVISER_ID";

    static final String getTapAdPixelUrl(String adId) throws UnsupportedEncodingException {

        String url = "http://tapestry.tapad.com/tapestry/1?ta_partner_id=YOUR_TAPAD_PARTNER_ID&ta_typed_did={\"HARDWARE_ANDROID_AD_ID\":\"" + adId + "\"}&ta_ua=" + getDeviceName() + "&ta_app=Goonj&ta_ts=" + System.currentTimeMillis();
        // Only spaces are escaped: device name "Samsung SM-G960F" becomes "Samsung%20SM-G960F",
        // while quotes and braces stay literal.
        return url.replaceAll(" ", "%20");
    }

    /**
     * Avoids repeating the maker: "Google" with model "Google Pixel" gives "Google Pixel", while
     * "samsung" with "SM-G960F" gives "Samsung SM-G960F". startsWith is case-sensitive, so
     * "samsung" and "Samsung X" take the second branch.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after each whitespace and keeps every other character as is. For
     * example, "lg electronics" becomes "Lg Electronics" and "1abc" becomes "1Abc", because the
     * flag survives non-letters. Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

}
