/*
 * Handles the app's custom broadcast by fetching the live subscription status for the stored
 * msisdn and package id. The response is written into GoonjPrefs under the "live" key, and a
 * "sub_status" event is posted on the default EventBus. onReceive creates the use case and
 * registers this receiver as its listener, and whichever callback fires first unregisters it.
 */
package com.zalvarel.goonj.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvarel.goonj.models.MessageEvents;
import com.zalvarel.goonj.refactor.di.InjectionRoot;
import com.zalvarel.goonj.refactor.network.usecases.paywall.FetchSubscriptionStatusUseCase;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.storage.GoonjPrefs;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PaywallSubscriptionReceiver extends BroadcastReceiver implements FetchSubscriptionStatusUseCase.Listener {

    public static final String ACTION_PROCESS_UPDATES = "CUSTOM_BROADCAST_ACTION";

    /**
     * A new instance is created for each matching broadcast, and the callbacks use it to
     * unregister.
     */
    private FetchSubscriptionStatusUseCase subscriptionStatusUseCase;
    /**
     * Set in onReceive before getPrefs is first called, because getPrefs builds the preferences
     * from it.
     */
    private Context mContext;

    private GoonjPrefs mPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored, and nothing is fetched.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_PROCESS_UPDATES)) {
            mContext = context;
            subscriptionStatusUseCase = new FetchSubscriptionStatusUseCase(new InjectionRoot(context).getPaywallApi());
            subscriptionStatusUseCase.registerListener(this);
            subscriptionStatusUseCase.fetchAndNotify(getPrefs().getMsisdn("live"), getPrefs().getSubscribedPackageId("live"));

        }
    }

    /**
     * Lazily creates the preferences from mContext, so it works only after onReceive has stored a
     * context.
     */
    private GoonjPrefs getPrefs() {
        if (mPrefs == null) mPrefs = new GoonjPrefs(mContext);
        return mPrefs;
    }

    @Override
    public void onSubscriptionSuccess(JSONObject jsonObject) {
        subscriptionStatusUseCase.unregisterListener(this);
        try {
            new Logger().printConsoleLog("Receiver Status Response: " + jsonObject);
            PaymentHelper.SubscriptionStatus status;
            // With code 0, the package id, auto-renewal, user id and status are stored, and the
            // status is mapped from subscription_status. Any other code gives
            // STATUS_NOT_SUBSCRIBED and leaves those prefs untouched.
            if (jsonObject.getInt("code") == 0) {
                getPrefs().setSubscribedPackageId(jsonObject.getString("subscribed_package_id"), "live");
                getPrefs().setAutoRenewal(jsonObject.getJSONObject("data").getBoolean("auto_renewal"), "live");
                getPrefs().setUserId(jsonObject.getJSONObject("data").getString("user_id"));
                getPrefs().setSubscriptionStatus(jsonObject.getJSONObject("data").getString("subscription_status"), "live");
                status = PaymentHelper.getSubscription(jsonObject.getJSONObject("data").getString("subscription_status"));

            } else {
                status = PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED;

            }
            // mPrefs is already set here because onReceive called getPrefs. is_allowed_to_stream
            // is read from data even when code is not 0, and a missing key falls into the catch.
            mPrefs.setStreamable(jsonObject.getJSONObject("data").getBoolean("is_allowed_to_stream"), "live");
            // Processing is true only when streaming is disallowed, the status is graced, and data
            // is queued or billable this cycle. For example, streamable false, STATUS_GRACED and
            // queued true give true.
            if (!getPrefs().isStreamable("live") && status == PaymentHelper.SubscriptionStatus.STATUS_GRACED
                    && (jsonObject.getJSONObject("data").getBoolean("queued") || jsonObject.getJSONObject("data").getBoolean("is_billable_in_this_cycle"))) {
                getPrefs().setPaymentProcessing(true, "live");
            } else {
                getPrefs().setPaymentProcessing(false, "live");
            }

            EventBus.getDefault().post(new MessageEvents("sub_status", status));
        } catch (Exception e) {
            // On any parse error the processing flag is cleared and no event is posted, so
            // subscribers receive no status.
            e.printStackTrace();
            getPrefs().setPaymentProcessing(false, "live");

        }
    }

    @Override
    public void onSubscriptionFailure(String message) {
        // On failure no prefs change and no event is posted.
        subscriptionStatusUseCase.unregisterListener(this);
    }
}
