/*
 * Implements the settings tab: a stream-quality picker, the app version, links to terms and
 * privacy pages, a contact number that opens the dialer, and subscription packages grouped by
 * paywall. fetchPaywallDetails loads the main paywall list first and, only after that succeeds,
 * the comedy packages. Each paywall becomes an inflated block whose list uses PackagesListAdapter,
 * and every row asks a server for its own status when it is built. Row taps go to unSubUser or
 * switchPackage, and a successful subscribe or unsubscribe calls fetchPaywallDetails again to
 * rebuild all blocks. The context field is set on attach, and prefs is created in init from
 * onViewCreated, so neither is ready before those callbacks.
 */
package com.zalvarel.goonj.fragment.bottom_menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.activities.TermsAndPrivacyPolicyActivity;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.BitRatesModel;
import com.zalvarel.goonj.models.Params;
import com.zalvarel.goonj.models.Paywall;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.refactor.utils.ToastHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DialogManager;
import com.zalvarel.goonj.utility.Utility;
import com.zalvarel.goonj.utility.WrapContentListView;
import com.survicate.surveys.Survicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * switchPackage casts the host activity to WelcomeActivity when a package needs sign-in first, so
 * this fragment expects to be hosted there.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * Created in init, so it stays null until onViewCreated has run. The adapter reads
     * subscription data both through this field and through getPrefs() from the base fragment.
     */
    GoonjPrefs prefs;
    private FrameLayout contactUsLayout;
    private ProgressBar packagesPb;
    private LinearLayout paywallDetails;
    private TextView quality, contactNumber;
    /**
     * Holds the last quality dialog built by openDialog and is replaced each time the dialog
     * opens.
     */
    private Dialog dialog;
    private AlertDialog.Builder builder;
    /**
     * First set in onAttach, then refreshed from getActivity() in onActivityCreated and
     * setUserVisibleHint. Used for prefs, inflation, dialogs and analytics.
     */
    Context context;
    /**
     * Sent as the "source" field of main-paywall unsubscribe requests. It defaults to "app" and
     * init replaces it with the "unsub_source" argument when that key is present.
     */
    private String mUnSubSource = "app";

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * A null bundle leaves the arguments unset, so init keeps the default unsubscribe source.
     */
    public static SettingsFragment newInstance(Bundle bundle) {
        SettingsFragment fragment = new SettingsFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context refresh and the builder setup happen only while an activity is attached.
        if (getActivity() != null) {
            context = getActivity();
            builder = new AlertDialog.Builder(context,R.style.CustomAlertDialogTheme);
            builder.setCancelable(false);
            builder.setMessage("Please wait...");
        }
    }

    /**
     * Refreshes context when the visibility hint changes, but only while attached to an activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            context = getActivity();
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);

    }

    /**
     * Builds the screen and sends the survey event each time the view is created, so a recreated
     * view sends the event again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        Survicate.invokeEvent("SettingsTabClicked");
    }

    /**
     * Needs context already set, which onAttach guarantees, because prefs, the version lookup and
     * the listeners read it. Reads the optional "unsub_source" argument, then starts loading
     * packages.
     */
    public void init(View view) {

        prefs = new GoonjPrefs(context);
        FrameLayout privacyLayout = view.findViewById(R.id.privacyPolicy);
        FrameLayout termsLayout = view.findViewById(R.id.termsAndConditions);
        FrameLayout qualityLayout = view.findViewById(R.id.qualityLayout);
        quality = view.findViewById(R.id.quality);
        contactNumber = view.findViewById(R.id.contactNumber);
        contactUsLayout = view.findViewById(R.id.contactUs);
        packagesPb = view.findViewById(R.id.packagesPb);
        paywallDetails = view.findViewById(R.id.paywallDetails);
        TextView version = view.findViewById(R.id.version);

        termsLayout.setOnClickListener(v -> {
            ReportEvent.getInstance(context).viewTermsAndConditions();
            moveToTermsAndPrivacyPolicyPage("terms");
        });

        privacyLayout.setOnClickListener(v -> {
            ReportEvent.getInstance(context).viewPrivacyPolicy();
            moveToTermsAndPrivacyPolicyPage("privacy policy");

        });
        qualityLayout.setOnClickListener(v -> {
            openDialog();
        });

        // Shows the stored quality label, for example "Medium". openDialog compares these same
        // strings with its option labels to pre-check a button.
        quality.setText(prefs.getGlobalBitrate());
        try {
            // Reads this app's own package info to get the version name. If the lookup throws, the
            // version text keeps whatever the layout holds.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only an explicit "unsub_source" key overrides the default source.
        if (getArguments() != null) {
            if (getArguments().containsKey("unsub_source")) {
                mUnSubSource = getArguments().getString("unsub_source");
            }
        }

        //paywall details
        fetchPaywallDetails();

        // ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
        // permission is needed.
        contactNumber.setText(Constants.CONTACT_US_NUMBER);
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + Constants.CONTACT_US_NUMBER));
                startActivity(intent);
            }
        });


    }

    /**
     * Resets the package area to just the spinner and requests the main paywall list. On success
     * it adds one block per paywall and only then requests the comedy packages, so the comedy
     * block always lands below the main ones. The spinner stays visible through the first response
     * and is hidden when the second one returns or fails. Rebuilding also recreates every adapter,
     * so each row checks its status again.
     */
    final void fetchPaywallDetails() {
        // removeAllViews also detaches packagesPb, so the spinner is added back as the first child
        // before any new blocks are appended.
        paywallDetails.removeAllViews();
        paywallDetails.addView(packagesPb);
        packagesPb.setVisibility(View.VISIBLE);
        RestClient restClient = new RestClient(getActivity(), Constants.PAYWALL_BASE_URL + "paywall", "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    List<Paywall> paywalls = new ArrayList<>();
                    // Expects {"data":[...]}. The code parses every paywall and package before it
                    // inflates any view. A missing key or a wrong type in any entry throws before
                    // a block is added, so none of the main paywalls appear and the comedy request
                    // is never made.
                    JSONArray paywallArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < paywallArray.length(); i++) {
                        Paywall paywall = new Paywall();
                        paywall.setId(paywallArray.getJSONObject(i).getString("_id"));
                        paywall.setActive(paywallArray.getJSONObject(i).getBoolean("active"));
                        paywall.setName(paywallArray.getJSONObject(i).getString("paywall_name"));
                        paywall.setDesc(paywallArray.getJSONObject(i).getString("paywall_desc"));
                        paywall.setSlug(paywallArray.getJSONObject(i).getString("slug"));
                        List<com.zalvarel.goonj.models.Package> packageList = new ArrayList<>();
                        JSONArray array = paywallArray.getJSONObject(i).getJSONArray("packages");
                        for (int index = 0; index < array.length(); index++) {
                            com.zalvarel.goonj.models.Package subscriptionPackage = new com.zalvarel.goonj.models.Package();
                            subscriptionPackage.setId(array.getJSONObject(index).getString("_id"));
                            subscriptionPackage.setName(array.getJSONObject(index).getString("package_name"));
                            subscriptionPackage.setDesc(array.getJSONObject(index).getString("package_desc"));
                            subscriptionPackage.setPricePoint(array.getJSONObject(index).getString("display_price_point"));
                            subscriptionPackage.setPaywallId(array.getJSONObject(index).getString("paywall_id"));
                            // Each package takes its paywall's slug rather than one of its own.
                            // The slug later keys the prefs lookups for the phone number, the
                            // subscribed id and the renewal flags.
                            subscriptionPackage.setSlug(paywall.getSlug());
                            packageList.add(subscriptionPackage);
                        }
                        paywall.setPackages(packageList);
                        paywalls.add(paywall);
                    }
                    // Inflates one block per paywall, with its name and a package list. Every
                    // block is tagged "live" whatever the paywall's slug, so all of these rows use
                    // the main paywall's status and unsubscribe endpoints.
                    for (int i = 0; i < paywalls.size(); i++) {
                        View v = LayoutInflater.from(context).inflate(R.layout.packages_unsub_detatils_layout, null, false);
                        Paywall paywall = paywalls.get(i);
                        TextView paywallName = v.findViewById(R.id.paywallName);
                        WrapContentListView packageDetails = v.findViewById(R.id.packageDetails);
                        paywallName.setText(paywall.getName());
                        List<com.zalvarel.goonj.models.Package> packageList = paywall.getPackages();
                        PackagesListAdapter packagesListAdapter = new PackagesListAdapter(packageList, "live");
                        packageDetails.setAdapter(packagesListAdapter);
                        paywallDetails.addView(v);
                    }

                    //fetch comedy paywall data...
                    new RestClient(getActivity(), Constants.COMEDY_BASE_URL + "rest-api/v100/packages", "GET", null, new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                List<Paywall> comedyPaywalls = new ArrayList<>();
                                // The comedy answer is a single object, and each entry under
                                // "package" supplies "plan_id", "name" and "price".
                                JSONObject paywallObject = new JSONObject(response);
                                // One comedy paywall holds the packages, whatever other keys the
                                // answer has.
                                if (paywallObject.has("package")) {
                                    Paywall paywall = new Paywall();
                                    // Comedy packages get fixed paywall values. Their paywallId
                                    // copies this id and their slug is "comedy", which keys the
                                    // comedy prefs.
                                    paywall.setId("123");
                                    paywall.setActive(true);
                                    paywall.setName("Comedy Paywall");
                                    paywall.setDesc("No Desc");
                                    paywall.setSlug("comedy");
                                    List<com.zalvarel.goonj.models.Package> packageList = new ArrayList<>();
                                    JSONArray array = paywallObject.getJSONArray("package");
                                    for (int index = 0; index < array.length(); index++) {
                                        com.zalvarel.goonj.models.Package subscriptionPackage = new com.zalvarel.goonj.models.Package();
                                        subscriptionPackage.setId(array.getJSONObject(index).getString("plan_id"));
                                        subscriptionPackage.setName(array.getJSONObject(index).getString("name"));
                                        // The description reuses the name. As a result,
                                        // switchPackage's charge message shows the package name
                                        // for comedy rows.
                                        subscriptionPackage.setDesc(array.getJSONObject(index).getString("name"));
                                        subscriptionPackage.setPricePoint(array.getJSONObject(index).getString("price"));
                                        subscriptionPackage.setPaywallId(paywall.getId());
                                        subscriptionPackage.setSlug(paywall.getSlug());
                                        packageList.add(subscriptionPackage);
                                    }
                                    paywall.setPackages(packageList);
                                    comedyPaywalls.add(paywall);
                                }
                                // Hidden before the comedy block is added. If there is no
                                // "package" key, the list stays empty and only the spinner
                                // disappears.
                                packagesPb.setVisibility(View.GONE);
                                // This list holds at most one paywall, because only the "package"
                                // branch adds to it.
                                for (int i = 0; i < comedyPaywalls.size(); i++) {
                                    View v = LayoutInflater.from(context).inflate(R.layout.packages_unsub_detatils_layout, null, false);
                                    Paywall paywall = comedyPaywalls.get(i);
                                    TextView paywallName = v.findViewById(R.id.paywallName);
                                    WrapContentListView packageDetails = v.findViewById(R.id.packageDetails);
                                    paywallName.setText(paywall.getName());
                                    List<com.zalvarel.goonj.models.Package> packageList = paywall.getPackages();
                                    // The "comedy" tag makes the rows check status through
                                    // check_subscription and cancel through cancel_subscription.
                                    PackagesListAdapter packagesListAdapter = new PackagesListAdapter(packageList, "comedy");
                                    packageDetails.setAdapter(packagesListAdapter);
                                    paywallDetails.addView(v);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            packagesPb.setVisibility(View.GONE);
                        }
                    }).executeComedyReq();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                packagesPb.setVisibility(View.GONE);
            }
        });
        restClient.executeReq();

    }

    /**
     * Offers four quality labels as radio buttons and saves the chosen label to prefs on Ok. The
     * lint suppression covers setId being given the plain ints 0 to 3 instead of generated
     * resource ids.
     */
    @SuppressLint("ResourceType")
    private void openDialog() {
        // A one-element array lets the anonymous listener write a value that the Ok handler reads
        // later, since captured locals must be effectively final.
        final String[] selectedBitrate = new String[1];

        if (getActivity() != null) {
            ArrayList<BitRatesModel> models = new ArrayList<>();
            // Ids 0 to 3 match the list positions. The labels are compared with the stored bitrate
            // string, so if the stored value matches no label, no button starts checked.
            models.add(new BitRatesModel(0, "Auto", false));
            models.add(new BitRatesModel(1, "Data Saver", false));
            models.add(new BitRatesModel(2, "Medium", false));
            models.add(new BitRatesModel(3, "High", false));

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), R.style.CustomAlertDialogTheme);
            builder.setTitle("Select Quality");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with the fragment's view as parent only to resolve layout params. The view
            // is not attached there, because the dialog takes it through setView.
            View dialogView = inflater.inflate(R.layout.dialog_bitrates, (ViewGroup) getView(), false);
            RadioGroup group = dialogView.findViewById(R.id.group);

            for (BitRatesModel model : models) {
                RadioButton bitrateButton = new RadioButton(getContext());
                // These small ids are unique within the group, which lets group.findViewById find
                // the checked button.
                bitrateButton.setId(model.getId());
                bitrateButton.setText(model.getBitrate());
                bitrateButton.setTextColor(getResources().getColor(R.color.white));

                if (model.getBitrate().equals(prefs.getGlobalBitrate())) {
                    bitrateButton.setChecked(true);
                }
                group.addView(bitrateButton);
            }

            // The listener is attached only after every button is added, so pre-checking the
            // stored quality does not fill selectedBitrate; pressing Ok without a new pick leaves
            // the saved bitrate unchanged.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button back to its model by child index, not by id. Buttons
                    // were added in model order, so tapping "High" gives index 3, and
                    // models.get(3) returns "High".
                    int id = group.getCheckedRadioButtonId();
                    View radioButton = group.findViewById(id);
                    selectedBitrate[0] = models.get(group.indexOfChild(radioButton)).getBitrate();
                }
            });


            builder.setView(dialogView);
            // Not cancelable, so only Ok or Cancel closes the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // selectedBitrate stays null when the user never changes the selection; Ok then
                    // only closes the dialog.
                    if (selectedBitrate[0] != null) {
                        quality.setText(selectedBitrate[0]);
                        // The stored value is the label itself, such as "Data Saver". init shows
                        // this string, and the next openDialog pre-checks the matching button.
                        prefs.setGlobalBitrate(selectedBitrate[0]);
                        ReportEvent.getInstance(context).globalBitrateChange(selectedBitrate[0]);
                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // Each open creates a new dialog and overwrites the field.
            dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * The earliest point where context is set, before onViewCreated runs init.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Passes the page name ("terms" or "privacy policy") unchanged as the "page" extra.
     */
    private void moveToTermsAndPrivacyPolicyPage(String page) {
        Intent intent = new Intent(context, TermsAndPrivacyPolicyActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    /**
     * Adapter for one paywall's packages. The slug passed in is "live" or "comedy" and picks which
     * backend checks status and cancels. Each package also carries its own slug, which keys its
     * prefs entries.
     */
    class PackagesListAdapter extends BaseAdapter {
        private List<com.zalvarel.goonj.models.Package> mPackagesList;
        private String slug;

        public PackagesListAdapter(List<com.zalvarel.goonj.models.Package> packagesList, String slug) {
            mPackagesList = packagesList;
            this.slug = slug;
        }

        @Override
        public int getCount() {
            // One row per package in the list given at construction.
            return mPackagesList.size();
        }

        @Override
        public Object getItem(int i) {
            return mPackagesList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        /**
         * Inflates a fresh row on every call and starts that row's status request, so each redraw
         * repeats the request. The row's progress bar stays visible until the request ends, and
         * the click action set on the status layout depends on the answer.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = getLayoutInflater().inflate(R.layout.settings_screen_package_list_item, parent, false);

            TextView pkgName = v.findViewById(R.id.mPackageName);
            TextView subsStateTxt = v.findViewById(R.id.subsStateTxt);
            ImageView subsStateImg = v.findViewById(R.id.subsStateImg);
            ProgressBar pb = v.findViewById(R.id.progressBar3);
            LinearLayout layout = v.findViewById(R.id.subStatusLayout);

            pkgName.setText(mPackagesList.get(position).getName().toUpperCase());

            // Check whether user has subscribed to package
            String id = getPrefs().getSubscribedPackageId((mPackagesList.get(position).getSlug()));

            // Live packages that are not the recorded subscription, and all comedy packages, take
            // the else branch.
            if (!slug.equals("comedy") && id.equals(mPackagesList.get(position).getId()) && getPrefs().isOtpValidated()) {
                ArrayList<Params> params = new ArrayList<>();
                // The status request sends the phone number stored for this package's slug, a
                // fixed "app" source, and the package id.
                params.add(new Params("msisdn", getPrefs().getMsisdn(mPackagesList.get(position).getSlug())));
                params.add(new Params("source", "app"));
                params.add(new Params("package_id", mPackagesList.get(position).getId()));
                final RestClient restClient = new RestClient(getContext(), Constants.PAYWALL_BASE_URL + "payment/status", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                    @Override
                    public void onSuccess(String response) {
                        pb.setVisibility(View.GONE);
                        try {
                            String subscriptionStatus;
                            String remainingTime = null;
                            PaymentHelper.SubscriptionStatus status = PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
                            JSONObject object = new JSONObject(response);
                            // Code 0 means the data block is read and stored. Any other code marks
                            // the slug "not_billed" and leaves the row offering a subscription.
                            int code = object.getInt("code");
                            if (code == 0) {
                                if (object.getJSONObject("data").has("next_billing_timestamp")) {
                                    // Parses the server timestamp with an ISO pattern
                                    // (milliseconds plus a zone, where X accepts "Z" or an
                                    // offset). It then prints it as day name, day, month and year
                                    // in a fixed GMT+5 zone, so a timestamp at 20:00 UTC shows the
                                    // following day.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy");
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:00"));
                                    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
                                    Date parsedDate = serverDateFormat.parse(object.getJSONObject("data").getString("next_billing_timestamp"));
                                    remainingTime = dateFormat.format(parsedDate);
                                }

                                subscriptionStatus = object.getJSONObject("data").getString("subscription_status");
                                boolean autoRenewal = object.getJSONObject("data").getBoolean("auto_renewal");
                                // subscribed_package_id is read from the top level of the answer,
                                // not from "data".
                                getPrefs().setSubscribedPackageId(object.getString("subscribed_package_id"), mPackagesList.get(position).getSlug());
                                // A missing "is_allowed_to_stream" key is stored as not
                                // streamable.
                                getPrefs().setStreamable(object.getJSONObject("data").has("is_allowed_to_stream") && object.getJSONObject("data").getBoolean("is_allowed_to_stream"), mPackagesList.get(position).getSlug());
                                getPrefs().setAutoRenewal(autoRenewal, mPackagesList.get(position).getSlug());
                                getPrefs().setSubscriptionStatus(subscriptionStatus, mPackagesList.get(position).getSlug());
                                getPrefs().setUserId(object.getJSONObject("data").getString("user_id"));
                                // The status string is turned into the enum by
                                // PaymentHelper.getSubscription, and that enum drives the button
                                // choice below.
                                status = PaymentHelper.getSubscription(subscriptionStatus);
                            } else {
                                status = PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
                                getPrefs().setSubscriptionStatus("not_billed", mPackagesList.get(position).getSlug());
                                subscriptionStatus = null;
                            }

                            // Unsubscribe appears only for graced, subscribed or trial status,
                            // with OTP validated and with the auto-renewal and streamable flags
                            // just stored both true. For example, a subscribed user whose
                            // auto_renewal is false sees "Subscribe Now".
                            if ((status == PaymentHelper.SubscriptionStatus.STATUS_GRACED || status == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED || status == PaymentHelper.SubscriptionStatus.STATUS_TRIAL) && getPrefs().isOtpValidated() && getPrefs().isAutoRenewal(mPackagesList.get(position).getSlug()) && getPrefs().isStreamable(mPackagesList.get(position).getSlug())) {
                                subsStateImg.setImageResource(R.drawable.unfollow);
                                subsStateTxt.setText("Unsubscribe");
                                //Unsub feature
                                String finalRemainingTime = remainingTime;
                                String finalSubscriptionStatus = subscriptionStatus;
                                layout.setOnClickListener(v -> unSubUser(mPackagesList.get(position), finalRemainingTime, finalSubscriptionStatus, slug));
                            } else {
                                subsStateImg.setImageResource(R.drawable.follow);
                                subsStateTxt.setText("Subscribe Now");
                                layout.setOnClickListener(mView -> switchPackage(mPackagesList.get(position)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        pb.setVisibility(View.GONE);
                    }
                });
                restClient.executeReq();

            } else {
                // Comedy rows ask the comedy server only when a comedy phone number is stored.
                // Live rows that are not the recorded subscription skip this and go straight to
                // "Subscribe Now".
                if (slug.equals("comedy") && (prefs.getMsisdn("comedy")) != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", prefs.getMsisdn("comedy"));
                    // The JSON body is null because the phone number goes as form data through
                    // execFormDataRequest.
                    final RestClient restClient = new RestClient(getContext(), Constants.COMEDY_BASE_URL + "rest-api/v100/check_subscription", "POST", null, new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String response) {
                            pb.setVisibility(View.GONE);
                            new Logger().printConsoleLog("checkStatus - onSuccess: " + response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only the exact message "User is subscribed" counts as
                                // subscribed, and any other answer offers a subscription.
                                if (object.has("message") && object.getString("message").equals("User is subscribed")) {
                                    subsStateImg.setImageResource(R.drawable.unfollow);
                                    subsStateTxt.setText("Unsubscribe");
                                    // A fixed status and a null time make unSubUser show the plain
                                    // confirmation without a validity date.
                                    String finalSubscriptionStatus = "billed";
                                    layout.setOnClickListener(v -> unSubUser(mPackagesList.get(position), null, finalSubscriptionStatus, slug));
                                } else {
                                    subsStateImg.setImageResource(R.drawable.follow);
                                    subsStateTxt.setText("Subscribe Now");
                                    layout.setOnClickListener(mView -> switchPackage(mPackagesList.get(position)));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            new Logger().printConsoleLog("onFailed: " + message);
                            pb.setVisibility(View.GONE);
                        }
                    });
                    restClient.execFormDataRequest("comedy", params);
                } else {
                    // No stored comedy number, or a live package that is not subscribed: the
                    // spinner is hidden at once and tapping starts a subscription.
                    subsStateImg.setImageResource(R.drawable.follow);
                    subsStateTxt.setText("Subscribe Now");
                    layout.setOnClickListener(mView -> switchPackage(mPackagesList.get(position)));
                    pb.setVisibility(View.GONE);

                }
            }
            return v;
        }


        /**
         * Asks whether to subscribe again to the same package, and on confirm posts to
         * payment/subscribe. Only a parsed success answer dismisses the dialog. Code 9 also shows
         * the server message and rebuilds the package list.
         */
        private void showTimeRemainingDialog(com.zalvarel.goonj.models.Package aPackage) {
            ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Paywall_Subscribed_After_Unsub");
            final AlertDialog messageDialog = DialogManager.getMessageDialog(getActivity(), null);
            // Shown before findViewById and getButton, because an AlertDialog creates its content
            // and buttons only when it is shown, and getButton returns null before that.
            messageDialog.show();
            TextView messageTxt = messageDialog.findViewById(R.id.message);
            messageTxt.setText("You still have time remaining on your subscription, do you want to subscribe again for same package?");
            Button button = messageDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setTextColor(getResources().getColor(R.color.light_blue));
            // A listener set directly on the button replaces the automatic dismiss, so the dialog
            // stays open until the handler closes it.
            button.setOnClickListener(v -> {
                ArrayList<Params> params = new ArrayList<>();
                params.add(new Params("msisdn", prefs.getMsisdn(aPackage.getSlug())));
                params.add(new Params("source", "app"));
                params.add(new Params("package_id", aPackage.getId()));
                final RestClient restClient = new RestClient(getActivity(), Constants.PAYWALL_BASE_URL + "payment/subscribe", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            new Logger().printConsoleLog("Response:" + response);
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");

                            if (code == 9) {
                                Utility.Toast(getActivity(), object.getString("message"));
                                fetchPaywallDetails();
                            }
                            messageDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {

                    }
                });
                restClient.executeReq();
            });

        }

        /**
         * Confirms and sends an unsubscription. When time is present, it adds a sentence before
         * the question saying the trial or subscription is valid until that date. For example,
         * with time T and status "billed" the text reads "Your subscription is valid till T. Are
         * you sure ...". status is read only when time is non-null, and both come from the same
         * code-0 status answer.
         */
        private void unSubUser(com.zalvarel.goonj.models.Package pack, String time, String status, String slug) {
            String msg = "Are you sure you want to unsubscribe from " + pack.getName() + "?";
            if (time != null) {
                msg = "Your " + ((status.equals("trial")) ? "free tiral" : "subscription") + " is valid till " + time + ". " + msg;
            }
            final AlertDialog dialog = DialogManager.getUnSubDialog(getActivity(), msg);
            // Shown before getButton for the same reason as in showTimeRemainingDialog, and the
            // direct click listener keeps the dialog open during the request.
            dialog.show();
            Button unsub = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            unsub.setTextColor(getActivity().getResources().getColor(R.color.colorRed));
            // Swaps the confirmation content for the waiting layout while the request runs.
            unsub.setOnClickListener(v -> {
                ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Paywall_Unsubscribe_Click");
                dialog.findViewById(R.id.unsubLayout).setVisibility(View.GONE);
                dialog.findViewById(R.id.waitingLayout).setVisibility(View.VISIBLE);

                // slug is the adapter's slug, "live" or "comedy", not the package's own slug.
                if (slug.equals("comedy")) {
                    // comedy unsubscription
                    Map<String, String> params = new HashMap<>();
                    // The comedy cancel request sends the plan id and the user id that the main
                    // paywall status check stored in prefs.
                    params.put("plan_id", pack.getId());
                    params.put("user_id", prefs.getUserId());
                    new Logger().printConsoleLog("plan_id: " + pack.getId());
                    new Logger().printConsoleLog("user_id: " + prefs.getUserId());

                    final RestClient restClient = new RestClient(getContext(), Constants.COMEDY_BASE_URL + "rest-api/v100/cancel_subscription", "POST", null, new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String response) {
                            // Any successful HTTP answer counts as unsubscribed here, because the
                            // body is not parsed.
                            Utility.Toast(getActivity(), "Unsubscribed!");
                            // Clears the comedy renewal flag and rebuilds the list, so the row is
                            // checked again.
                            prefs.setComedyAutoRenewal(false);
                            fetchPaywallDetails();
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Comedy_Paywall_Unsubscribed");

                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            new Logger().printConsoleLog("onFailed: " + message);
                            Utility.Toast(getActivity(), "Failed to process request, possible cause: " + message);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    restClient.execFormDataRequest("comedy", params);
                } else {
                    ArrayList<Params> params = new ArrayList<>();
                    // Uses the phone number stored for the package's slug and the source taken
                    // from the fragment arguments.
                    params.add(new Params("msisdn", prefs.getMsisdn(pack.getSlug())));
                    params.add(new Params("source", mUnSubSource));
                    params.add(new Params("package_id", pack.getId()));

                    final RestClient restClient = new RestClient(getActivity(), Constants.PAYWALL_BASE_URL + "payment/unsubscribe", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int code = object.getInt("code");
                                // Code 0 is success. The "live" slug clears that slug's renewal
                                // flag, and any other slug clears the comedy flag.
                                if (code == 0) {
                                    Utility.Toast(getActivity(), object.getString("message"));
                                    if (pack.getSlug().equals("live")) {
                                        prefs.setAutoRenewal(false, pack.getSlug());
                                    } else {
                                        prefs.setComedyAutoRenewal(false);
                                    }
                                    fetchPaywallDetails();
                                    ReportEvent.getInstance(getActivity()).shootGoonjPlusEvent("Paywall_Unsubscribed");
                                } else {
                                    Utility.Toast(getActivity(), "Un-subscription Failed");
                                }
                                // Closed after both a success and a refused answer.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            Utility.Toast(getActivity(), "Failed to process request, possible cause: " + message);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    restClient.executeReq();
                }
            });


        }

        /**
         * With a stored phone number for the package's slug and OTP validated, this confirms and
         * posts a subscription to the payment server. Otherwise it switches WelcomeActivity's menu
         * to index 1 for comedy packages and 0 for all others.
         */
        private void switchPackage(com.zalvarel.goonj.models.Package mPackage) {
            if (getPrefs().getMsisdn(mPackage.getSlug()) != null && !getPrefs().getMsisdn(mPackage.getSlug()).isEmpty() && getPrefs().isOtpValidated()) {
                final AlertDialog dialog = DialogManager.getSubscriptionDialog(context);
                // Shown first so the layout views and the positive and negative buttons exist
                // before they are looked up.
                dialog.show();
                LinearLayout confirmLayout = dialog.findViewById(R.id.subscriptionLayout);
                LinearLayout waitingLayout = dialog.findViewById(R.id.validationLayout);
                TextView message = dialog.findViewById(R.id.subscriptionScreenMessage);
                TextView title = dialog.findViewById(R.id.numberVerifiedTxt);
                ImageView logo = dialog.findViewById(R.id.numberVerifiedImg);
                logo.setVisibility(View.GONE);
                title.setText("Change Package");
                waitingLayout.setVisibility(View.GONE);
                // Uses the package description. For comedy packages this is the name, as set
                // during loading.
                message.setText("You will be charged " + mPackage.getDesc() + " for this service until you unsubscribe");
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(context.getResources().getColor(R.color.light_blue));
                button.setOnClickListener(v -> {
                    // Disabling the button stops a second tap from sending a duplicate subscribe
                    // request while the first one is pending.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    waitingLayout.setVisibility(View.VISIBLE);
                    confirmLayout.setVisibility(View.GONE);
                    ArrayList<Params> params = new ArrayList<>();
                    params.add(new Params("msisdn", getPrefs().getMsisdn(mPackage.getSlug())));
                    params.add(new Params("package_id", mPackage.getId()));
                    params.add(new Params("source", "app"));
                    RestClient restClient = new RestClient(context, Constants.PAYWALL_BASE_URL + "payment/subscribe", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Stores any package_id the server returns before the code is
                                // checked.
                                if (object.has("package_id")) {
                                    getPrefs().setSubscribedPackageId(object.getString("package_id"), mPackage.getSlug());
                                }

                                // Codes 0 and 9 are both handled as success. Any other code shows
                                // the server message and closes the dialog without rebuilding the
                                // list.
                                if (object.getInt("code") != 0 && object.getInt("code") != 9) {

                                    new ToastHelper(context).showToast(object.getString("message"));

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    // On success, this package's id becomes the recorded
                                    // subscription for its slug. The rebuild then makes this row
                                    // run the live status check.
                                    prefs.setSubscribedPackageId(mPackage.getId(), mPackage.getSlug());
                                    Utility.Toast(context, "" + object.getString("message"));
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    fetchPaywallDetails();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The list is rebuilt even when the answer cannot be parsed.
                                fetchPaywallDetails();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            new Logger().printConsoleLog("Error: " + message);
                            Utility.Toast(context, "Failed to process request, possible cause: " + message);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    restClient.executeReq();
                });
                // The negative button also gets a direct listener, which only closes the dialog.
                button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setOnClickListener(v -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });

            } else {
                // Routes by the package's own slug, so comedy packages go to menu index 1 and
                // every other slug to index 0.
                if (mPackage.getSlug().equals("comedy")) {
                    ((WelcomeActivity) getActivity()).changeMenu(1, null);
                } else {
                    ((WelcomeActivity) getActivity()).changeMenu(0, null);
                }
            }
        }
    }
}
