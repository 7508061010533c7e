/*
 * Runs a phone-number, OTP and subscription flow for a paywall, and stores each result per slug in
 * preferences. initPayment either checks the status of a number it already has or opens the
 * mobile-number dialog. The number dialog leads to sendOtp, which either marks the user validated
 * at once on the isHe path or asks the server for an OTP and opens the four-digit OTP dialog. That
 * dialog verifies the code with the server or, for one payment source, passes it straight to
 * doSubscribe. Server results that report a subscription, trial, grace or processing state go
 * through openThankYouDialog to the acknowledge listener. The instance holds package, slug,
 * source, isHe and the OTP fields, so initPayment must run before the dialogs that read them.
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
import com.zalvarel.goonj.models.ComedyPackage;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComedyPaymentHelper {

    /**
     * Statuses handed to the acknowledge listener. openThankYouDialog picks one per result code,
     * and getSubscription maps stored preference strings onto them. getSubscription has no case
     * for "processing", so a stored "processing" maps to STATUS_NOT_SUBSCRIBED; STATUS_PROCESSING
     * only comes from code 10.
     */
    public enum SubscriptionStatus{
        STATUS_SUBSCRIBED,
        STATUS_NOT_SUBSCRIBED,
        STATUS_SUBSCRIPTION_EXPIRED,
        STATUS_GRACED,
        STATUS_TRIAL,
        STATUS_PROCESSING,
    }

    /**
     * Called through displayStream with the status openThankYouDialog chose. The status can be
     * null when the code matches no branch and the slug is not "comedy".
     */
    public interface AcknowledgeOncePaymentDoneListener{
        void paymentDone(SubscriptionStatus status);
    }

    /**
     * Receives "billed" or "not_billed" from checkStatus. Passing a listener also keeps the wait
     * dialog from being shown.
     */
    public interface StatusCheckListener{
        void onChecked(String status);
    }

    /**
     * Set by initPayment to true exactly when a msisdn was supplied. openMobileNumberDialog reads
     * it to decide whether to prefill the number.
     */
    private boolean isHe;
    /**
     * Never null once initPayment has run, because null becomes the default source. sendOtp and
     * the OTP dialog call equals on it, so they need initPayment to have run first.
     */
    private String paymentSource;
    /**
     * doSubscribe refuses to subscribe while this is null. The OTP dialog's back button passes it
     * back into the number dialog.
     */
    private ComedyPackage mPackage;
    /**
     * Bound anew each time openOTPDialog runs and read by OtpDigitWatcher to move focus between
     * the digits.
     */
    private EditText et1,et2,et3,et4;
    private AcknowledgeOncePaymentDoneListener mAck;
    private StatusCheckListener mStatusCheckListener;
    Context mContext;
    GoonjPrefs mPrefs;
    /**
     * Keys the per-content preferences. doSubscribe, openThankYouDialog, the recharge flow and OTP
     * verification use this field. Methods that take a slug parameter use that parameter instead.
     */
    String slug = "";

    public ComedyPaymentHelper(Context context){
        this.mContext = context;
        mPrefs = new GoonjPrefs(context);
    }

    /**
     * Sets up the shared state, then either checks the status of a known number or asks for one.
     */
    public void initPayment(String source, String msisdn, ComedyPackage mPackage, String slug){
        this.mPackage = mPackage;
        this.slug = slug;
        paymentSource = source;
        // A null source falls back to a fixed default, so later equals calls on paymentSource
        // cannot hit null.
        if(paymentSource == null){
            paymentSource = "telenor";
        }
        if(msisdn != null){
            isHe = true;
            // Converts a number with the country prefix to local form. For example "923001234567"
            // becomes "0" + "3001234567" = "03001234567".
            if(msisdn.startsWith("92"))
                msisdn = "0".concat(msisdn.substring(2));
            // Because this marks OTP as validated, a supplied msisdn always takes the else branch
            // below.
            mPrefs.setOtpValidated(true);
        }
        else
            isHe = false;
        // With no supplied number and no earlier validation, the user must type a number.
        if(!mPrefs.isOtpValidated()){
            openMobileNumberDialog(source, msisdn, slug, mPackage);
        }else {
            // A status check runs only for a local-format number whose source matches the one
            // stored for this slug; any other source reopens the number dialog. The status check
            // gets null for slug and package here, so a not-subscribed reply only closes the wait
            // dialog and sends no OTP.
            if(msisdn != null && msisdn.startsWith("0") && paymentSource.equals(mPrefs.getPaymentSource(slug))){
                checkStatus(msisdn, false, null, null, null);
            }
            else
                openMobileNumberDialog(source, msisdn, slug, mPackage);
        }
    }

    //TO BE USED IN COMEDY MAJA SEASON 1 IN WHICH WE HAVE TO CHECK THE USER STATE AS WELL AS SEND HIS REQUEST TO OTP ACTIVITY
    //IF BILLED FROM MAJA PAGE, THEN WE WILL STREAM OTHERWISE WE WILL SHOW PAYWALL
    public void checkStatus(String msisdn, boolean isHe, String slug, ComedyPackage mPackage, StatusCheckListener listener){
        // The dialog is always created but only shown when there is no listener. Each onSuccess
        // branch closes it.
        AlertDialog dialog = DialogManager.getMessageDialog(mContext, "Please wait, we are validating your subscription status");
        dialog.setCancelable(false);
        if(listener == null)
            dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("phone", msisdn);

        new Logger().printConsoleLog("MSISDN - " + msisdn);

        RestClient client = new RestClient(mContext, Constants.COMEDY_BASE_URL + "rest-api/v100/check_subscription", "POST", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String result) {
                new Logger().printConsoleLog("checkStatus - onSuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only this exact message text counts as subscribed. Any other reply,
                    // including one without a message, is treated as not billed.
                    if(jsonObject.has("message") && jsonObject.getString("message").equals("User is subscribed")) {
                        if (dialog != null) {
                            closeThis(dialog);
                        }
                        // Code 9 shows the already-subscribed message and reports
                        // STATUS_SUBSCRIBED to the acknowledge listener.
                        openThankYouDialog(9);
                        // The slug written here is the method parameter, not the field.
                        mPrefs.setSubscriptionStatus("billed", slug);

                        ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Comedy_Paywall_Already_Subscribed");
                        mPrefs.setStreamable(true, slug);
                        mPrefs.setMsisdn(msisdn, slug);
                        if(listener != null)
                            listener.onChecked("billed");
                    } else {
                        mPrefs.setSubscriptionStatus("not_billed", slug);
                        mPrefs.setStreamable(false, slug);
                        // With a package the flow continues to the OTP request. Without one it
                        // only closes the wait dialog.
                        if(mPackage != null) {
                            if (dialog != null) {
                                closeThis(dialog);
                            }
                            sendOtp(msisdn, isHe, slug, mPackage);
                        } else {
                            if(dialog != null) {
                                closeThis(dialog);
                            }
                        }
                        if(listener != null)
                            listener.onChecked("not_billed");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                new Logger().printConsoleLog("onFailed: " + errorMsg);
            }
        });
        // Sends the phone number as form data, unlike the JSON body used by the subscribe and
        // recharge requests.
        client.execFormDataRequest("comedy", params);
    }

    /**
     * Shows the low-balance dialog. Its positive button posts a recharge for the stored msisdn and
     * user id of the current slug.
     */
    public void initRechargePayment(String packageId){
        AlertDialog dialog = DialogManager.getRechargeDialog(mContext);
        dialog.show();
        ((TextView)dialog.findViewById(R.id.thankYouMsg)).setText("Goonj tv streaming dekhnay ke liye aap ka balance nakafi hai. Abhi *0# dial kar k emergency loan hasil karein aur www.tvportal.example par ja kar live tv dekhein.");
        //Cancel button
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
            if(dialog.isShowing())
                dialog.dismiss();
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.light_blue));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // The processing flag is set before the request, and both code branches in onSuccess
            // clear it.
            mPrefs.setPaymentProcessing(true, slug);
            ArrayList<Params> params = new ArrayList<>();
            params.add(new Params("msisdn", mPrefs.getMsisdn(slug)));
            params.add(new Params("uid", mPrefs.getUserId()));
            params.add(new Params("source", "app"));
            params.add(new Params("package_id", packageId));

            // The Params list is turned into a JSON body for this request.
            RestClient client = new RestClient(mContext, Constants.PAYWALL_BASE_URL + "payment/recharge", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        new Logger().printConsoleLog("RECHARGE - " + result);
                        JSONObject responseObject = new JSONObject(result);
                        // Code 0 counts as billed, and openThankYouDialog(0) then also marks the
                        // slug streamable.
                        if(responseObject.getInt("code") == 0) {
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Comedy_Paywall_Subscribed");
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("billed", slug);
                            closeThis(dialog);
                            openThankYouDialog(0);
                        }else {
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Comedy_Paywall_Billing_Failed");
                            String message = "Something went wrong";
                            if(responseObject.has("message")){
                                message = responseObject.getString("message");
                            }
                            mPrefs.setPaymentProcessing(false, slug);
                            // Any other code stores "graced", which getSubscription maps to
                            // STATUS_GRACED.
                            mPrefs.setSubscriptionStatus("graced", slug);
                            new ToastHelper(mContext).showToast(message);
                            closeThis(dialog);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {

                }
            });
            client.executeReq();
        });
    }

    /**
     * Must be set before a flow finishes for the result to arrive. displayStream skips the
     * callback while this is null.
     */
    public void setAckListener(AcknowledgeOncePaymentDoneListener ack){
        mAck = ack;
    }

    //---------------CONTROL METHODS---------------//
    private void openMobileNumberDialog(String source, String msisdn, String slug, ComedyPackage mPackage){
        AlertDialog dialog = DialogManager.getMobileNumberDialog(mContext, source);
        dialog.show();

        EditText et = dialog.findViewById(R.id.mobileNum);
        // Prefills only on the isHe path, where the number came from initPayment.
        if(msisdn != null && isHe){
            et.setText(msisdn);
        }
        View forward = dialog.findViewById(R.id.forward);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the method parameter, so whatever the user typed wins over
                // the prefilled value.
                String msisdn = et.getText().toString();
                // A number passes only with exactly 11 characters starting with "03".
                // "03001234567" passes; "923001234567" fails because it has 12 characters. The
                // isHe passed on is the field, not a parameter.
                if(msisdn.length() == 11 && msisdn.startsWith("03")){
                    closeThis(dialog);
                    sendOtp(msisdn, isHe, slug, mPackage);
                }else{
                    Utility.Toast(mContext, "Please enter valid mobile number");
                }
            }
        });
        View back = dialog.findViewById(R.id.backward);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeThis(dialog);
            }
        });
    }

    /**
     * Either marks the number validated without a network call (isHe) or asks the server to send
     * an OTP and opens the OTP dialog.
     */
    private void sendOtp(String msisdn, boolean isHe, String slug, ComedyPackage mPackage){
        AlertDialog dialog = DialogManager.getProcessingDialog(mContext, false);
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("phone", msisdn);
        // On the isHe path with any source other than the one compared here, the user is marked
        // validated and no OTP dialog follows. The OTP-based source always goes through the signin
        // request.
        if(isHe && !paymentSource.equals("easypaisa")){
            mPrefs.setOtpValidated(true);
            new Logger().printConsoleLog("***HE");
            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Comedy_Paywall_He");
        }else {
            new Logger().printConsoleLog("***Non-HE OR EP");
            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Comedy_Paywall_No_He");
            RestClient client = new RestClient(mContext, Constants.COMEDY_BASE_URL + "rest-api/v100/signin", "POST", null, new NetworkOperationListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // This runs inside the try, so a null package throws here. The closeThis
                        // after the catch still dismisses the processing dialog.
                        mPrefs.setSubscribedPackageId(mPackage.getId(), slug);
                        new Logger().printConsoleLog("OTP: " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // On success the OTP dialog opens. Otherwise the server's "data" text, if
                        // present, replaces the default error toast.
                        if (status != null && status.equals("success")) {
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Otp_Sent");
                            Utility.Toast(mContext, "OTP Sent");
                            openOTPDialog(paymentSource, msisdn, mPackage.getId());
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Comedy_Paywall_Otp_Sent");
                        } else {
                            String errorMsg = "Failed to send OTP";
                            if (jsonObject.has("data")) {
                                errorMsg = jsonObject.getString("data");
                            }
                            Utility.Toast(mContext, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch so the dialog also closes when parsing fails.
                    closeThis(dialog);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    closeThis(dialog);
                }
            });
            client.execFormDataRequest("comedy", params);
        }
    }

    /**
     * Reads four single digits and either verifies them with the server or, for one source, passes
     * them to doSubscribe as the payment OTP.
     */
    private void openOTPDialog(String paymentSource, String msisdn, String packageId){
        // One watcher is shared by all four fields. It reads the fields rather than the edited
        // text to decide where focus goes.
        OtpDigitWatcher tw = new OtpDigitWatcher();
        AlertDialog dialog = DialogManager.getOTPDialog(mContext);
        dialog.show();
        et1 = dialog.findViewById(R.id.et1);
        et2 = dialog.findViewById(R.id.et2);
        et3 = dialog.findViewById(R.id.et3);
        et4 = dialog.findViewById(R.id.et4);
        LinearLayout otpLayout = dialog.findViewById(R.id.otpLayout);
        LinearLayout validationLayout = dialog.findViewById(R.id.validationLayout);
        // The validation view stays hidden until the user submits a full code.
        validationLayout.setVisibility(View.GONE);
        et1.addTextChangedListener(tw);
        et2.addTextChangedListener(tw);
        et3.addTextChangedListener(tw);
        et4.addTextChangedListener(tw);
        View forwardArrow = dialog.findViewById(R.id.forward);
        forwardArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field must hold exactly one character, so the OTP is always four
                // characters, such as "1" + "2" + "3" + "4" = "1234".
                if(et1.getText() != null && et1.getText().length() == 1 && et2.getText()!= null && et2.getText().length() == 1 && et3.getText() != null && et3.getText().length() == 1 && et4.getText()!= null && et4.getText().length() == 1) {
                    String otp = et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString();
                    if (otp.isEmpty()) {
                        Utility.Toast(mContext, "Please enter the OTP received!");
                    } else {
                        otpLayout.setVisibility(View.GONE);
                        validationLayout.setVisibility(View.VISIBLE);
                        Map<String, String> params = new HashMap<>();
                        params.put("phone", msisdn);
                        params.put("code", otp);
                        // For this source the OTP goes to the subscribe request as part of payment
                        // instead of to verify_otp.
                        if(paymentSource.equals("easypaisa")){
                            otpLayout.setVisibility(View.GONE);
                            validationLayout.setVisibility(View.VISIBLE);
                            doSubscribe(paymentSource, msisdn, packageId, otp, dialog);
                        }else {
                            RestClient client = new RestClient(mContext, Constants.COMEDY_BASE_URL + "rest-api/v100/verify_otp", "POST", null, new NetworkOperationListener() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        new Logger().printConsoleLog("Success: " + result);
                                        JSONObject response = new JSONObject(result);
                                        String status = response.getString("status");
                                        if (status != null && status.equals("success")) {
                                            new ToastHelper(mContext).showToast("OTP Validated!");
                                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Otp_Verified");
                                            mPrefs.setOtpValidated(true);
                                            mPrefs.setMsisdn(msisdn, slug);
                                            // Tokens are saved only when both are present in the
                                            // reply.
                                            if(response.has("access_token") && response.has("refresh_token")) {
                                                mPrefs.setAccessToken(response.getString("access_token"));
                                                mPrefs.setRefreshToken(response.getString("refresh_token"));
                                                new Logger().printConsoleLog("----------- AUTH TOKEN SAVED - VERIFY OTP -----------");
                                            }
                                            // userData decides billing: status 1 stores billed and
                                            // streamable; any other value stores not billed and
                                            // not streamable.
                                            if (response.has("userData")) {
                                                mPrefs.setPaymentSource(paymentSource, slug);
                                                JSONObject userData = response.getJSONObject("userData");
                                                int userStatus = userData.getInt("status");

                                                mPrefs.setUserId(userData.getString("user_id"));
                                                // The plan id overwrites the package id that sendOtp
                                                // stored for this slug.
                                                mPrefs.setSubscribedPackageId(userData.getString("plan_id"), slug);

                                                if (userStatus == 1) {
                                                    mPrefs.setStreamable(true, slug);
                                                    mPrefs.setSubscriptionStatus("billed", slug);
                                                    mPrefs.setMsisdn(msisdn, slug);
                                                } else {
                                                    mPrefs.setStreamable(false, slug);
                                                    mPrefs.setSubscriptionStatus("not_billed", slug);
                                                }

                                                // Only status 1 closes the dialog and shows code 52,
                                                // which reports STATUS_GRACED. Any other status
                                                // leaves the dialog open on the validation view.
                                                if (userStatus == 1 && mPrefs.isStreamable(slug)) {
                                                    closeThis(dialog);
                                                    if(userStatus == 1)
                                                        openThankYouDialog(52);
                                                }
                                            } else {
                                                // Without userData the dialog closes and the reply's
                                                // "data" is shown. If that key is missing, getString
                                                // throws and the catch below handles it.
                                                closeThis(dialog);
                                                new ToastHelper(mContext).showToast(response.getString("data"));
                                            }
                                        } else {
                                            // A failed verification clears the validated flag and
                                            // switches back to digit entry so the user can retry.
                                            mPrefs.setOtpValidated(false);
                                            otpLayout.setVisibility(View.VISIBLE);
                                            validationLayout.setVisibility(View.GONE);
                                            Utility.Toast(mContext, response.getString("data"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {

                                }
                            });
                            client.execFormDataRequest("comedy", params);
                        }
                    }
                }
            }
        });
        // Back reopens the number dialog with a null number, so that dialog is not prefilled; it
        // uses the field slug and package.
        View back = dialog.findViewById(R.id.backward);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeThis(dialog);
                openMobileNumberDialog(paymentSource, null, slug, mPackage);
            }
        });
    }

    /**
     * Posts the subscription and maps the reply code to a stored status. The mPackage field gates
     * the call, but the packageId argument is what gets sent.
     */
    private void doSubscribe(String paymentSource, String msisdn, String packageId, String otp, AlertDialog dialog){
        if(mPackage != null) {
            mPrefs.setSubscribedPackageId(packageId, slug);
            new Logger().printConsoleLog("MSISDN: " + msisdn + " - SLUG: " + slug);
            mPrefs.setMsisdn(msisdn, slug);

            ArrayList<Params> params = new ArrayList<>();
            params.add(new Params("msisdn", msisdn));
            params.add(new Params("package_id", packageId));
            params.add(new Params("source", "app"));
            params.add(new Params("payment_source", paymentSource));
            // The OTP goes into the body only for the source that skipped server-side OTP
            // verification.
            if(paymentSource.equals("easypaisa"))
                params.add(new Params("otp", otp));

            // Global flag marking a payment in progress. onSuccess, its catch, onFailed, the
            // no-package branch and openThankYouDialog each clear it.
            Constants.IS_PAYMENT_PROCESSING_STARTED = true;

            RestClient client = new RestClient(mContext, Constants.COMEDY_BASE_URL + "payment/subscribe", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        closeThis(dialog);
                        Constants.IS_PAYMENT_PROCESSING_STARTED = false;
                        new Logger().printConsoleLog(result);
                        JSONObject jsonObject = new JSONObject(result);
                        int responseCode = jsonObject.getInt("code");
                        // Reply codes: 0 means billed, 10 processing, 11 trial and 9 already
                        // subscribed. Any other code wipes the stored number and package for the
                        // slug and stores not billed.
                        if (responseCode == 0) {
                            //SUCCESS
                            mPrefs.setPaymentSource(paymentSource, slug);
                            mPrefs.setOtpValidated(true);
                            if(jsonObject.has("package_id")) {
                                mPrefs.setSubscribedPackageId(jsonObject.getString("package_id"), slug);
                            }
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("billed", slug);
                            openThankYouDialog(0);
                        } else if(responseCode == 10){
                            if(jsonObject.has("package_id")) {
                                mPrefs.setSubscribedPackageId(jsonObject.getString("package_id"), slug);
                            }
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Subscribed");
                            mPrefs.setPaymentProcessing(true, slug);
                            mPrefs.setSubscriptionStatus("processing", slug);
                            openThankYouDialog(10);
                            // Processing also starts a repeating alarm through the alarm manager
                            // singleton.
                            GoonjAlarmManager.getInstance(mContext).startSmallTimerRepeatingAlarm();
                        } else if (responseCode == 11){
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Trial_Activated");
                            if(jsonObject.has("package_id")) {
                                mPrefs.setSubscribedPackageId(jsonObject.getString("package_id"), slug);
                            }
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("trial", slug);
                            openThankYouDialog(11);
                            mPrefs.setMsisdn(msisdn, slug);
                        } else if (responseCode == 9) {
                            if(jsonObject.has("package_id")) {
                                mPrefs.setSubscribedPackageId(jsonObject.getString("package_id"), slug);
                            }
                            ReportEvent.getInstance(mContext).shootGoonjPlusEvent("Paywall_Already_Subscribed");
                            Utility.Toast(mContext, jsonObject.getString("message"));
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setStreamable(true, slug);
                            mPrefs.setSubscriptionStatus("billed", slug);
                            openThankYouDialog(9);
                        } else {
                            if(jsonObject.has("package_id")) {
                                mPrefs.setSubscribedPackageId(jsonObject.getString("package_id"), slug);
                            }
                            String errorMessage = "Something went wrong";
                            if (jsonObject.has("message"))
                                errorMessage = jsonObject.getString("message");
                            // Empty strings replace the stored number and package so later checks
                            // for this slug find neither.
                            mPrefs.setMsisdn("", slug);
                            mPrefs.setSubscribedPackageId("", slug);
                            mPrefs.setPaymentProcessing(false, slug);
                            mPrefs.setSubscriptionStatus("not_billed", slug);
                            new ToastHelper(mContext).showToast(errorMessage);
                        }
                    } catch (Exception e){
                        closeThis(dialog);
                        Constants.IS_PAYMENT_PROCESSING_STARTED = false;
                        new Logger().printConsoleLog(e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    closeThis(dialog);
                    Constants.IS_PAYMENT_PROCESSING_STARTED = false;
                    new Logger().printConsoleLog(errorMsg);
                }
            });
            client.executeReq();
        }else {
            closeThis(dialog);
            Constants.IS_PAYMENT_PROCESSING_STARTED = false;
            Utility.Toast(mContext, "No package selected");
        }
    }

    /**
     * Maps a stored status string to the enum. Unknown strings such as "processing" fall to
     * STATUS_NOT_SUBSCRIBED; a null string throws, as a switch on a null String does.
     */
    public static SubscriptionStatus getSubscription(String subscriptionStatus){
        switch (subscriptionStatus){
            case "trial":
                return SubscriptionStatus.STATUS_TRIAL;
            case "graced":
                return SubscriptionStatus.STATUS_GRACED;
            case "expired":
                return SubscriptionStatus.STATUS_SUBSCRIPTION_EXPIRED;
            case "billed":
                return SubscriptionStatus.STATUS_SUBSCRIBED;
            case "not_billed":
                return SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
            default:
                return SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
        }
    }

    /**
     * Turns a result code into a message and status, shows the message for 4000 ms, then notifies
     * the acknowledge listener. Only codes 0, 11 (slug other than "comedy") and the final "comedy"
     * branch mark the slug streamable. For code 11 with slug "comedy", the code falls to the last
     * branch: STATUS_TRIAL, streamable, no message and no dialog.
     */
    final void openThankYouDialog(int code) {
        Constants.IS_PAYMENT_PROCESSING_STARTED = false;
        try {
            String message = "";
            // Stays null when no branch matches. For example, code 7 with slug "drama" shows
            // nothing and passes null to the listener.
            SubscriptionStatus status = null;
            if(code == 0){
                message = "Congratulations!\nYour billing has been succeeded. continue watching...";
                status = SubscriptionStatus.STATUS_SUBSCRIBED;
                mPrefs.setStreamable(true, slug);
            } else if (code == 11 && !slug.equals("comedy")){
                message = "Congratulations!\nYour trial period has been activated. Continue watching, we will notify you on next charge.";
                status = SubscriptionStatus.STATUS_TRIAL;
                mPrefs.setStreamable(true, slug);
            }  else if(code == 9){
                message = "You are already subscribed to Goonj TV, continue watching.";
                status = SubscriptionStatus.STATUS_SUBSCRIBED;
            } else if(code == 10) {
                message = "Your payment is being processed. We will notify you shortly!";
                status = SubscriptionStatus.STATUS_PROCESSING;
            } else if(code == 50){
                status = SubscriptionStatus.STATUS_SUBSCRIBED;
                message = "You already have active subscription, continue watching.";
            } else if(code == 51) {
                message = "You already have active trial, continue watching.";
                status = SubscriptionStatus.STATUS_TRIAL;
            } else if (code == 52){
                message = "You have active grace period, continue watching.";
                status = SubscriptionStatus.STATUS_GRACED;
            } else if (slug.equals("comedy")){
                    status = SubscriptionStatus.STATUS_TRIAL;
                    mPrefs.setStreamable(true, slug);
            }
            // An empty message means no dialog, but the listener below is still called.
            if (!message.isEmpty()) {
                AlertDialog dialog = DialogManager.getNotificationDialog(mContext, message, true);
                dialog.show();
                // The no-argument Handler uses the calling thread's Looper, so this must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(() -> {
                    if (dialog != null)
                        closeThis(dialog);
                }, 4000);
            }
            displayStream(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the status to the acknowledge listener when one is set.
     */
    private void displayStream(SubscriptionStatus status) {
        if(mAck!= null)
            mAck.paymentDone(status);
    }

    /**
     * Safe to call with null or an already dismissed dialog, so flows can call it more than once.
     */
    final void closeThis(Dialog dialog){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Moves focus forward after a digit is typed and backward after one is deleted. It checks
     * every field in turn, not just the edited one.
     */
    private class OtpDigitWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus goes to the field after the last filled field in a run from et1. With et1 and
            // et2 filled and et3 empty, focus goes to et2 and then to et3, stopping there.
            if(s.length() == 1){
                if(et1.length() == 1){
                    et2.requestFocus();
                }
                if(et2.length() == 1){
                    et3.requestFocus();
                }
                if(et3.length() == 1){
                    et4.requestFocus();
                }
            } else if(s.length() == 0){
                if(et4.length() == 0){
                    et3.requestFocus();
                }
                if(et3.length() == 0){
                    et2.requestFocus();
                }
                if(et2.length() == 0){
                    et1.requestFocus();
                }
            }
        }
    }
}
