/*
 * Runs a phone-number subscription flow that ends with one of several result dialogs. initPayment
 * either subscribes at once or opens the number dialog. From there, sendOtp checks the current
 * status or sends a 4-digit OTP. openOTPDialog verifies that code, doSubscribe posts the
 * subscription, and openThankYouDialog reports the outcome to the registered listener. Every step
 * posts JSON through RestClient and writes its outcome into GoonjPrefs under the current slug, and
 * later steps read those entries back. State shared between steps includes the package, slug and
 * source fields, the four OTP fields, and the static Constants.IS_PAYMENT_PROCESSING_STARTED flag;
 * initRechargePayment is a separate entry that posts a recharge request.
 */
package com.zalvarel.goonj.refactor.paywall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.Params;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.refactor.utils.ToastHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DialogManager;
import com.zalvarel.goonj.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance keeps the package, slug and source from its latest initPayment call, so reusing
 * one instance for another flow carries those values forward until they are overwritten.
 */
public class PaymentHelper {

    /**
     * Digit fields of the OTP dialog opened most recently; openOTPDialog reassigns all four, and
     * both OtpDigitWatcher and the forward button read them, so they refer to one dialog at a
     * time.
     */
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    /**
     * Only initPayment assigns this, and only to true when a number is passed in, so once set it
     * stays true for this instance and keeps sendOtp on its status-check branch.
     */
    private boolean isHe;

    /**
     * Package chosen in the latest initPayment; doSubscribe refuses to send while it is null,
     * although the id it sends comes from its own parameter.
     */
    private com.zalvarel.goonj.models.Package mPackage;
    /**
     * Replaced by a fixed default in initPayment when null; sendOtp and its callbacks read this
     * field rather than a parameter.
     */
    private String paymentSource;

    /**
     * Key for every preference write in this class, so subscription state, number and package id
     * are kept apart per slug; it is empty until initPayment sets it.
     */
    String slug = "";
    /**
     * Context reused for every dialog, toast, request and preference store this helper creates.
     */
    Context mContext;
    GoonjPrefs mPrefs;

    /**
     * Optional callback that receives the final status through displayStream, which does nothing
     * while this is unset.
     */
    private AcknowledgeOncePaymentDoneListener mAck;

    public PaymentHelper(Context context) {
        this.mContext = context;
        mPrefs = new GoonjPrefs(context);
    }

    /**
     * Saves the package, slug and source into fields, then decides between subscribing straight
     * away with no OTP and opening the number dialog.
     */
    public void initPayment(String paymentSource, String msisdn, com.zalvarel.goonj.models.Package mPackage,
                            String slug) {
        this.mPackage = mPackage;
        this.slug = slug;
        this.paymentSource = paymentSource;

        // A null source is replaced before sendOtp reads this field, but the checks further down
        // in this method still use the raw parameter.
        if (this.paymentSource == null) {
            this.paymentSource = "telenor";
        }

        // A passed-in number turns on isHe and marks the OTP as validated, so a known number can
        // skip the OTP dialog.
        if (msisdn != null) {
            isHe = true;
            // Converts the international prefix to the local form, for example "923001234567"
            // becomes "0" plus "3001234567", giving "03001234567".
            if (msisdn.startsWith("92")) {
                msisdn = "0".concat(msisdn.substring(2));
            }
            mPrefs.setOtpValidated(true);
        }

        // Reached without a number only when an earlier flow already stored the validated flag;
        // otherwise the number dialog collects one.
        if (!mPrefs.isOtpValidated()) {
            openMobileNumberDialog(paymentSource, msisdn, slug, mPackage);
        } else {
            // Direct subscription needs a local-form number and a source equal to the one saved
            // for this slug by an earlier successful subscribe. A first-time source or a null
            // number still goes through the dialog.
            if (msisdn != null && msisdn.startsWith("0") && paymentSource.equals(mPrefs.getPaymentSource(slug))) {
                doSubscribe(paymentSource, msisdn, mPackage.getId(), null, null);
            } else {
                openMobileNumberDialog(paymentSource, msisdn, slug, mPackage);
            }
        }
    }

