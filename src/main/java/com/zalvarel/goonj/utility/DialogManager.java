/*
 * Static factory methods that build the app's alert dialogs without showing them. Most inflate a
 * custom layout, overwrite some of its text and wrap it in a builder styled with
 * CustomAlertDialogTheme. Every method except getFeedbackPopup makes its dialog non-cancelable, so
 * back presses and outside taps do not close it. Buttons get null listeners, so a click just
 * dismisses the dialog. Three methods can move the window to the bottom of the screen without
 * dimming what lies behind it.
 */
package com.zalvarel.goonj.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvarel.goonj.R;

public class DialogManager {

    /**
     * Returns the builder rather than a dialog, with a title and message but no buttons, so
     * buttons can still be added before create. It is the only method that uses
     * MyAlertDialogTheme.
     */
    public static AlertDialog.Builder getNoNetworkDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        builder.setTitle("Alert!");
        builder.setMessage("Weak or no internet connection. Please try again later");
        builder.setCancelable(false);
        return builder;
    }

    public static AlertDialog getLoginWithNumberDialog(Context context) {

        // Inflated with no parent, so the root layout parameters from the XML are ignored and the
        // dialog sizes the view itself.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_login_with_number_dialog_view, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        // Add action buttons
        builder.setPositiveButton("Proceed", null);
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }

    /**
     * Has no buttons and cannot be cancelled, so it closes only when code dismisses it.
     */
    public static AlertDialog getOTPDialog(Context context) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_otp_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        return builder.create();
    }

    public static AlertDialog getSubscriptionDialog(Context context) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_subscription_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        // Add action buttons
        builder.setPositiveButton("Subscribe", null);
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }

    /**
     * Shows the layout's own message text with a single Ok button.
     */
    public static AlertDialog getSimpleMessageDialog(Context context) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_simple_message, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", null);
        return builder.create();
    }

    public static AlertDialog getMessageDialog(Context context, String msg) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_simple_message, null);
        // A null message leaves the layout's default text in place.
        if(msg != null) {
            TextView txt = dialogView.findViewById(R.id.message);
            txt.setText(msg);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Continue", null);
        return builder.create();
    }

    public static AlertDialog getUnSubDialog(Context context, String msg) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_unsub_dialog, null);
        TextView txt = dialogView.findViewById(R.id.message);
        txt.setText(msg);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("Yes", null);
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }

    /**
     * The payment, recharge and connectivity dialogs below reuse this layout and overwrite its
     * headline.
     */
    public static AlertDialog getThankYouDialog(Context context) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.cutom_thank_you_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", null);

        return builder.create();
    }

    public static AlertDialog getPaymentProcessingDialog(Context context) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.cutom_thank_you_dialog, null);
        TextView headline = dialogView.findViewById(R.id.thankyouTxt);
        // Only the headline changes; the message keeps the layout's text.
        headline.setText("Payment Processing!");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", null);

        return builder.create();
    }

    public static AlertDialog getRechargeDialog(Context context) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.cutom_thank_you_dialog, null);
        TextView headline = dialogView.findViewById(R.id.thankyouTxt);
        headline.setText("Out of balance!");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("Continue", null);
        builder.setNegativeButton("Cancel", null);

        return builder.create();
    }

    /**
     * Plain title and message with no custom view.
     */
    public static AlertDialog getLocationPermissionDialog(Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setTitle("Location");
        builder.setMessage("Goonj would like to access your location. For a better streaming experience, please enable location sharing.");
        builder.setPositiveButton("Proceed", null);
        builder.setNegativeButton("Cancel", null);

        return builder.create();
    }

    public static AlertDialog getNoConnectivityDialog(Context context) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.cutom_thank_you_dialog, null);
        TextView headline = dialogView.findViewById(R.id.thankyouTxt);
        headline.setText("No Internet Connectivity");
        // Unlike the other reuses of this layout, this one replaces the message text too.
        TextView msg = dialogView.findViewById(R.id.thankYouMsg);
        msg.setText("Looks like you are not connected to Internet, please check your connection.");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("Try Again", null);

        AlertDialog dialog = builder.create();
        // The window exists once create has run, so its attributes can be set before the dialog is
        // shown.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // ANDing with the inverted flag clears only the dim bit and keeps every other window flag,
        // so the screen behind stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);

        return dialog;
    }

    public static AlertDialog getMobileNumberDialog(Context context, String paymentType) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.open_mobile_number_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);

        TextView headline = dialogView.findViewById(R.id.title);
        // An exact, case-sensitive "easypaisa" picks the account-number title and any other
        // non-null value picks the mobile-number one. A null paymentType leaves title null, which
        // TextView shows as empty text.
        String title = null;
        if(paymentType != null) {
            if (paymentType.equals("easypaisa"))
                title = "ENTER EASYPAISA ACCOUNT NUMBER";
            else
                title = "ENTER TELENOR MOBILE NUMBER";
        }
        headline.setText(title);

        // No buttons are added and the dialog is not cancelable, so only code can dismiss it.
        builder.setView(dialogView);
        return builder.create();
    }

    /**
     * Progress dialog without buttons; like getOTPDialog, it closes only when code dismisses it.
     */
    public static AlertDialog getProcessingDialog(Context context, boolean bottom) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.processing_layout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // With bottom false, the dialog keeps the theme's default position and dimming.
        if(bottom){
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(wlp);
        }

        return dialog;
    }

    public static AlertDialog getNotificationDialog(Context context, String msg, boolean bottom) {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.processing_layout, null);
        // Reuses the processing layout as a plain message box by hiding its progress bar.
        View pb = dialogView.findViewById(R.id.progressBar2);
        pb.setVisibility(View.GONE);
        TextView notificationMsg = dialogView.findViewById(R.id.txt);
        notificationMsg.setText(msg);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        if(bottom){
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(wlp);
        }

        return dialog;
    }

    /**
     * The builder's default of cancelable is left as it is, so back presses and outside taps can
     * close this one.
     */
    public static AlertDialog getFeedbackPopup(Context context) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.feedback_popup, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);

        builder.setView(dialogView);
        builder.setPositiveButton("Submit", null);
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }
}
