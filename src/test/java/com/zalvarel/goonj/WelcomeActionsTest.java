/*
 * Covers the feedback popup, the location prompt and the Welcome screen's EventBus message through
 * the running app. feedbackPopup prepares a subscribed user with a raised open-app counter, starts
 * the app, advances the clock and waits for the questions request and the popup; the feedback
 * tests then answer it or break the backend. A Geocoder shadow that knows only one locality lets
 * the location test check which tag is sent after the permission is granted.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.onesignal.OneSignal;
import com.zalvarel.goonj.models.MessageEvents;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 15 and 16, and the Welcome screen's EventBus messages.
 */
public class WelcomeActionsTest extends AppTestBase {

    /**
     * A subscriber (set by the test: the billing stand-in never bills) who opened the app five
     * times.
     */
    private static AlertDialog feedbackPopup() {
        // Billed status on the comedy paywall makes the user a subscriber; the open-app counter of
        // 5 and 5000 ms of clock advance are what lead to fetching the questions and showing the
        // popup.
        prefs().setFirstTime(false);
        prefs().setSubscriptionStatus("billed", "comedy");
        prefs().setOpenAppCounter(5);
        startApp(null);
        advance(5000);
        waitFor(() -> backend.requests().contains("GET /api/questions") && popupShown());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static boolean popupShown() {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // The latest dialog counts as the popup only if it holds a question view, because another
        // dialog may be the latest one shown.
        return dialog != null && dialog.findViewById(R.id.question) != null;
    }

    @Test
    public void subscriberRatesTheQuestionAndComments() {
        AlertDialog popup = feedbackPopup();
        // The happy emoji is sent as a response of 4 and the comment as user_comments; on success
        // a thank-you toast shows, the submitted flag is stored and the popup closes.
        popup.findViewById(R.id.emojiHappy).performClick();
        ((EditText) popup.findViewById(R.id.comments)).setText("Great app");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Thank you, have a great day!".equals(ShadowToast.getTextOfLatestToast()));
        String answer = backend.answers().get(0);
        assertTrue(answer, answer.contains("\"response\":4") && answer.contains("\"user_comments\":\"Great app\""));
        assertTrue(prefs().getFeedbackSubmitted());
        assertFalse(popup.isShowing());
    }

    @Test
    public void failedAnswerIsToldToTheUser() {
        AlertDialog popup = feedbackPopup();
        // With the backend stopped the post fails: the popup still closes, a failure toast shows,
        // and feedback stays marked as not submitted.
        backend.stop();
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Failed to send feedback.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getFeedbackSubmitted());
        assertFalse(popup.isShowing());
    }

    @Test
    public void unsubscribedUserIsNeverAsked() {
        // Without a subscription the questions are never fetched and the counter is left at 5.
        prefs().setOpenAppCounter(5);
        startApp(null);
        advance(5000);
        waitFor(() -> true);
        assertFalse(backend.requests().contains("GET /api/questions"));
        assertEquals(5, prefs().getOpenAppCounter());
    }

    /**
     * The device's geocoder, which knows one place.
     */
    @Implements(Geocoder.class)
    public static class LahoreGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Lahore");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = LahoreGeocoder.class)
    public void thirdStartAsksForLocationAndSendsTheLocality() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.52);
        location.setLongitude(74.35);
        // A last known GPS fix gives the location flow a position to geocode.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        prefs().setFirstTime(false);

        // The first two starts show no dialog; the third one asks, and pressing OK requests fine
        // location.
        startApp(null);
        startApp(null);
        assertNull(ShadowAlertDialog.getLatestDialog());
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The result is delivered with request code 1012 and both permissions granted, after which
        // the geocoded locality is sent as the OneSignal location tag.
        welcome.onRequestPermissionsResult(1012, asked, new int[]{0, 0});
        assertEquals("Lahore", OneSignal.getTags().get("location"));
    }

    @Test
    public void myFeedMessageOpensTheMyFeedTab() {
        prefs().setFirstTime(false);
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        tapMenu(welcome, 2);
        waitFor(() -> content(welcome) instanceof MasterFeedFragment);

        // Posting on_myfeed to the default EventBus switches the feed's pager to page 1; the 1000
        // ms advance lets delayed work run before the check.
        EventBus.getDefault().post(new MessageEvents("on_myfeed"));
        advance(1000);
        waitFor(() -> content(welcome) != null && content(welcome).getView() != null
                && ((ViewPager) content(welcome).getView().findViewById(R.id.viewpager)).getCurrentItem() == 1);
    }

}
