/*
 * Hosts the main screen with a four-entry bottom menu (live channels, comedy, news, settings) and
 * sends menu taps, deep-link intent actions and back presses to fragments through the screen
 * navigator. On a fresh start it may show a terms dialog, prefetch videos, anchors, programs and
 * topics into the view's preferences when the splash screen has not done so, and prompt for
 * location, whose locality is sent as a OneSignal push tag. EventBus subscription follows the
 * selected menu: onBottomMenuClicked and changeMenu register only for the news menu, and onStop
 * drops it. A landscape configuration hides the bottom menu and system bars, and an orientation
 * sensor listener decides whether rotation may follow the sensor. Five seconds after creation a
 * feedback question may be fetched and shown.
 */
package com.zalvarel.goonj.refactor.screens.welcome;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.activities.TermsAndPrivacyPolicyActivity;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.exo.ExoPlayerManager;
import com.zalvarel.goonj.fragment.bottom_menu.FollowFragment;
import com.zalvarel.goonj.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.BottomMenu;
import com.zalvarel.goonj.models.MessageEvents;
import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.models.QuestionModel;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.models.Topic;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseActivity;
import com.zalvarel.goonj.refactor.fragmenthelper.FragmentWrapper;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.network.usecases.FetchAnchorsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchProgramsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchTopicsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.goonj.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.goonj.refactor.screens.splash.SplashActivity;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DialogManager;
import com.zalvarel.goonj.utility.FeedbackHelper;
import com.zalvarel.goonj.utility.Utility;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Between onStart and onStop the activity is the listener of its view and of the four fetch use
 * cases; each success callback stores its list in the view's preferences, and each failure
 * callback does nothing.
 */
