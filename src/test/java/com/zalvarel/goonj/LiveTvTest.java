/*
 * Exercises Live TV against the local backend. An unpaid user meets the paywall and its
 * number-and-OTP pay flow, while a paid user plays, shares and rotates channels. PaidBackend
 * replaces the shared backend field so that status answers report a paid daily package, and
 * because its fields are read on each status call, tests can change billing partway through. The
 * start helpers differ only in what they wait for: the paywall placeholder showing, or the first
 * stream request. Dialog and toast checks read whatever was shown last.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvarel.goonj.backend.BackendServer;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/**
 * Jobs 5 and 6: Live TV behind its paywall, and the background subscription check.
 */
public class LiveTvTest extends AppTestBase {

    /**
     * Used both as the stored msisdn and as the number typed in the pay dialog. Unlike "12345", it
     * passes the dialog's length check.
     */
    private static final String NUMBER = "03001234567";

    /**
     * The billing stand-in set to paid for the daily package, by the tests alone.
     */
    static class PaidBackend extends BackendServer {
        /**
         * Mutable on purpose: status reads these fields on every request, so a test can flip them
         * after the app has started and the next check returns the new values.
         */
        String subscription = "billed";
        boolean streamable = true;
        boolean autoRenewal = false;

        PaidBackend() throws IOException {
            super();
        }

        @Override
        protected JsonObject status(String msisdn) {
            // Keeps the rest of the base server's answer and overwrites only the package id and
            // the three billing fields inside its "data" object.
            JsonObject status = super.status(msisdn);
            status.addProperty("subscribed_package_id", "pkg-live-daily");
            status.getAsJsonObject("data").addProperty("subscription_status", subscription);
            status.getAsJsonObject("data").addProperty("is_allowed_to_stream", streamable);
            status.getAsJsonObject("data").addProperty("auto_renewal", autoRenewal);
            return status;
        }
    }

    /**
     * A user who verified a number on the daily package, with the billing set to paid.
     */
    static PaidBackend paidUser() throws IOException {
        // The running server is stopped before its replacement is built. backend is the shared
        // static field that every helper and assertion reads, so reassigning it redirects all of
        // them.
        backend.stop();
        PaidBackend paid = new PaidBackend();
        backend = paid;
        // Number, package and OTP flag are stored under the "live" paywall key, matching the
        // package PaidBackend reports.
        prefs().setMsisdn(NUMBER, "live");
        prefs().setSubscribedPackageId("pkg-live-daily", "live");
        prefs().setOtpValidated(true);
        return paid;
    }

    private static WelcomeActivity startOnPaywall() {
        // First-run is turned off before starting, so startup goes straight to the main screen.
        prefs().setFirstTime(false);
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        // Shown placeholder player layout means the paywall, not a stream, was chosen.
        waitFor(() -> welcome.findViewById(R.id.fakePlayerLayout).isShown());
        return welcome;
    }

    private static WelcomeActivity startPlaying() {
        prefs().setFirstTime(false);
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        // Request for the first channel's playlist marks that playback began.
        waitFor(() -> backend.requests().contains("GET /live/geo.m3u8"));
        return welcome;
    }

    private static void tapChannel(WelcomeActivity welcome, int position) {
        GridView grid = welcome.findViewById(R.id.channelsGrid);
        // position is passed as both the item position and its id. getChildAt needs the cell to be
        // laid out, which the earlier wait ensures.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // An always-true condition just lets pending main-thread work run once.
        waitFor(() -> true);
    }

