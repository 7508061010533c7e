// Stand-in for OneSignal's OSNotification: the real push SDK cannot run here (see OneSignal).
// A plain holder of a received notification's title and body.
package com.onesignal;

public class OSNotification {

    public final String title;
    public final String body;

    public OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public String toString() {
        return "OSNotification{title=" + title + ", body=" + body + "}";
    }
}