public class WelcomeActivity extends BaseActivity implements WelcomeView.Listener,
        FragmentWrapper, FetchVideosListUseCase.Listener, FetchAnchorsListUseCase.Listener, FetchProgramsListUseCase.Listener, FetchTopicsListUseCase.Listener{

    //views
    private WelcomeViewImpl mWelcomeView;

    //use cases
    private FetchVideosListUseCase mVideoUseCase;
    private FetchAnchorsListUseCase mAnchorUseCase;
    private FetchProgramsListUseCase mProgramUseCase;
    private FetchTopicsListUseCase mTopicUseCase;

    //navigator
    private ScreenNavigator mScreenNavigator;

    /**
     * Single slot filled by setOnConfigurationChanged; onConfigurationChanged forwards each new
     * configuration to it, and while it is null nothing is forwarded.
     */
    private OnConfigurationChanged mConfigurationChangedListener;
    /**
     * Created only when onCreate runs without saved state, so after a recreation it stays null,
     * which is why onDestroy checks it before disabling.
     */
    private OrientationEventListener orientationEventListener;

    //permissions
    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to askLocationPermission;
     * isLocationPermissionGranted reads PERMISSIONS by index 0 and 1, so that array's order
     * matters.
     */
    private final int LOCATION_REQUEST_CODE = 1012;

    //local variables
    private Integer mCurrentDefaultMenuSelected = 0;
    /**
     * Filled in onCreate with a TabsModel under the key "tab"; it is rebuilt on every creation,
     * recreations included.
     */
    Bundle mGoonjPlusBundle = new Bundle();

    /**
     * Assigned only inside the task posted 5000 ms after onCreate, so it is null until that task
     * runs; displayFeedbackPopup is called only after the assignment.
     */
    private FeedbackHelper helper;

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnConfigurationChanged(OnConfigurationChanged listener) {
        mConfigurationChangedListener = listener;
    }

    public interface OnConfigurationChanged {
        void onConfigChanged(Configuration newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize view
        mWelcomeView = getCompositionRoot().getViewFactory().getWelcomeViewImpl(null, mCurrentDefaultMenuSelected);

        //initialize navigator
        mScreenNavigator = getCompositionRoot().getScreensNavigator();

        // Portrait is requested before the content is set; the orientation listener installed
        // later may switch the request to sensor or landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(mWelcomeView.getRootView());

        TabsModel tabsModel = new TabsModel("premium", null, null, "premium", null, null, null);
        mGoonjPlusBundle.putSerializable("tab", tabsModel);

        // List order fixes the indexes that onBottomMenuClicked switches on: 0 Live TV, 1 Comedy,
        // 2 News, 3 Settings. The boolean is true only for Live TV, matching
        // mCurrentDefaultMenuSelected of 0.
        List<BottomMenu> list = new ArrayList<>();
        list.add(new BottomMenu("Live TV", new int[]{R.drawable.ic_live_on, R.drawable.ic_live_off}, ChannelsFragment.newInstance(null), true));
        list.add(new BottomMenu("Comedy", new int[]{R.drawable.ic_follow_on, R.drawable.ic_follow_off}, FollowFragment.newInstance(null), false));
        list.add(new BottomMenu("News", new int[]{R.drawable.ic_news_on, R.drawable.ic_news_off}, MasterFeedFragment.newInstance(null), false));
        list.add(new BottomMenu("Settings", new int[]{R.drawable.ic_settings_on, R.drawable.ic_settings_off}, SettingsFragment.newInstance(null), false));

        //bind bottom menu
        mWelcomeView.bindBottomMenu(list);

        //getting use cases
        mVideoUseCase = getCompositionRoot().getVideoListUseCase();
        // The use cases are obtained here, but this activity becomes their listener only in
        // onStart, which runs after onCreate returns.
        mAnchorUseCase = getCompositionRoot().getAnchorsListUseCase();
        mProgramUseCase = getCompositionRoot().getProgramsListUseCase();
        mTopicUseCase = getCompositionRoot().getTopicsListUseCase();

        // This block runs only on a fresh start, not on recreation from saved state, so the terms
        // dialog, initial navigation, data sync, orientation listener and location prompt happen
        // once per fresh launch; checkForUrl below runs in both cases.
        if(savedInstanceState == null) {
            if (mWelcomeView.getPrefs().isFirstTime()) {
                showTermsAndConditionsBox();
            }


            // A live link goes straight to the channels screen with the intent's ID as
            // ARGS_CHANNEL_ID, bypassing onBottomMenuClicked, so no tab analytics event is sent
            // and EventBus registration is untouched; without it, index 0 goes through the normal
            // menu path.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("IS_LIVE_LINK")) {
                Bundle channelBundle = new Bundle();
                channelBundle.putString(ChannelsFragment.ARGS_CHANNEL_ID, getIntent().getExtras().getString("ID"));
                mScreenNavigator.toChannelsFragment(channelBundle);
            } else {
                onBottomMenuClicked(0,null,null);
            }

            syncData();
            setOrientationEventListener();

            // Because of the && order, the counter is incremented only when prefs is non-null, and
            // permission is checked only when the returned value is exactly 3; any other value
            // skips the dialog.
            if (mWelcomeView.getPrefs() != null && mWelcomeView.getPrefs().incrementLocationPermissionCounter() == 3 &&
                    !isLocationPermissionGranted()) {

                openLocationPermissionDialog();
            }
        }

        // Runs on every creation, so an action in the launching intent is handled even after
        // recreation; onNewIntent covers intents delivered to a running instance.
        checkForUrl(getIntent());

        // Five seconds after each creation the feedback helper is built and, if it allows, a
        // question is fetched; every recreation posts another such task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                helper = new FeedbackHelper(WelcomeActivity.this);
                if (helper.shouldDisplayFeedbackPopup()) {
                    displayFeedbackPopup();
                }
            }
        },5000);


    }

    private void displayFeedbackPopup() {

        // GETs the questions endpoint; only the first element of the returned JSON array is used,
        // and its _id, question and slug fill the QuestionModel handed to the helper.
        RestClient restClient = new RestClient(this, Constants.API_BASE_URL + "questions", "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONArray(result).getJSONObject(0);
                    QuestionModel questionModel = new QuestionModel();
                    questionModel.setId(object.getString("_id"));
                    questionModel.setQuestion(object.getString("question"));
                    questionModel.setSlug(object.getString("slug"));

                    helper.getFeedbackPopup(questionModel);
                    // The shared player is stopped once the popup has been requested.
                    ExoPlayerManager.getDefault(WelcomeActivity.this).stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                // A failed request is only logged and not retried.
                new Logger().printConsoleLog("Failed to fetch question: " + errMsg);
            }
        });
        restClient.executeReq();
    }

    private void syncData() {
        // Skipped when the splash screen already synced; results come back through the success
        // callbacks below, which store each list in the view's preferences.
        if(!Constants.IS_DATA_SYNCED_ON_SPLASH) {
            mVideoUseCase.fetchVideosAndNotify(null,
                    mWelcomeView.getConfigurations().LIMIT_100,
                    0);
            mAnchorUseCase.fetchAnchorsAndNotify();
            mProgramUseCase.fetchProgramsAndNotify();
            mTopicUseCase.fetchTopicsAndNotify();
        }
    }

    private void registerEventBus() {
        // The isRegistered guard keeps registration idempotent, since EventBus throws when the
        // same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        // Guarded the same way so unregistering an unsubscribed activity is a no-op; onStop and
        // every non-news menu switch call this.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBottomMenuClicked(int index, BottomMenu menu, Bundle bundle) {
        // Only index 2 keeps this activity on the EventBus, so onEvent is handled only while that
        // menu is active. Every other index, including unknown ones, unregisters. Unknown indexes
        // fall back to the channels screen.
        switch (index) {
            case 0: //channels
                unRegisterEventBus();
                // Each branch reports its tab-view analytics event before navigating, and passes
                // the incoming bundle on, which may be null.
                ReportEvent.getInstance(this).liveTabView();
                mScreenNavigator.toChannelsFragment(bundle);
                break;

            case 1: //comedy
                unRegisterEventBus();
                ReportEvent.getInstance(this).comedyTabView();
                // Switches made from code (links, settings) carry no "menu", and the feed
                // would show the news tabs.
                if (bundle == null) bundle = new Bundle();
                bundle.putString("menu", "comedy");
                mScreenNavigator.toMasterFeedFragment(bundle);
                break;

            case 2: //news
                registerEventBus();
                ReportEvent.getInstance(this).newsTabView();
                // Unlike comedy, news passes the bundle unchanged, so a null bundle reaches the
                // master feed without a "menu" key.
                mScreenNavigator.toMasterFeedFragment(bundle);
                break;

            case 3: //settings
                unRegisterEventBus();
                ReportEvent.getInstance(this).settingsTabView();
                mScreenNavigator.toSettingsFragment(bundle);
                break;

            default: //channels by default
                unRegisterEventBus();
                ReportEvent.getInstance(this).liveTabView();
                mScreenNavigator.toChannelsFragment(bundle);
                break;
        }
    }

    @Override
    public FrameLayout getFragmentFrame() {
        // Returns the view's frame to satisfy the FragmentWrapper contract.
        return mWelcomeView.getFragmentFrame();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to a running instance get the same action handling as the launch
        // intent.
        checkForUrl(intent);
    }

    public void checkForUrl(Intent intent) {

        // Missing or unrecognised actions do nothing; each recognised action selects one menu,
        // some immediately and some after a 1000 ms delay.
        if (intent.getExtras() != null && intent.getExtras().containsKey("action")) {
            String action = intent.getExtras().getString("action");
            if (action != null) {
                // un_sub and open_live_menu switch only after 1000 ms; un_sub passes unsub_source
                // "sms" to the settings menu.
                if (action.equals("un_sub")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("unsub_source", "sms");
                            changeMenu(3, bundle);
                        }
                    }, 1000);
                } else if (action.equals("open_live_menu")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeMenu(0, null);
                        }
                    }, 1000);

                } else if (action.equals("open_tab")) {
                    // The news menu is selected at once, and 1000 ms later the navigator changes
                    // to Constants.TAB_INDEX, read when the delayed task runs, not when it is
                    // posted.
                    changeMenu(2, null);
                    new Handler().postDelayed(() -> mScreenNavigator.toTabChange(Constants.TAB_INDEX), 1000);
                } else if (action.equals("open_specific_channel")) {

                    // Both conditions must hold. The incoming intent needs IS_LIVE_LINK and ID,
                    // and its ID is the one forwarded.
                    if (intent.getExtras() != null && intent.getExtras().containsKey("IS_LIVE_LINK") &&
                            intent.getExtras().containsKey("ID")) {
                        if (intent != null && intent.getExtras() != null &&
                                intent.getExtras().containsKey("ID")) {
                            Bundle channelBundle = new Bundle();
                            channelBundle.putString(ChannelsFragment.ARGS_CHANNEL_ID, intent.getExtras().getString("ID"));
                            changeMenu(0, channelBundle);

                        }
                    } else {
                        // Without both extras, the channels screen opens with an empty bundle
                        // directly through the navigator, so EventBus registration stays as it
                        // was.
                        Bundle bundle = new Bundle();
                        mScreenNavigator.toChannelsFragment(bundle);
                    }
                } else if (action.equals("open_news")) {
                    // The news menu is selected at once, and 1000 ms later onBottomMenuClicked
                    // runs again for index 2 with the intent's tabIndex; Bundle.getInt returns 0
                    // when tabIndex is absent, so 0 is passed.
                    changeMenu(2, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle tabBundle = new Bundle();
                            tabBundle.putInt(MasterFeedFragment.TAB_INDEX, intent.getExtras().getInt("tabIndex"));
                            onBottomMenuClicked(2, null, tabBundle);
                        }
                    }, 1000);
                } else if (action.equals("open_comedy_video")) {
                    // With a videoObject extra, the comedy menu opens after 1000 ms with a bundle
                    // carrying the action, the serialized video and isGoonjActivity true; without
                    // it, comedy opens at once with no bundle.
                    if (intent.getExtras() != null && intent.getExtras().containsKey("videoObject")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "open_comedy_video");
                                bundle.putSerializable("videoObject",
                                        intent.getExtras().getSerializable("videoObject"));
                                bundle.putBoolean("isGoonjActivity", true);
                                changeMenu(1, bundle);
                            }
                        }, 1000);
                    } else {
                        changeMenu(1, null);
                    }
                }
            }
        }

    }

    /**
     * EventBus registration is brought in line with the target menu before the view switches,
     * using the same rule as onBottomMenuClicked: subscribed only for menu 2.
     */
    public void changeMenu(int menu, Bundle bundle) {
        if (menu != 2) {
            unRegisterEventBus();
        } else {
            registerEventBus();
        }
        mWelcomeView.changeMenu(menu, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is requested again on each resume, replacing any sensor or landscape request
        // left by the orientation listener.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Checked on every resume: an empty base URL starts SplashActivity in a new task that
        // clears the existing one, and this activity finishes.
        if (Constants.API_BASE_URL.isEmpty()) {
            Intent intent = new Intent(WelcomeActivity.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


    // Returns the more accurate of the last known GPS and network locations
    public static Location getLocationWithCheckNetworkAndGPS(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location gpsLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = null;

        // The network fix is read only when that provider is enabled, while the GPS fix is read
        // either way; getLastKnownLocation returns null when no fix is stored.
        if (isNetworkEnabled) {
            networkLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Accuracy is a radius in metres, so the smaller value wins: GPS 25 and network 40 returns
        // GPS, GPS 50 and network 20 returns network, and equal values return GPS.
        if (gpsLocation != null && networkLocation != null) {
            if (gpsLocation.getAccuracy() > networkLocation.getAccuracy()) {
                return networkLocation;
            }
            return gpsLocation;
        }
        if (gpsLocation != null) {
            return gpsLocation;
        }
        if (networkLocation != null) {
            return networkLocation;
        }
        return null;

    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void setOrientationEventListener() {
        // The callback fires repeatedly with the device angle in degrees and acts only near the
        // two sideways positions, that is 81 to 99 or 261 to 279.
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int angle) {
                // When the shared player allows it and system auto-rotate is on, rotation follows
                // the sensor; otherwise the request is locked to the orientation the configuration
                // already has, so tilting alone does not rotate.
                if (epsilonCheck(angle, 90, 10) || epsilonCheck(angle, 270, 10)) {
                    if (ExoPlayerManager.getDefault(WelcomeActivity.this).shouldSwitchOnSensor() &&
                            Utility.isAutoRotateOn(WelcomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }

            private boolean epsilonCheck(int angle, int target, int epsilon) {
                // Strict bounds: with target 90 and epsilon 10, angles 81 to 99 pass while 80 and
                // 100 fail.
                return angle > target - epsilon && angle < target + epsilon;
            }
        };
        // Listening starts here and stops only in onDestroy.
        orientationEventListener.enable();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait. In portrait it first goes back to menu 0
        // from any other menu, and the default back handling runs only on menu 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (mWelcomeView.getCurrentMenuSelected() != 0) {
                changeMenu(0, null);
            } else
                super.onBackPressed();

        }

    }

    /**
     * Called from onConfigurationChanged: landscape hides the bottom menu and system bars, and
     * portrait shows them again.
     */
    private void fullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            mWelcomeView.getBottomMenu().setVisibility(View.GONE);
            hideSystemUI();
        } else {
            mWelcomeView.getBottomMenu().setVisibility(View.VISIBLE);
            showSystemUI();
        }
    }

    private void hideSystemUI() {
        // Enables sticky immersive mode.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide status bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Bars reappear only transiently on swipe
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges; showSystemUI
            // clears it again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        mWelcomeView.getBottomMenu().setVisibility(View.GONE);

    }

    // Shows the system bars by removing all the flags
// except for the ones that make the content appear under the system bars.
    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        mWelcomeView.getBottomMenu().setVisibility(View.VISIBLE);

    }

    /**
     * Fine and coarse must both be granted; either one alone counts as not granted.
     */
    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(WelcomeActivity.this,
                PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(WelcomeActivity.this,
                        PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
    }

    private void openLocationPermissionDialog() {
        // Buttons are looked up after show() because AlertDialog creates them only then; a
        // listener set directly on a button replaces the dialog's own handling, so each handler
        // dismisses the dialog itself.
        final AlertDialog dialog = DialogManager.getLocationPermissionDialog(WelcomeActivity.this);

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_blue));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportEvent.getInstance(WelcomeActivity.this).agreeToShareLocation();
                askLocationPermission();
                dialog.dismiss();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining reports the event and closes the dialog without requesting any
                // permission.
                ReportEvent.getInstance(WelcomeActivity.this).disagreeToShareLocation();
                dialog.dismiss();
            }
        });
    }

    private void askLocationPermission() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, LOCATION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes get only the superclass handling.
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Denying either permission reopens the explanation dialog, so the user goes back and
            // forth between it and the system prompt until both are granted or the dialog's
            // negative button is tapped.
            if(!isLocationPermissionGranted()) {
                openLocationPermissionDialog();
            } else {
                try {
                    Location location = getLocationWithCheckNetworkAndGPS(this);
                    if (location != null) {
                        Utility.log("Lat:Lng = " + location.getLatitude() + ", " + location.getLongitude());
                        // At most one address is reverse geocoded, and its locality becomes the
                        // push tag "location"; a Geocoder I/O error or any other exception is
                        // caught and printed, and then no tag is sent.
                        List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses.size() > 0) {
                            OneSignal.sendTag("location", addresses.get(0).getLocality());
                            Utility.log("Location " + addresses.get(0).getLocality() + " fired!");
                        }

                    } else {
                        Utility.log("Location is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
// Checks the orientation of the screen
        boolean isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        fullScreen(isFullScreen);

        // Forwarded after the full-screen toggle, so the listener sees the bottom menu already
        // hidden or shown.
        if (mConfigurationChangedListener != null)
            mConfigurationChangedListener.onConfigChanged(newConfig);


    }

    @Override
    protected void onDestroy() {
        // The wake lock is cleared, the orientation listener stopped and the shared player
        // released before the activity is torn down.
        Utility.updateWakeLock(getWindow(), false);
        if (orientationEventListener != null) orientationEventListener.disable();
        ExoPlayerManager.getDefault(this).releasePlayer();
        super.onDestroy();
    }

    /**
     * The page extra is "terms" or "privacy policy", set by the two links in the terms dialog.
     */
    private void moveToTermsAndPrivacyPolicyPage(String page) {
        Intent intent = new Intent(this, TermsAndPrivacyPolicyActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    private void showTermsAndConditionsBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must tap Agree or
        // Disagree.
        builder.setCancelable(false);
        final View dialogView = getLayoutInflater().inflate(R.layout.terms_and_conditions_dialog, null);
        TextView termsAndConditions = dialogView.findViewById(R.id.termsAndConditions);
        TextView privacyPolicies = dialogView.findViewById(R.id.privacyPolicies);

        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTermsAndPrivacyPolicyPage("terms");
            }
        });

        privacyPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTermsAndPrivacyPolicyPage("privacy policy");
            }
        });

        builder.setView(dialogView);
        builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only Agree clears the first-time flag; Disagree finishes without clearing it, so
                // the dialog shows again on the next fresh launch.
                mWelcomeView.getPrefs().setFirstTime(false);
                ReportEvent.getInstance(WelcomeActivity.this).agree();
            }
        });

        builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ReportEvent.getInstance(WelcomeActivity.this).disagree();
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each listener added here is removed in onStop, keeping registrations balanced across
        // start and stop cycles.
        mWelcomeView.registerListener(this);
        mVideoUseCase.registerListener(this);
        mAnchorUseCase.registerListener(this);
        mProgramUseCase.registerListener(this);
        mTopicUseCase.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // EventBus is dropped on stop and is not re-registered on start. It comes back only when
        // menu 2 is selected again.
        unRegisterEventBus();
        mWelcomeView.unregisterListener(this);
        mVideoUseCase.unregisterListener(this);
        mAnchorUseCase.unregisterListener(this);
        mProgramUseCase.unregisterListener(this);
        mTopicUseCase.unregisterListener(this);
    }

    /**
     * "add_more" opens the follow screen. "on_myfeed" changes to tab 1 after 1000 ms, and any other
     * message is ignored.
     */
    @Subscribe
    public void onEvent(MessageEvents message) {
        Utility.log("Event received: " + message.getMessage());
        if (message.getMessage().equals("add_more")) {
            mScreenNavigator.toFollowFragment(null);

        } else if (message.getMessage().equals("on_myfeed")) {
            // The tab change to index 1 runs 1000 ms after the event arrives.
            new Handler().postDelayed(() -> mScreenNavigator.toTabChange(1), 1000);

        }
    }

    @Override
    public void onVideosSuccess(List<Video> videoList) {
        // Each success replaces the stored list in the view's preferences, and the empty failure
        // callbacks leave earlier data as it was.
        mWelcomeView.getPrefs().setRecentVideos(videoList);
    }

    @Override
    public void onVideosFailed(String message) {

    }

    @Override
    public void onAnchorsSuccess(List<Anchor> anchors) {
        mWelcomeView.getPrefs().setAnchors(anchors);
    }

    @Override
    public void onAnchorsFailure(String message) {

    }

    @Override
    public void onProgramsSuccess(List<Program> programs) {
        mWelcomeView.getPrefs().setPrograms(programs);
    }

    @Override
    public void onProgramsFailure(String message) {

    }

    @Override
    public void onTopicsSuccess(List<Topic> topics) {
        mWelcomeView.getPrefs().setTopics(topics);
    }

    @Override
    public void onTopicsFailure(String message) {

    }

    public GridView getBottomGrid() {
        // The same GridView that fullScreen and the system UI helpers hide and show.
        return mWelcomeView.getBottomMenu();
    }
}
