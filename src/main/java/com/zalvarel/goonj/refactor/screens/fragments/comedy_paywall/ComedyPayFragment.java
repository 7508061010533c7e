/*
 * Shows a comedy paywall for a single weekly package. When the view is created it GETs the package
 * list from the comedy REST endpoint and shows the first package whose day field is 7. It also
 * creates a ComedyPaymentHelper and forwards that helper's payment acknowledgement to whatever
 * PaymentCompletedListener is set at that moment. A tap on the pay view starts payment only after
 * a weekly package has been displayed.
 */
package com.zalvarel.goonj.refactor.screens.fragments.comedy_paywall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.ComedyPackage;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.paywall.ComedyPaymentHelper;
import com.zalvarel.goonj.refactor.paywall.ComedyPaymentHelper.SubscriptionStatus;
import com.zalvarel.goonj.refactor.screens.fragments.comedy.ComedyFragment;
import com.zalvarel.goonj.refactor.utils.ToastHelper;
import com.zalvarel.goonj.utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComedyPayFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout mClickToPayWithTP;
    private TextView mPrice;
    /**
     * Stays null until displayPackage runs, so onClick ignores taps before a weekly package
     * arrives, or when the request fails or no package has day 7.
     */
    private ComedyPaymentHelper mHelper = null;
    private ComedyPackage mPackage = null;
    /**
     * May be null or replaced at any time; it is read only when the helper reports payment, and a
     * null listener drops the acknowledgement.
     */
    private PaymentCompletedListener mListener;

    public ComedyPayFragment() {
    }

    public interface PaymentCompletedListener {
        void paymentCompleted(SubscriptionStatus status);
    }

    /**
     * Arguments are attached only when non-null, and this class never reads them.
     */
    public static ComedyPayFragment newInstance(Bundle args) {
        ComedyPayFragment fragment = new ComedyPayFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    public void setPaymentCompletedListener(PaymentCompletedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comedy_pay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        init(view);
    }

    /**
     * Called from onViewCreated, so mPrice exists before the asynchronous package callback writes
     * to it.
     */
    private void init(View v) {
        mClickToPayWithTP = v.findViewById(R.id.clickToPay);
        mPrice = v.findViewById(R.id.pp);

        mClickToPayWithTP.setOnClickListener(this);

        getPackages();
    }

    private void getPackages() {
        String url = Constants.COMEDY_BASE_URL + "rest-api/v100/packages";

        RestClient client = new RestClient(getContext(), url, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("package");

                    // Packages are checked in array order and the loop stops at the first day-7
                    // entry, so days "30","7","7" display the second package; with no match
                    // nothing is shown and mHelper stays null.
                    for(int i=0; i<jsonArray.length(); i++){
                        ComedyPackage p = new ComedyPackage();
                        p.setId(jsonArray.getJSONObject(i).getString("plan_id"));
                        p.setName(jsonArray.getJSONObject(i).getString("name"));
                        p.setPrice(jsonArray.getJSONObject(i).getString("price"));
                        p.setDay(jsonArray.getJSONObject(i).getString("day"));
                        p.setStatus(jsonArray.getJSONObject(i).getString("status"));

                        // Only the weekly package is offered
                        if (Integer.parseInt(p.getDay()) == 7){
                            displayPackage(p);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ToastHelper(getContext()).showToast("JSON Exception!");
                }
            }

            @Override
            public void onFailed(int statusCode, String error) {
                // Only a toast is shown; mHelper stays null, so the pay button does nothing.
                new ToastHelper(getContext()).showToast("Failed package request!");
            }
        });
        client.executeComedyReq();
    }

    /**
     * Logs the paywall view event and binds the text, so name "Weekly" with price "50" shows
     * "Weekly at Rs. 50"; mPackage is set here together with mHelper.
     */
    private void displayPackage(ComedyPackage pack){
        ReportEvent.getInstance(getContext()).shootGoonjPlusEvent("Comedy_Paywall_View");

        mHelper = new ComedyPaymentHelper(getContext());

        mPackage = pack;

        mPrice.setText(pack.getName() + " at Rs. " + pack.getPrice());

        // mListener is read when payment is acknowledged, not when this callback is created, so a
        // listener set later (as EpisodeFragment does after a delay) still receives the status.
        mHelper.setAckListener(new ComedyPaymentHelper.AcknowledgeOncePaymentDoneListener() {
            @Override
            public void paymentDone(SubscriptionStatus status) {
                if (mListener != null)
                    mListener.paymentCompleted(status);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mClickToPayWithTP.getId() && mHelper != null){
            // mPackage is non-null here because displayPackage sets it in the same call that
            // creates mHelper.
            mHelper.initPayment("telenor", null, mPackage, ComedyFragment.SLUG);
        }
    }
}