    private static Dialog latestDialog() {
        return ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void unpaidUserSeesTheChannelsAndThePaywall() {
        WelcomeActivity welcome = startOnPaywall();

        // Startup must have sent all three requests: the channel list with an empty package id,
        // the "/he" call, and the default live package.
        assertTrue(backend.requests().containsAll(java.util.List.of("GET /api/live?package_id=", "GET /he",
                "GET /paywall/package?slug=live&is_default=true")));
        // Four channel cells on screen, and the same four cached in preferences.
        assertEquals(4, ((GridView) welcome.findViewById(R.id.channelsGrid)).getCount());
        assertEquals("Rs. 5 per day", ((TextView) welcome.findViewById(R.id.price_point)).getText().toString());
        assertEquals(4, prefs().getChannels().size());

        // Tapping any channel as an unpaid user opens the pay layout rather than a stream.
        tapChannel(welcome, 1);
        assertTrue(welcome.findViewById(R.id.payLayout).isShown());
    }

    @Test
    public void payFlowRunsThroughOtpAndEndsUnpaid() {
        WelcomeActivity welcome = startOnPaywall();
        tapChannel(welcome, 0);
        welcome.findViewById(R.id.clickToPay).performClick();

        // Pressing pay opens the number dialog, so the latest dialog is the one to fill.
        Dialog numberDialog = latestDialog();
        ((EditText) numberDialog.findViewById(R.id.mobileNum)).setText("12345");
        numberDialog.findViewById(R.id.forward).performClick();
        // A five-digit number is rejected on the spot with a toast.
        assertEquals("Please enter valid mobile number", toast());
        ((EditText) numberDialog.findViewById(R.id.mobileNum)).setText(NUMBER);
        numberDialog.findViewById(R.id.forward).performClick();

        waitFor(() -> "OTP Sent".equals(toast()));
        Dialog otpDialog = latestDialog();
        // Reads the code the backend issued for this paywall and number, then types one digit into
        // each of the four boxes.
        String code = backend.sentCode("paywall", NUMBER);
        int[] digits = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        for (int i = 0; i < 4; i++) {
            ((EditText) otpDialog.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        otpDialog.findViewById(R.id.forward).performClick();

        // The backend's subscribe answer does not bill, so the flow ends with the unavailable
        // message after both the verify and subscribe requests.
        waitFor(() -> backend.requests().contains("POST /paywall/payment/subscribe")
                && toast().startsWith("Billing is not available"));
        assertTrue(backend.requests().contains("POST /paywall/payment/otp/verify"));
        // The failed billing leaves the user not subscribed and not streamable, with the pay
        // layout still shown.
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED, prefs().getSubscriptionStatus("live"));
        assertFalse(prefs().isStreamable("live"));
        assertTrue(welcome.findViewById(R.id.payLayout).isShown());
    }

    @Test
    public void pendingPaymentShowsTheProcessingNotice() {
        // A pending payment flag makes the channel tap show the processing notice instead of the
        // pay layout.
        prefs().setPaymentProcessing(true, "live");
        WelcomeActivity welcome = startOnPaywall();
        tapChannel(welcome, 0);
        assertEquals("Payment Processing!", ((TextView) latestDialog().findViewById(R.id.thankyouTxt)).getText().toString());
    }

    @Test
    public void gracedUserWhoMayNotStreamIsAskedToRecharge() throws IOException {
        // Graced, but not allowed to stream: the tap shows the recharge dialog. Its positive
        // button retries billing, which fails, and the stored status stays graced.
        paidUser().subscription = "graced";
        ((PaidBackend) backend).streamable = false;
        WelcomeActivity welcome = startOnPaywall();
        tapChannel(welcome, 0);

        AlertDialog recharge = (AlertDialog) latestDialog();
        assertEquals("Out of balance!", ((TextView) recharge.findViewById(R.id.thankyouTxt)).getText().toString());
        recharge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast().startsWith("Billing is not available"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_GRACED, prefs().getSubscriptionStatus("live"));
    }

    @Test
    public void paidUserWatchesTheTappedChannel() throws IOException {
        paidUser();
        WelcomeActivity welcome = startPlaying();
        assertTrue(welcome.findViewById(R.id.playerView).isShown());
        // The first channel plays at start without a tap.
        assertEquals("Geo News", ((TextView) welcome.findViewById(R.id.channelName)).getText().toString());

        tapChannel(welcome, 1);
        // views is keyed by channel id; tapping position 1 requests its playlist and counts a view
        // for c02.
        waitFor(() -> backend.requests().contains("GET /live/goonj.m3u8") && backend.views().containsKey("c02"));
        assertEquals("Goonj News", ((TextView) welcome.findViewById(R.id.channelName)).getText().toString());
        assertTrue(((TextView) welcome.findViewById(R.id.views)).getText().toString().startsWith("Views: "));

        PlayerView player = welcome.findViewById(R.id.playerView);
        player.getController().findViewById(R.id.exo_share).performClick();
        Intent share = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps a text intent whose body holds the channel's slug link.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("live/goonj-news"));

        player.getController().findViewById(R.id.exo_fullscreen_button).performClick();
        // Robolectric does not rotate on its own, so the test switches the qualifiers and calls
        // onConfigurationChanged by hand. In landscape, the player's height must equal the screen
        // height.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, welcome.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        welcome.onConfigurationChanged(welcome.getResources().getConfiguration());
        assertEquals(welcome.getResources().getDisplayMetrics().heightPixels, player.getLayoutParams().height);
    }

    @Test
    public void playRejoinsTheLiveStreamUnlessJustPaused() throws IOException {
        paidUser();
        WelcomeActivity welcome = startPlaying();
        // The first view of c01 is counted at startup.
        waitFor(() -> backend.views().containsKey("c01"));
        PlayerView player = welcome.findViewById(R.id.playerView);
        // Pressing play on a running stream rejoins live, which counts a second view.
        player.getController().findViewById(R.id.exo_play).performClick();
        waitFor(() -> backend.views().get("c01") == 2);

        player = welcome.findViewById(R.id.playerView);
        // The view is looked up again because the rejoin may have replaced it. Pause followed by
        // play only resumes, so the count stays at 2.
        player.getController().findViewById(R.id.exo_pause).performClick();
        assertFalse(player.getController().getPlayer().getPlayWhenReady());
        player.getController().findViewById(R.id.exo_play).performClick();
        assertTrue(player.getController().getPlayer().getPlayWhenReady());
        waitFor(() -> true);
        assertEquals(2, (int) backend.views().get("c01"));
    }

    @Test
    public void channelOutsideThePaidPackageIsRefused() throws IOException {
        paidUser();
        prefs().setFirstTime(false);
        // The paid daily package does not cover this channel, so the link ends in the
        // switch-package toast instead of playback.
        startApp("https://www.livetv.example/live/metro-24");
        waitFor(() -> "Please switch package to watch Metro 24 from settings.".equals(toast()));
    }

    @Test
    public void backgroundCheckStoresTheAnswerAndStopsAnEndedSubscription() throws IOException {
        PaidBackend paid = paidUser();
        WelcomeActivity welcome = startPlaying();
        AlarmManager alarms = (AlarmManager) welcome.getSystemService(Context.ALARM_SERVICE);
        // Billing is ended after playback has started, so only the background check can notice it.
        paid.subscription = "not_billed";
        paid.streamable = false;

        try {
            // Fires the scheduled alarm's PendingIntent directly, so the subscription check runs
            // now. Its checked exception is rethrown as a test failure.
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The ended subscription is stored, and the screen falls back to the paywall placeholder.
        waitFor(() -> welcome.findViewById(R.id.fakePlayerLayout).isShown());
        assertFalse(prefs().isStreamable("live"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED, prefs().getSubscriptionStatus("live"));
    }

    @Test
    public void failedPackageLoadOffersTryAgain() {
        // With the package endpoint failing, startup shows the connectivity dialog.
        backend.fail("/paywall/package");
        prefs().setFirstTime(false);
        startApp(null);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.thankyouTxt) != null);
        assertEquals("No Internet Connectivity", ((TextView) latestDialog().findViewById(R.id.thankyouTxt)).getText().toString());
    }

    @Test
    public void failedChannelLoadOffersTryAgain() throws IOException {
        WelcomeActivity welcome = startOnPaywall();
        // With the server stopped, leaving for Settings and returning to Live TV reloads the
        // channels, and that reload fails.
        backend.stop();
        tapMenu(welcome, 3);
        waitFor(() -> true);
        tapMenu(welcome, 0);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.thankyouTxt) != null);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("No Internet Connectivity", ((TextView) dialog.findViewById(R.id.thankyouTxt)).getText().toString());

        // A fresh server has to be up before Try again is pressed, so the retried channel request
        // succeeds and the paywall shows again.
        backend = BackendServer.start();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.requests().contains("GET /api/live?package_id="));
        waitFor(() -> welcome.findViewById(R.id.fakePlayerLayout).isShown());
    }
}