    /**
     * Shows the recharge dialog and, on the positive button, posts the stored number, user id and
     * package id to the recharge endpoint; a successful reply is treated as billed.
     */
    public void initRechargePayment(final String packageId) {
        final AlertDialog alertDialog = DialogManager.getRechargeDialog(mContext);
        // The dialog is shown before its views and buttons are looked up, because AlertDialog
        // creates them only when it is first shown.
        alertDialog.show();

        TextView tvThankYouMsg = alertDialog.findViewById(R.id.thankYouMsg);
        tvThankYouMsg.setText("Goonj tv streaming dekhnay ke liye aap ka balance nakafi hai. Abhi *0# dial" +
                " kar k emergency loan hasil karein aur www.livetv.example par ja kar live tv dekhein.");

        // Setting a listener directly on the button replaces the dialog's built-in click handling,
        // which would otherwise dismiss it, so dismissal is done here by hand.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.light_blue));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Marks this slug as processing before the request; both reply branches clear the mark
            // again.
            mPrefs.setPaymentProcessing(true, slug);
            final String url = Constants.PAYWALL_BASE_URL + "payment/recharge";
            ArrayList<Params> paramList = new ArrayList<>();
            paramList.add(new Params("msisdn", mPrefs.getMsisdn(slug)));
            paramList.add(new Params("uid", mPrefs.getUserId()));
            paramList.add(new Params("source", "app"));
            paramList.add(new Params("package_id", packageId));

            new RestClient(mContext, url, "POST", Utility.getJSONObject(paramList), new NetworkOperationListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        new Logger().printConsoleLog("RECHARGE - " + data);
                        JSONObject obj = new JSONObject(data);
                        // Code 0 records the slug as billed and shows the thank-you dialog with
                        // code 0, which also sets it streamable and reports STATUS_SUBSCRIBED.
                        if (obj.getInt("code") == 0) {
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("billed", slug);
                            closeThis(alertDialog);
                            openThankYouDialog(0);
                        } else {
                            // Any other code records the slug as graced and shows the server's
                            // message, or the default text when the reply has none; no thank-you
                            // dialog or listener call follows.
                            String message = "Something went wrong";
                            if (obj.has("message")) {
                                message = obj.getString("message");
                            }
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("graced", slug);
                            new ToastHelper(mContext).showToast(message);
                            closeThis(alertDialog);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String message) {

                }
            }).executeReq();
        });
    }

    public void setAckListener(AcknowledgeOncePaymentDoneListener ack) {
        mAck = ack;
    }

    /**
     * Asks for a mobile number and hands a valid one to sendOtp; the method parameters carry the
     * caller's slug and package rather than the fields.
     */
    private void openMobileNumberDialog(final String paymentSource, final String msisdn, final String slug,
                                        final com.zalvarel.goonj.models.Package mPackage) {
        final AlertDialog alertDialog = DialogManager.getMobileNumberDialog(mContext, paymentSource);
        alertDialog.show();
        final EditText mobileNumber = alertDialog.findViewById(R.id.mobileNum);
        // The number is prefilled only when isHe is set, so a number reaching here otherwise is
        // ignored.
        if (msisdn != null && isHe) {
            mobileNumber.setText(msisdn);
        }
        alertDialog.findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msisdn = mobileNumber.getText().toString();
                // Accepts only local mobile form: "03001234567" has 11 characters and starts with
                // "03" and passes, while "3001234567" fails on both counts and shows a toast.
                if (msisdn.length() == 11 && msisdn.startsWith("03")) {
                    // The number dialog is closed before sendOtp opens its processing dialog, so
                    // only one is on screen at a time.
                    closeThis(alertDialog);
                    sendOtp(msisdn, isHe, slug, mPackage);

                } else {
                    Utility.Toast(mContext, "Please enter valid mobile number");
                }
            }
        });

        alertDialog.findViewById(R.id.backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply closes the dialog; the listener is not called, so the caller gets no
                // result.
                closeThis(alertDialog);
            }
        });
    }

    /**
     * Either asks the server for the current status of a number (isHe set and source not the one
     * that needs an OTP) or requests an OTP. A processing dialog stays up until the reply arrives
     * or the request fails.
     */
    private void sendOtp(String msisdn, boolean isHe, String slug, com.zalvarel.goonj.models.Package mPackage) {
        AlertDialog dialog = DialogManager.getProcessingDialog(mContext, false);
        dialog.show();

        // The chosen package id is stored before the request, so it stays recorded even if the
        // request fails.
        mPrefs.setSubscribedPackageId(mPackage.getId(), slug);
        String url = Constants.PAYWALL_BASE_URL + "payment/status";
        List<Params> params = new ArrayList<>();
        params.add(new Params("msisdn", msisdn));
        params.add(new Params("source", "app"));
        params.add(new Params("package_id", mPackage.getId()));
        params.add(new Params("payment_source", paymentSource));

        if (isHe && !paymentSource.equals("easypaisa")) {
            // The validated flag is set before any reply arrives, so the number counts as
            // validated even if the status request fails.
            mPrefs.setOtpValidated(true);
            new Logger().printConsoleLog("***HE");
            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_He");
            new RestClient(mContext, url, "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        SubscriptionStatus subscription = null;
                        // On code 0 the data object supplies the status, renewal flag, user id and
                        // streamable flag, while the package id is read from the top level of the
                        // reply.
                        if (obj.getInt("code") == 0) {
                            String status = obj.getJSONObject("data").getString("subscription_status");
                            boolean autoRenewal = obj.getJSONObject("data").getBoolean("auto_renewal");
                            mPrefs.setSubscribedPackageId(obj.getString("subscribed_package_id"), slug);
                            // Streamable is stored as false when the reply has no
                            // is_allowed_to_stream key, which later makes the subscribed check
                            // below fail.
                            mPrefs.setStreamable(obj.getJSONObject("data").has("is_allowed_to_stream") && obj.getJSONObject("data").getBoolean("is_allowed_to_stream"), slug);
                            mPrefs.setAutoRenewal(autoRenewal, slug);
                            mPrefs.setSubscriptionStatus(status, slug);
                            mPrefs.setUserId(obj.getJSONObject("data").getString("user_id"));
                            subscription = getSubscription(status);
                        } else {
                            // A non-zero code is handled as not subscribed, which leads to a
                            // direct subscribe attempt below.
                            subscription = SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
                            mPrefs.setSubscriptionStatus("not_billed", slug);
                        }

                        // Only subscribed or trial with streaming allowed ends here, and both show
                        // code 50's active-subscription message; graced, expired and
                        // non-streamable statuses go on to subscribe.
                        if ((subscription == SubscriptionStatus.STATUS_SUBSCRIBED || subscription == SubscriptionStatus.STATUS_TRIAL)
                                && mPrefs.isStreamable(slug)) {
                            mPrefs.setOtpValidated(true);
                            mPrefs.setMsisdn(msisdn, slug);
                            closeThis(dialog);
                            openThankYouDialog(50);
                        } else {
                            closeThis(dialog);
                            // Subscribes without an OTP and without a dialog to close, since the
                            // processing dialog was closed on the line above.
                            doSubscribe(paymentSource, msisdn, mPackage.getId(), null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // On failure the flow stops silently after removing the processing dialog.
                    closeThis(dialog);
                }
            }).executeReq();
        } else {
            new Logger().printConsoleLog("***Non-HE OR EP");
            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_No_He");
            // OTP route: the same parameters go to the OTP send endpoint, and the OTP dialog opens
            // only after a code 0 reply.
            new RestClient(mContext, Constants.PAYWALL_BASE_URL + "payment/otp/send", "POST",
                    Utility.getJSONObject(params),
                    new NetworkOperationListener() {

                        @Override
                        public void onSuccess(String data) {
                            try {
                                // The response may carry auth tokens, so its body is not logged
                                new Logger().printConsoleLog("OTP: response received");
                                JSONObject obj = new JSONObject(data);
                                if (obj.getInt("code") == 0) {
                                    // Only the source that needs an OTP stores tokens here, and
                                    // only when the reply carries an access token; the refresh
                                    // token is then read without its own check.
                                    if (paymentSource.equals("easypaisa") && obj.has("access_token")) {
                                        mPrefs.setAccessToken(obj.getString("access_token"));
                                        mPrefs.setRefreshToken(obj.getString("refresh_token"));
                                        new Logger().printConsoleLog("----------- AUTH TOKEN SAVED - EP -----------");
                                    }
                                    mPrefs.setOtpValidated(true);
                                    ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Otp_Sent");
                                    Utility.Toast(mContext, "OTP Sent");
                                    // Passes the field paymentSource so the OTP dialog and
                                    // doSubscribe continue with the same source.
                                    openOTPDialog(paymentSource, msisdn, mPackage.getId());
                                } else {
                                    String message = "Failed to send OTP";
                                    if (obj.has("message")) {
                                        message = obj.getString("message");
                                    }
                                    Utility.Toast(mContext, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after either branch and after a parse exception, so the
                            // processing dialog is always removed once a reply arrives.
                            closeThis(dialog);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            closeThis(dialog);
                        }
                    }).executeReq();
        }
    }

    /**
     * Collects four single digits, then either verifies them with the server or, for the
     * OTP-at-subscribe source, passes them straight to doSubscribe.
     */
    private void openOTPDialog(final String paymentSource, final String msisdn, final String packageId) {
        // One watcher instance serves all four fields, because it reads the fields directly rather
        // than the edited text alone.
        final OtpDigitWatcher watcher = new OtpDigitWatcher();
        final AlertDialog alertDialog = DialogManager.getOTPDialog(mContext);
        alertDialog.show();

        et1 = alertDialog.findViewById(R.id.et1);
        et2 = alertDialog.findViewById(R.id.et2);
        et3 = alertDialog.findViewById(R.id.et3);
        et4 = alertDialog.findViewById(R.id.et4);
        final LinearLayout otpLayout = alertDialog.findViewById(R.id.otpLayout);

        final LinearLayout validationLayout = alertDialog.findViewById(R.id.validationLayout);
        // The validation view stays hidden until a complete code is submitted; the two layouts are
        // swapped to show progress and swapped back on a mismatch.
        validationLayout.setVisibility(View.GONE);
        et1.addTextChangedListener(watcher);
        et2.addTextChangedListener(watcher);
        et3.addTextChangedListener(watcher);
        et4.addTextChangedListener(watcher);

        alertDialog.findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field must hold exactly one character; an empty or partly filled code
                // leaves the dialog unchanged with no message.
                if (et1.getText() != null && et1.getText().length() == 1
                        && et2.getText() != null && et2.getText().length() == 1
                        && et3.getText() != null && et3.getText().length() == 1
                        && et4.getText() != null && et4.getText().length() == 1) {

                    // Digits are joined in field order, so entries 1, 2, 3, 4 give "1234".
                    final String otp = et1.getText().toString() + et2.getText().toString()
                            + et3.getText().toString() + et4.getText().toString();
                    if (!otp.isEmpty()) {
                        otpLayout.setVisibility(View.GONE);
                        validationLayout.setVisibility(View.VISIBLE);
                        final String url = Constants.PAYWALL_BASE_URL + "payment/otp/verify";
                        List<Params> params = new ArrayList<>();
                        params.add(new Params("msisdn", msisdn));
                        params.add(new Params("otp", otp));
                        params.add(new Params("package_id", packageId));
                        params.add(new Params("payment_source", paymentSource));

                        // This source sends the OTP with the subscribe request instead of
                        // verifying it first, and doSubscribe closes this dialog when its reply
                        // arrives.
                        if (paymentSource.equals("easypaisa")) {
                            otpLayout.setVisibility(View.GONE);
                            validationLayout.setVisibility(View.VISIBLE);
                            doSubscribe(paymentSource, msisdn, packageId, otp, alertDialog);
                        } else {
                            new RestClient(mContext, url, "POST", Utility.getJSONObject(params),
                                    new NetworkOperationListener() {
                                        @Override
                                        public void onSuccess(String data) {
                                            try {
                                                // The response may carry auth tokens, so its body is not logged
                                                new Logger().printConsoleLog("Success");

                                                JSONObject obj = new JSONObject(data);
                                                // Only code 7 counts as verified on this path; every
                                                // other code is handled as a mismatch below.
                                                if (obj.getInt("code") == 7) {
                                                    ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Otp_Verified");
                                                    mPrefs.setOtpValidated(true);
                                                    mPrefs.setMsisdn(msisdn, slug);
                                                    // Tokens are stored only when both are present,
                                                    // unlike the send step, which checks only the access
                                                    // token.
                                                    if (obj.has("access_token") && obj.has("refresh_token")) {
                                                        mPrefs.setAccessToken(obj.getString("access_token"));
                                                        mPrefs.setRefreshToken(obj.getString("refresh_token"));
                                                        new Logger().printConsoleLog("----------- AUTH TOKEN SAVED - VERIFY OTP -----------");
                                                    }

                                                    // When the reply has subscriber status, it is stored
                                                    // with the user id, package id and streamable flag
                                                    // before choosing the result dialog.
                                                    if (obj.has("subscriber")) {
                                                        SubscriptionStatus subscription =
                                                                getSubscription(obj.getString("subscriber"));
                                                        mPrefs.setUserId(obj.getString("user_id"));
                                                        mPrefs.setSubscribedPackageId(obj.getString("subscribed_package_id"),
                                                                slug);
                                                        mPrefs.setStreamable(obj.getBoolean("is_allowed_to_stream"), slug);
                                                        mPrefs.setSubscriptionStatus(obj.getString("subscriber"), slug);
                                                        // Graced counts as active here, unlike the status
                                                        // check in sendOtp, provided streaming is allowed
                                                        // for the slug.
                                                        if ((subscription == SubscriptionStatus.STATUS_SUBSCRIBED ||
                                                                subscription == SubscriptionStatus.STATUS_TRIAL ||
                                                                subscription == SubscriptionStatus.STATUS_GRACED)
                                                                && mPrefs.isStreamable(slug)) {
                                                            closeThis(alertDialog);
                                                            // Trial shows code 51, subscribed 50 and graced 52,
                                                            // each with its own message in openThankYouDialog.
                                                            if (subscription == SubscriptionStatus.STATUS_TRIAL) {
                                                                openThankYouDialog(51);
                                                            } else if (subscription == SubscriptionStatus.STATUS_SUBSCRIBED) {
                                                                openThankYouDialog(50);
                                                            } else {
                                                                openThankYouDialog(52);
                                                            }
                                                        } else {
                                                            // Graced without streaming opens the recharge dialog
                                                            // and reports STATUS_GRACED to the listener at once,
                                                            // without waiting for the recharge result.
                                                            if (subscription == SubscriptionStatus.STATUS_GRACED) {
                                                                closeThis(alertDialog);
                                                                initRechargePayment(packageId);
                                                                displayStream(subscription);
                                                            } else {
                                                                // The OTP dialog stays open here and is closed by
                                                                // doSubscribe once its reply arrives.
                                                                doSubscribe(paymentSource, msisdn, packageId, null, alertDialog);
                                                            }
                                                        }
                                                    } else {
                                                        // The dialog is closed before subscribing; the later
                                                        // close in doSubscribe is skipped by closeThis
                                                        // because the dialog is no longer showing.
                                                        closeThis(alertDialog);
                                                        doSubscribe(paymentSource, msisdn, packageId, null, alertDialog);
                                                    }
                                                } else {
                                                    // A mismatch clears the validated flag and brings
                                                    // back the digit entry so the user can try again
                                                    // within the same dialog.
                                                    mPrefs.setOtpValidated(false);
                                                    otpLayout.setVisibility(View.VISIBLE);
                                                    validationLayout.setVisibility(View.GONE);
                                                    Utility.Toast(mContext, "OTP Mis-matched");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String message) {

                                        }
                                    }).executeReq();
                        }
                    } else {
                        Utility.Toast(mContext, "Please enter the OTP received!");
                    }
                }
            }
        });

        alertDialog.findViewById(R.id.backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to the number dialog with no number, so the field starts empty even
                // when isHe is set.
                closeThis(alertDialog);
                openMobileNumberDialog(paymentSource, null, slug, mPackage);
            }
        });
    }

    /**
     * Posts the subscription and turns the reply code into a stored status, a result dialog and a
     * listener call. It sends the OTP only for the source that requires it, and alertDialog may be
     * null when no dialog is open.
     */
    private void doSubscribe(final String paymentSource, final String msisdn, final String packageId,
                             final String otp, final AlertDialog alertDialog) {
        if (mPackage != null) {
            // Package id and number are stored before the request; a failed reply clears both
            // again below.
            mPrefs.setSubscribedPackageId(packageId, slug);
            new Logger().printConsoleLog("MSISDN: " + msisdn + " - SLUG: " + slug);
            mPrefs.setMsisdn(msisdn, slug);
            String url = Constants.PAYWALL_BASE_URL + "payment/subscribe";
            List<Params> params = new ArrayList<>();
            params.add(new Params("msisdn", msisdn));
            params.add(new Params("package_id", packageId));
            params.add(new Params("source", "app"));
            params.add(new Params("payment_source", paymentSource));

            // Other sources never send an otp parameter, even when one is passed in.
            if (paymentSource.equals("easypaisa")) {
                params.add(new Params("otp", otp));
            }

            // Static flag raised for the length of this request; every path below clears it,
            // through the reply handlers, the no-package branch or openThankYouDialog.
            Constants.IS_PAYMENT_PROCESSING_STARTED = true;

            new RestClient(mContext, url, "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The caller's dialog is closed as soon as any reply arrives, before
                        // parsing, so a malformed body still removes it.
                        closeThis(alertDialog);
                        Constants.IS_PAYMENT_PROCESSING_STARTED = false;
                        new Logger().printConsoleLog(data);
                        JSONObject obj = new JSONObject(data);
                        int code = obj.getInt("code");
                        // Code 0 also saves the source for the slug, which lets a later
                        // initPayment with the same source subscribe without the dialog.
                        if (code == 0) {
                            mPrefs.setPaymentSource(paymentSource, slug);
                            mPrefs.setOtpValidated(true);
                            if (obj.has("package_id")) {
                                mPrefs.setSubscribedPackageId(obj.getString("package_id"), slug);
                            }
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("billed", slug);
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Subscribed");
                            openThankYouDialog(0);
                        } else if (code == 11) {
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Trial_Activated");
                            if (obj.has("package_id")) {
                                mPrefs.setSubscribedPackageId(obj.getString("package_id"), slug);
                            }
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("trial", slug);
                            openThankYouDialog(11);
                            mPrefs.setMsisdn(msisdn, slug);
                        } else if (code == 10) {
                            if (obj.has("package_id")) {
                                mPrefs.setSubscribedPackageId(obj.getString("package_id"), slug);
                            }
                            mPrefs.setPaymentProcessing(true, slug);
                            mPrefs.setSubscriptionStatus("processing", slug);
                            openThankYouDialog(10);
                            GoonjAlarmManager.getInstance(mContext).startSmallTimerRepeatingAlarm();
                        } else if (code == 9) {
                            if (obj.has("package_id")) {
                                mPrefs.setSubscribedPackageId(obj.getString("package_id"), slug);
                            }
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Already_Subscribed");
                            Utility.Toast(mContext, obj.getString("message"));
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setStreamable(true, slug);
                            mPrefs.setSubscriptionStatus("billed", slug);
                            openThankYouDialog(9);
                        } else {
                            if (obj.has("package_id")) {
                                mPrefs.setSubscribedPackageId(obj.getString("package_id"), slug);
                            }
                            String message = "Something went wrong";
                            if (obj.has("message")) {
                                message = obj.getString("message");
                            }
                            // Any other code clears the saved number and package id for this slug
                            // to empty strings and records not_billed, and the listener is not
                            // called.
                            mPrefs.setMsisdn("", slug);
                            mPrefs.setSubscribedPackageId("", slug);
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("not_billed", slug);
                            new ToastHelper(mContext).showToast(message);
                        }
                    } catch (Exception e) {
                        // A parse or key error leaves the saved preferences as they were before
                        // the reply.
                        closeThis(alertDialog);
                        Constants.IS_PAYMENT_PROCESSING_STARTED = false;
                        new Logger().printConsoleLog(e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // On a network failure the flow ends after closing the dialog and clearing the
                    // flag, with no listener call.
                    closeThis(alertDialog);
                    Constants.IS_PAYMENT_PROCESSING_STARTED = false;
                    new Logger().printConsoleLog(message);
                }
            }).executeReq();
        } else {
            // With no package the request is never sent, and any open dialog is closed so the user
            // is not left waiting.
            closeThis(alertDialog);
            Constants.IS_PAYMENT_PROCESSING_STARTED = false;
            Utility.Toast(mContext, "No package selected");
        }
    }

    /**
     * Maps a server status string to the enum; "graced" gives STATUS_GRACED, and an unknown value
     * such as "paused" falls to the default, STATUS_NOT_SUBSCRIBED.
     */
    public static SubscriptionStatus getSubscription(String subscriptionStatus) {
        SubscriptionStatus status = null;

        // A switch on a null String throws NullPointerException, so a null status never reaches
        // the default branch.
        switch (subscriptionStatus) {
            case "billed": {
                status = SubscriptionStatus.STATUS_SUBSCRIBED;
                break;
            }
            case "not_billed": {
                status = SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
                break;
            }
            case "trial": {
                status = SubscriptionStatus.STATUS_TRIAL;
                break;
            }
            case "expired": {
                status = SubscriptionStatus.STATUS_SUBSCRIPTION_EXPIRED;
                break;
            }
            case "graced": {
                status = SubscriptionStatus.STATUS_GRACED;
                break;
            }
            default: {
                status = SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
            }
        }

        return status;
    }

    /**
     * Chooses a message and status from the result code, shows the message for four seconds, and
     * reports the status to the listener. Codes 0, 9, 10 and 11 come from subscribe replies, while
     * 50, 51 and 52 are set within this class.
     */
    final void openThankYouDialog(int code) {
        // Cleared here as well because the status-check and verify paths reach this method without
        // going through doSubscribe.
        Constants.IS_PAYMENT_PROCESSING_STARTED = false;
        try {
            SubscriptionStatus subscription = null;
            String thankYouMsg = "";
            if (code == 0) {
                thankYouMsg = "Congratulations!\nYour billing has been succeeded. continue watching...";
                subscription = SubscriptionStatus.STATUS_SUBSCRIBED;
                mPrefs.setStreamable(true, slug);
            } else if (code == 11 && !slug.equals("comedy")) {
                thankYouMsg = "Congratulations!\nYour trial period has been activated. Continue " +
                        "watching, we will notify you on next charge.";
                subscription = SubscriptionStatus.STATUS_TRIAL;
                mPrefs.setStreamable(true, slug);
            } else if (code == 10) {
                thankYouMsg = "Your payment is being processed. We will notify you shortly!";
                subscription = SubscriptionStatus.STATUS_PROCESSING;
            } else if (code == 9) {
                thankYouMsg = "You are already subscribed to Goonj TV, continue watching.";
                subscription = SubscriptionStatus.STATUS_SUBSCRIBED;
            } else if (code == 50) {
                thankYouMsg = "You already have active subscription, continue watching.";
                subscription = SubscriptionStatus.STATUS_SUBSCRIBED;
            } else if (code == 51) {
                thankYouMsg = "You already have active trial, continue watching.";
                subscription = SubscriptionStatus.STATUS_TRIAL;
            } else if (code == 52) {
                thankYouMsg = "You have active grace period, continue watching.";
                subscription = SubscriptionStatus.STATUS_GRACED;
            } else if (slug.equals("comedy")) {
                subscription = SubscriptionStatus.STATUS_TRIAL;
                mPrefs.setStreamable(true, slug);
            }

            // An empty message shows no dialog, but the listener is still called below.
            if (!thankYouMsg.isEmpty()) {
                final Dialog alertDialog = DialogManager.getNotificationDialog(mContext, thankYouMsg, true);
                alertDialog.show();
                // Posts a close four seconds later on the handler of the calling thread; closeThis
                // skips it if the dialog is already gone.
                new Handler().postDelayed(() -> closeThis(alertDialog), 4000);
            }

            // Called for every code, so the listener can receive null when no branch matched.
            displayStream(subscription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayStream(SubscriptionStatus subscription) {
        // Only one listener is kept; a later setAckListener call replaces it.
        if (mAck != null) {
            mAck.paymentDone(subscription);
        }
    }

    final void closeThis(Dialog alertDialog) {
        // Accepts null and already-dismissed dialogs, so callers can close the same dialog more
        // than once.
        if ((alertDialog != null) && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    // Moves focus between the four OTP digit fields as digits are typed or deleted
    private class OtpDigitWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Checks every field in order and lets the last matching check win: with fields one
            // and two filled, a new digit in one moves focus to two, then to three.
            if (editable.length() == 1) {
                if (et1.length() == 1) {
                    et2.requestFocus();
                }

                if (et2.length() == 1) {
                    et3.requestFocus();
                }

                if (et3.length() == 1) {
                    et4.requestFocus();
                }
            } else if (editable.length() == 0) {
                if (et4.length() == 0)
                    et3.requestFocus();

                if (et3.length() == 0)
                    et2.requestFocus();

                if (et2.length() == 0)
                    et1.requestFocus();
            }
        }
    }

    public interface AcknowledgeOncePaymentDoneListener {
        /**
         * Receives the status chosen in openThankYouDialog, or STATUS_GRACED from the graced OTP
         * path, and may be given null.
         */
        void paymentDone(SubscriptionStatus subscription);
    }

    /**
     * STATUS_PROCESSING comes only from openThankYouDialog with code 10, and
     * STATUS_SUBSCRIPTION_EXPIRED only from getSubscription on "expired".
     */
    public enum SubscriptionStatus {
        STATUS_SUBSCRIBED, STATUS_NOT_SUBSCRIBED, STATUS_SUBSCRIPTION_EXPIRED, STATUS_GRACED,
        STATUS_TRIAL, STATUS_PROCESSING;
    }
}
