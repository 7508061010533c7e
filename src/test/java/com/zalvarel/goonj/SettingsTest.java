/*
 * Drives the settings and follow screens through the running app: each test starts
 * WelcomeActivity, taps a bottom-menu tile, waits until the wanted fragment has a view, then
 * clicks rows and checks dialogs, toasts, started intents, stored preferences and the requests the
 * test backend received. openSettings, paywalls and row work as a chain: open the settings tab,
 * wait until the paywall list has finished loading, then build one package row from its ListView
 * adapter. Preferences stored before openSettings is called decide which package states the rows
 * show.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zalvarel.goonj.activities.TermsAndPrivacyPolicyActivity;
import com.zalvarel.goonj.fragment.bottom_menu.FollowFragment;
import com.zalvarel.goonj.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.storage.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/**
 * Jobs 13 and 14: settings, and following topics.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Clearing the first-run flag keeps the terms dialog from appearing, so the settings tile
     * (index 3) can be tapped straight away.
     */
    private static WelcomeActivity openSettings() {
        prefs().setFirstTime(false);
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        tapMenu(welcome, 3);
        waitFor(() -> content(welcome) instanceof SettingsFragment && content(welcome).getView() != null);
        return welcome;
    }

    /**
     * The rows of the packages of both services, once all have their state.
     */
    private static LinearLayout paywalls(WelcomeActivity welcome) {
        LinearLayout paywalls = welcome.findViewById(R.id.paywallDetails);
        // Waits for three children, with live packages at index 1 and comedy at index 2, and for
        // the spinner to be gone, so each row's state has been filled in.
        waitFor(() -> paywalls.getChildCount() == 3 && welcome.findViewById(R.id.packagesPb).getVisibility() == View.GONE);
        return paywalls;
    }

    private static View row(LinearLayout paywalls, int paywall, int row) {
        // Gets one package row directly from the adapter of the paywall's ListView, passing no
        // convertView so a new view is inflated for that position.
        ListView packages = paywalls.getChildAt(paywall).findViewById(R.id.packageDetails);
        return packages.getAdapter().getView(row, null, packages);
    }

    @Test
    public void settingsListThePackagesOfBothServicesAndTheirState() {
        WelcomeActivity welcome = openSettings();
        LinearLayout paywalls = paywalls(welcome);

        assertEquals("Comedy Paywall", ((TextView) paywalls.getChildAt(2).findViewById(R.id.paywallName)).getText().toString());
        View daily = row(paywalls, 1, 0);
        assertEquals("DAILY LIVE", ((TextView) daily.findViewById(R.id.mPackageName)).getText().toString());
        assertEquals("Subscribe Now", ((TextView) daily.findViewById(R.id.subsStateTxt)).getText().toString());
        // The version label shows the app's version name.
        assertEquals("1.0", ((TextView) welcome.findViewById(R.id.version)).getText().toString());

        // Tapping Subscribe Now on a live package is expected to switch back to the live TV tile,
        // index 0 of the bottom menu.
        daily.findViewById(R.id.subStatusLayout).performClick();
        waitFor(() -> ((com.zalvarel.goonj.models.BottomMenu) welcome.getBottomGrid().getAdapter().getItem(0)).isActive());
    }

    @Test
    public void switchingPackageAsksTheBillingAndTellsItsAnswer() {
        // A stored msisdn, package and validated OTP make the live paywall treat the user as
        // signed in, so the screen first posts a payment status check; the test waits for that
        // request before clicking.
        prefs().setMsisdn("03001234567", "live");
        prefs().setSubscribedPackageId("pkg-live-daily", "live");
        prefs().setOtpValidated(true);
        WelcomeActivity welcome = openSettings();
        LinearLayout paywalls = paywalls(welcome);
        waitFor(() -> backend.requests().contains("POST /paywall/payment/status"));

        // Row 1 of the live paywall is the weekly package: picking it shows a confirmation with
        // the charge, and confirming reaches billing, which here answers with a toast starting
        // Billing is not available.
        row(paywalls, 1, 1).findViewById(R.id.subStatusLayout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You will be charged Rs. 25 per week for this service until you unsubscribe",
                ((TextView) confirm.findViewById(R.id.subscriptionScreenMessage)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast().startsWith("Billing is not available"));
    }

    @Test
    public void unsubscribingEndsTheRenewal() throws IOException {
        // paidUser is shared with LiveTvTest; turning on autoRenewal makes the daily row offer
        // Unsubscribe once its status has loaded.
        LiveTvTest.paidUser().autoRenewal = true;
        LinearLayout paywalls = paywalls(openSettings());
        View daily = row(paywalls, 1, 0);
        TextView state = daily.findViewById(R.id.subsStateTxt);
        waitFor(() -> state.getText().toString().equals("Unsubscribe"));

        daily.findViewById(R.id.subStatusLayout).performClick();
        // From here on the rows' status checks go unanswered, so only the unsubscription sets the
        // renewal.
        backend.fail("/paywall/payment/status");
        // Waits 300 ms of real time so that status checks already in flight settle before the
        // confirm button is pressed.
        long answered = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > answered);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unsubscribed".equals(toast()));
        // The unsubscription's answer is what clears the live paywall's auto-renewal flag.
        assertFalse(prefs().isAutoRenewal("live"));
    }

    @Test
    public void qualityContactAndTermsRows() {
        WelcomeActivity welcome = openSettings();
        welcome.findViewById(R.id.qualityLayout).performClick();
        AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RadioGroup group = quality.findViewById(R.id.group);
        // The first radio button, the default quality, starts checked; child 2 is Medium, which
        // after OK is stored as the global bitrate and shown on the quality row.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(2)).setChecked(true);
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is true at once, used only so queued main-thread work runs before the
        // assertions.
        waitFor(() -> true);
        assertEquals("Medium", prefs().getGlobalBitrate());
        assertEquals("Medium", ((TextView) welcome.findViewById(R.id.quality)).getText().toString());

        welcome.findViewById(R.id.contactUs).performClick();
        // Contact us starts a dial intent with the support number filled in; it does not place the
        // call.
        Intent dial = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0300-0000000", dial.getDataString());

        welcome.findViewById(R.id.privacyPolicy).performClick();
        Intent page = shadowOf(welcome).getNextStartedActivity();
        // The started intent is replayed into a real TermsAndPrivacyPolicyActivity to check that
        // its extra selects the Privacy Policy title.
        TermsAndPrivacyPolicyActivity privacy = Robolectric.buildActivity(TermsAndPrivacyPolicyActivity.class, page).setup().get();
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.title)).getText().toString());
        welcome.findViewById(R.id.termsAndConditions).performClick();
        assertEquals("terms", shadowOf(welcome).getNextStartedActivity().getStringExtra("page"));
    }

    @Test
    public void myFeedTileOpensTheFollowScreenAndTheTabAsksForTheFollowed() {
        prefs().setFirstTime(false);
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        // Tile 2 opens the feed without a menu argument; page 1 of its pager holds the guest
        // carousel, whose first tile opens the follow screen.
        tapMenu(welcome, 2);
        waitFor(() -> content(welcome).getView() != null);
        RecyclerView carousel = item(page(welcome, 1), 0).findViewById(R.id.guestCarousel);
        waitFor(() -> carousel.getChildCount() > 0);
        carousel.getChildAt(0).findViewById(R.id.anchor_layout).performClick();
        waitFor(() -> content(welcome) instanceof FollowFragment && content(welcome).getView() != null);
        FlexboxLayout chips = welcome.findViewById(R.id.flexBox);
        // Six topic chips are expected, built from the backend's topics.
        assertEquals(6, chips.getChildCount());

        TextView economy = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.item);
            if (chip.getText().toString().equals("Economy")) economy = chip;
        }
        // Each tap toggles the chip: the first follows Economy and shows its check mark, the
        // second unfollows it, and the third follows it again so the My Feed request carries it.
        economy.performClick();
        assertEquals(View.VISIBLE, ((View) economy.getParent()).findViewById(R.id.filter_check).getVisibility());
        assertEquals("Economy", new DBHelper(welcome).getUserFollowingString(0));
        economy.performClick();
        assertEquals("", new DBHelper(welcome).getUserFollowingString(0));
        economy.performClick();

        tapMenu(welcome, 2);
        // The My Feed request sends the joined followings for each type as anchor, topics and
        // program, empty where nothing is followed, with a page of 25 starting at offset 0.
        waitFor(() -> backend.requests().contains("GET /api/video?category=myfeed&anchor=&topics=Economy&program=&limit=25&skip=0"));
    }
}
