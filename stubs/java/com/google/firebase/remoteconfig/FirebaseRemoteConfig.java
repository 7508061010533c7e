/*
 * Stand-in for Firebase Remote Config, which no registry serves. There is no config service here:
 * the defaults that the app ships (an XML <defaultsMap> resource) are the active values. Unlike
 * the real library, getInstance takes the context that the defaults are read with.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Context mContext;
    private final Map<String, String> mValues = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized FirebaseRemoteConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig(context);
        }
        return sInstance;
    }

    /**
     * Reads the entries (key, value) of a defaults XML resource.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = mContext.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    mValues.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /**
     * Nothing is fetched, so no new values are activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * Empty for an unknown key, as the real library gives.
     */
    public String getString(String key) {
        String value = mValues.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        String value = getString(key);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }
}
