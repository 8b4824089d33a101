/*
 * Drives the shield app's home dashboard. It runs three loaders, for system information, app
 * status and device threat counts, and uses the threat result to paint the overall card, the
 * warning icons for each area and a seek-bar gauge. Each loader starts once through the loader
 * manager and is reloaded later with forceLoad. Reloads come from the scan-again button and from
 * local "vulnerability" and "as_policy_changed" broadcasts; while the screen is resumed,
 * connectivity changes reload the threat loader alone. Click handlers build lists of EventType
 * values and open the threat details screen with them. The service binding is made on each
 * post-resume and released on stop, so a forced scan reaches the service only while it is bound.
 */
package com.zennorex.active.shield;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.RomanEmpireService;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.privacy.PrivacyPolicy;
import com.zennorex.active.shield.scan.ScanService;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.system.AppSecurityStatus;
import com.zennorex.active.shield.system.AppsStatusLoader;
import com.zennorex.active.shield.system.DeviceThreatInfo;
import com.zennorex.active.shield.system.DeviceThreatLoader;
import com.zennorex.active.shield.system.SystemInfo;
import com.zennorex.active.shield.system.SystemInformationLoader;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.navigation.NavigationView;
import com.calveria.log.KLog;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;

/**
 * Handles drawer item clicks and chart value events itself; it is set as the drawer's listener in
 * onCreate and again on every post-resume.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OnChartValueSelectedListener {

    /**
     * onCreate builds the loader instances, then replaces them with whatever initLoader returns.
     * Later forceLoad calls therefore reach the instance the loader manager actually holds.
     */
    AppsStatusLoader mAppsStatusLoader;
    LoaderManager.LoaderCallbacks<ArrayList<SystemInfo>> mSystemInfoLoaderCallback;
    LoaderManager.LoaderCallbacks<AppSecurityStatus> mAppStatusLoaderCallback;
    LoaderManager.LoaderCallbacks<DeviceThreatInfo> mDeviceThreatLoaderCallback;
    DeviceThreatLoader mDeviceThreatLoader;
    SystemInformationLoader mSystemInformationLoader;
    /**
     * Each flag starts true and picks initLoader on the first load call and forceLoad on every
     * later one. Nothing resets them, so only a new activity instance takes the initLoader path
     * again.
     */
    boolean initSystemInfoLoad = true;
    boolean initialAppStatusLoad = true;
    boolean initialDeviceInfoLoad = true;

    /**
     * Request code that onRequestPermissionsResult matches to pick out the location request.
     */
    private static final int ACTIVE_SHIELD_REQUEST_PERMISSION = 11;
    /**
     * The loader manager keys loaders by id, so these three values must stay distinct to keep the
     * loaders apart.
     */
    private static final int SYSTEM_INFO_LOADER_ID = 10067;
    private static final int APP_STATUS_LOADER_ID = 10068;
    private static final int THREAT_STATUS_LOADER_ID = 10069;
    TextView unSafeAppCount;
    TextView topDescriptionLabel;
    TextView threatStatusLabel;
    TextView systemSafetyText;
    View wifiListGo;
    View scanAgain;
    View networkThreatInfo;
    View systemInformation;
    View appDetails;
    View threatDetails;
    View showDeviceThreats;
    View appThreat;
    CardView overallThreatCard;
    CardView scanningCard;
    /**
     * Created in onCreate on the main thread, so it posts to the main looper. It times the
     * six-second swap back from the scanning card.
     */
    private Handler mHandler;
    TextView networkNameLabel;
    TextView networkSafetyLabel;
    AppCompatImageView wifiConnection;
    /**
     * Registered in onResume and removed in onPause, so network changes reload threats only while
     * the screen is in the foreground.
     */
    private BroadcastReceiver connectivityActionReceiver;
    ImageView networkWarnIcon;
    ImageView appWarnIcon;
    ImageView systemWarnIcon;
    /**
     * The builder is created once and reused. Each enforcement run replaces its positive button,
     * so the click always uses the newest event list.
     */
    AlertDialog.Builder enforceAlertDialogBuilder;
    AlertDialog enforceDialog;

    /**
     * Intent extra key. A non-null value under it asks this screen to check stored events for
     * enforcement.
     */
    public static final String ENFORCE_ALARM_ID = "enforce_alarm";

    /**
     * Null unless the current intent carried the alarm extra. handleEnforcement clears it, so one
     * intent triggers the check only once.
     */
    private String enforcementAlarmId = null;

    /**
     * Registered under two local actions in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver vulnerabilityBroadcastReceiver;
    /**
     * mBound is true only between onServiceConnected and a disconnect or unbind. mBindRequested
     * records whether bindService succeeded, which decides whether unbindService is called.
     */
    boolean mBound = false;
    private boolean mBindRequested = false;
    /**
     * Set from the binder on connection; scan-again reads it only when mBound is true.
     */
    private RomanEmpireService mRomanEmpireService;

    /**
     * Gauge showing the inverted shield score, set only by the threat loader result.
     */
    AppCompatSeekBar threatSeekBar;

    /**
     * Finds the views, creates the loaders and starts them, attaches click handlers, registers the
     * local receivers, runs start-up tasks, checks for enforcement and finally asks for location
     * access where needed. The view fields are assigned before any load starts, because the threat
     * callback writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_shield_home);

        RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.threat_ripple);
        if (rippleBackground != null)
            rippleBackground.startRippleAnimation();

        mHandler = new Handler();

        // Read here so that a launch from the enforcement alarm is handled by the
        // handleEnforcement call near the end of this method.
        enforcementAlarmId = getIntent().getStringExtra(ENFORCE_ALARM_ID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_app_toolbar);
        // The empty title keeps the toolbar from showing a default title text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the drawer to the toolbar's navigation icon. syncState must follow so
        // the icon matches the drawer's current open or closed state.
        drawer.setDrawerListener( toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        topDescriptionLabel = (TextView)findViewById(R.id.top_card_label_1);

        threatSeekBar = findViewById(R.id.threat_seek_bar);
        // Returning true consumes every touch, so the user cannot drag the bar and it only shows
        // the score the threat loader sets.
        threatSeekBar.setOnTouchListener((v, event) -> true);

        appDetails = findViewById(R.id.app_list_go);

        systemSafetyText = findViewById(R.id.system_safety_text);

        appThreat = findViewById(R.id.apps_container);

        networkWarnIcon = findViewById(R.id.network_warn_icon);
        appWarnIcon = findViewById(R.id.app_warn_icon);
        systemWarnIcon = findViewById(R.id.system_warn_icon);

        unSafeAppCount = (TextView)findViewById(R.id.app_safety_text);

        threatDetails  = findViewById(R.id.threat_count_label);

        wifiListGo = findViewById(R.id.wifi_list_go);
        scanAgain = findViewById(R.id.threat_scan_again);
        networkThreatInfo = findViewById(R.id.network_container);
        systemInformation = findViewById(R.id.sys_info_list_go);
        showDeviceThreats = findViewById(R.id.system_container);
        overallThreatCard = findViewById(R.id.top_overall_threat_container);
        scanningCard = findViewById(R.id.scanning_container_card);

        threatStatusLabel = findViewById(R.id.threat_status_label);
        networkNameLabel = findViewById(R.id.network_name_label);
        networkSafetyLabel = findViewById(R.id.network_safety_text);
        wifiConnection = findViewById(R.id.home_connection_icon);

        // The callbacks hand these instances to the loader manager in onCreateLoader, so they must
        // exist before the load calls below.
        mSystemInformationLoader = new SystemInformationLoader(getApplicationContext());
        mAppsStatusLoader = new AppsStatusLoader(getApplicationContext());
        mDeviceThreatLoader = new DeviceThreatLoader(getApplicationContext());

        // The callbacks must be set before the load calls, because initLoader receives them and
        // may call onCreateLoader right away.
        setUpSystemInfoLoaderCallback();
        setUpAppStatusLoaderCallback();
        setUpDeviceThreatLoaderCallback();

        // The flags start true, so each of these first calls takes the initLoader path.
        loadSystemInformation();
        loadAppStatusInformation();
        loadThreatInformation();

        overallThreatCard.setOnClickListener(v -> openAllThreats());
        // The Wi-Fi and system-information entries open their screens directly, with no event
        // list.
        wifiListGo.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), NearByNetworkActivity.class)));
        systemInformation.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), SystemInformationActivity.class)));
        // The app card sends only app-related event types and passes true so the details screen
        // also lists apps.
        appThreat.setOnClickListener(v -> {
            ArrayList<EventType> activeShieldEvents = new ArrayList<>();
            activeShieldEvents.add(EventType.APP_REPACKAGED);
            activeShieldEvents.add(EventType.MALWARE);
            activeShieldEvents.add(EventType.THIRD_PARTY_STORES);
            activeShieldEvents.add(EventType.APP_BLACK_LIST);
            activeShieldEvents.add(EventType.EXCESSIVE_PERMISSION);
            activeShieldEvents.add(EventType.LEAKY_APP);
            showThreatActivity(activeShieldEvents, true);
        });

        // Opens app security without the app list, then calls ScanService.Stop with the
        // application context.
        appDetails.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AppSecurityActivity.class);
            intent.putExtra("show_apps", false);
            startActivity(intent);
            ScanService.Stop(getApplicationContext());
        });

        // The device card sends device setting and system event types. false tells the details
        // screen not to list apps.
        showDeviceThreats.setOnClickListener(v -> {
            ArrayList<EventType> activeShieldEvents = new ArrayList<>();
            activeShieldEvents.add(EventType.UNKNOWN_SOURCE_INSTALLATION);
            activeShieldEvents.add(EventType.USB_DEBUGGING_ENABLED);
            activeShieldEvents.add(EventType.DEV_MODE_ENABLED);
            activeShieldEvents.add(EventType.FAKE_SSL_CERTIFICATES);
            activeShieldEvents.add(EventType.DEVICE_ADMIN_LIST);
            activeShieldEvents.add(EventType.DEVICE_ENCRYPTED);
            activeShieldEvents.add(EventType.SCREEN_PASS_CODE_NOT_PRESENT);
            activeShieldEvents.add(EventType.OUT_OF_DATE_OS);
            activeShieldEvents.add(EventType.STAGE_FRIGHT);
            activeShieldEvents.add(EventType.ROOT);
            activeShieldEvents.add(EventType.DEVICE_ACCESSIBILITY_OPTION);
            showThreatActivity(activeShieldEvents, false);
        });

        // Hides the overall card behind the scanning card and reloads threats. After 6 * 1000 =
        // 6000 ms it swaps the cards back, whether or not the load has finished. A forced scan is
        // requested only while the service is bound; if it is not, the scan is skipped and not
        // retried.
        scanAgain.setOnClickListener(view -> {
            overallThreatCard.setVisibility(View.INVISIBLE);
            scanningCard.setVisibility(View.VISIBLE);
            loadThreatInformation();
            mHandler.postDelayed(() -> {
                overallThreatCard.setVisibility(View.VISIBLE);
                scanningCard.setVisibility(View.INVISIBLE);
            }, 6 * 1000);
            if (mBound)
                mRomanEmpireService.forceScan();
        });
        // The network card sends network and Wi-Fi event types without the app list.
        networkThreatInfo.setOnClickListener(v -> {
            ArrayList<EventType> activeShieldEvents = new ArrayList<>();
            activeShieldEvents.add(EventType.NETWORK_SSL_STRIPPING);
            activeShieldEvents.add(EventType.NETWORK_CONTENT_MANIPULATION);
            activeShieldEvents.add(EventType.CAPTIVE_PORTAL);
            activeShieldEvents.add(EventType.MALICIOUS_IP);
            activeShieldEvents.add(EventType.PINEAPPLE_WIFI);
            activeShieldEvents.add(EventType.NETWORK_MITM);
            activeShieldEvents.add(EventType.ARP_SPOOFING);
            activeShieldEvents.add(EventType.ICMP_REDIRECT);
            activeShieldEvents.add(EventType.WIFI_CONNECTION);
            activeShieldEvents.add(EventType.ROUGE_WIFI);
            activeShieldEvents.add(EventType.PORT_SCANNING);
            activeShieldEvents.add(EventType.FAKE_CORPORATE_WIFI);
            activeShieldEvents.add(EventType.UNSECURE_WIFI);
            showThreatActivity(activeShieldEvents, false);
        });

        // The threat count label and the overall card both open the full list of types.
        threatDetails.setOnClickListener(view -> openAllThreats());

        // A vulnerability or policy change can alter both app status and threat counts, so both
        // loaders reload.
        vulnerabilityBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadAppStatusInformation();
                loadThreatInformation();
            }
        };
        // Connectivity changes affect network threats, which are part of the threat result, so
        // only the threat loader reloads.
        connectivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadThreatInformation();
            }
        };
        // The same receiver is registered once for each action, so either broadcast triggers it.
        // The single unregister in onDestroy removes both registrations.
        IntentFilter filter = new IntentFilter("vulnerability");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(vulnerabilityBroadcastReceiver, filter);
        IntentFilter filter2 = new IntentFilter("as_policy_changed");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(vulnerabilityBroadcastReceiver, filter2);
        StartUpTasks startUpTasks = new StartUpTasks(getApplicationContext());
        startUpTasks.run();
        // Runs after the views are wired, so the dialog's button can open the details screen.
        handleEnforcement();
        // Make sure we have the permissions we need.
        ArrayList<String> permissions= new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Oreo on, always ask for location access
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            } else
                // Before Oreo, only ask when the policy allows location reporting
                if (Shield.getInstance().getPolicy().isAllowLocationReporting()){
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), ACTIVE_SHIELD_REQUEST_PERMISSION);
        }
    }

    /**
     * The list built in onCreate holds at most one permission, so grantResults[0] is its result.
     * The length check covers an empty result array, which the platform returns when the request
     * is cancelled. A denial, or any other request code, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ACTIVE_SHIELD_REQUEST_PERMISSION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                KLog.d("permission granted :)");
            }
        }
    }

    /**
     * Acts only when an alarm id is pending, and clears the id first. It collects the event type
     * of each stored event whose threat policy action matches ENFORCE, keeping one entry per event
     * even when types repeat. If any are found, it shows one dialog whose OK button opens the
     * details screen for those types with apps listed. A null threat means the type has no policy
     * and is skipped.
     */
    private void handleEnforcement() {
        if (enforcementAlarmId != null){
            enforcementAlarmId = null;
            ArrayList<ActiveShieldEvent> allEvents = ActiveShieldEventRoutines.GetAllEvents(false);
            ArrayList<EventType> eventsNeedsEnforcement = new ArrayList<>();
            for (int i = 0; i < allEvents.size(); i++) {
                Threat threat = Shield.getInstance().getPolicy().getThreatPolicy(allEvents.get(i).getEventType());
                // The policy's action is compared with the string form of ENFORCE.
                if (threat != null && threat.action.equals(Threat.Action.ENFORCE.toString())){
                    eventsNeedsEnforcement.add(allEvents.get(i).getEventType());
                }
            }
            if (!eventsNeedsEnforcement.isEmpty()) {
                if (enforceAlertDialogBuilder == null) {
                    enforceAlertDialogBuilder = new AlertDialog.Builder(this);
                    enforceAlertDialogBuilder.setMessage(R.string.enforcement_message).
                            setTitle(getResources().getString(R.string.enforce_dialog_title));
                }
                // The listener is set again on every run because the builder is reused and this
                // run's list must be the one captured.
                enforceAlertDialogBuilder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showThreatActivity(eventsNeedsEnforcement, true);
                    }
                });
                // Dismissing a dialog that is still showing keeps only one enforcement dialog on
                // screen at a time.
                if (enforceDialog != null && enforceDialog.isShowing()){
                    enforceDialog.dismiss();
                }
                // create builds a new dialog from the builder each time, replacing the earlier
                // reference.
                enforceDialog = enforceAlertDialogBuilder.create();
                enforceDialog.show();
            }
        }
    }

    /**
     * The first call registers the loader with initLoader and keeps the instance it returns. Every
     * later call runs forceLoad on that instance to fetch again.
     */
    private void loadSystemInformation() {
        if (initSystemInfoLoad) {
            mSystemInformationLoader = (SystemInformationLoader) getSupportLoaderManager().initLoader(SYSTEM_INFO_LOADER_ID, null, mSystemInfoLoaderCallback);
            initSystemInfoLoad = false;
        } else {
            mSystemInformationLoader.forceLoad();
        }
    }

    /**
     * Called from onCreate, scan-again and both receivers. Only the first call takes the
     * initLoader path.
     */
    private void loadThreatInformation() {
        if (initialDeviceInfoLoad) {
            mDeviceThreatLoader = (DeviceThreatLoader) getSupportLoaderManager().initLoader(THREAT_STATUS_LOADER_ID, null, mDeviceThreatLoaderCallback);
            initialDeviceInfoLoad = false;
        } else {
            mDeviceThreatLoader.forceLoad();
        }
    }

    /**
     * Called from onCreate and the vulnerability receiver, using the same
     * first-init-then-forceLoad pattern.
     */
    private void loadAppStatusInformation() {
        if (initialAppStatusLoad) {
            mAppsStatusLoader = (AppsStatusLoader) getSupportLoaderManager().initLoader(APP_STATUS_LOADER_ID, null, mAppStatusLoaderCallback);
            initialAppStatusLoad = false;
        } else {
            mAppsStatusLoader.forceLoad();
        }
    }

    /**
     * Supplies the prebuilt app status loader to the manager. The results are not displayed on
     * this screen.
     */
    private void setUpAppStatusLoaderCallback() {
        mAppStatusLoaderCallback = new LoaderManager.LoaderCallbacks<AppSecurityStatus>() {
            @NonNull
            @Override
            public Loader<AppSecurityStatus> onCreateLoader(int id, @Nullable Bundle args) {
                // Returns the field instance rather than a new loader; initLoader hands back the
                // loader this manager holds, retained or new, so a later forceLoad reaches it.
                return mAppsStatusLoader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<AppSecurityStatus> loader, AppSecurityStatus data) {
                // nothing
            }

            @Override
            public void onLoaderReset(@NonNull Loader<AppSecurityStatus> loader) {
            }
        };
    }

    /**
     * When a load finishes without a valid battery level, the loader is asked to register for a
     * battery result. The list itself is not shown here.
     */
    private void setUpSystemInfoLoaderCallback() {
        mSystemInfoLoaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<SystemInfo>>() {
            @NonNull
            @Override
            public Loader<ArrayList<SystemInfo>> onCreateLoader(int id, @Nullable Bundle args) {
                return mSystemInformationLoader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<ArrayList<SystemInfo>> loader, ArrayList<SystemInfo> data) {
                if (!mSystemInformationLoader.hasValidBatteryLevel())
                    mSystemInformationLoader.registerForBatteryResult();
            }

            @Override
            public void onLoaderReset(@NonNull Loader<ArrayList<SystemInfo>> loader) {

            }
        };
    }


    /**
     * This is the only loader callback that updates views. For each of the device, app and network
     * areas it picks an icon from the counts: zero gives ok, one or more high-severity threats
     * gives danger, anything else gives warn, and text colours follow the same choice. It then
     * sets the gauge, the network labels and the overall risk card.
     */
    private void setUpDeviceThreatLoaderCallback() {
        mDeviceThreatLoaderCallback = new LoaderManager.LoaderCallbacks<DeviceThreatInfo>() {
            @NonNull
            @Override
            public Loader<DeviceThreatInfo> onCreateLoader(int id, @Nullable Bundle args) {
                return mDeviceThreatLoader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<DeviceThreatInfo> loader, DeviceThreatInfo data) {
                // A null result leaves every view as it was.
                if (data != null) {
                    // getQuantityString takes the count twice: once to choose the plural form and
                    // once as the format argument.
                    String deviceThreatText = getResources().
                            getQuantityString(R.plurals.issues_found, data.
                                    getTotalNumberOfDeviceThreats(), data.
                                    getTotalNumberOfDeviceThreats());

                    systemSafetyText.setText(deviceThreatText);
                    // The colour is reset to primary first so that an ok result does not keep an
                    // earlier warning colour; the warn and danger branches override it.
                    systemSafetyText.setTextColor(getResources().getColor(R.color.primary));
                    // Example: 3 device threats with 1 of high severity give the danger icon and
                    // the dark low-trust colour; 3 with none of high severity give warn and the
                    // medium colour.
                    if (data.getTotalNumberOfDeviceThreats() == 0){
                        systemWarnIcon.setImageResource(R.drawable.ic_ok);
                    } else if (data.getDeviceThreatsWithHighSeverityCount() >= 1) {
                        systemWarnIcon.setImageResource(R.drawable.ic_danger);
                        systemSafetyText.setTextColor(getResources().getColor(R.color.low_trust_card_color_dark));
                    } else {
                        systemWarnIcon.setImageResource(R.drawable.ic_warn);
                        systemSafetyText.setTextColor(getResources().getColor(R.color.medium_trust_card_color_dark));
                    }

                    String appThreatText = getResources().
                            getQuantityString(R.plurals.issues_found, data.
                                    getTotalNumberOfApplicationThreats(), data.
                                    getTotalNumberOfApplicationThreats());

                    unSafeAppCount.setText(appThreatText);
                    // Reset to primary for the same reason as the device text, before the branch
                    // picks its icon and colour.
                    unSafeAppCount.setTextColor(getResources().getColor(R.color.primary));
                    if (data.getTotalNumberOfApplicationThreats() == 0){
                        appWarnIcon.setImageResource(R.drawable.ic_ok);
                    } else if (data.getAppThreatsWithHighSeverityCount() >= 1){
                        appWarnIcon.setImageResource(R.drawable.ic_danger);
                        unSafeAppCount.setTextColor(getResources().getColor(R.color.low_trust_card_color_dark));
                    } else {
                        appWarnIcon.setImageResource(R.drawable.ic_warn);
                        unSafeAppCount.setTextColor(getResources().getColor(R.color.medium_trust_card_color_dark));
                    }

                    // The network branches recolour the name label, the Wi-Fi icon and the safety
                    // label together. The zero case calls networkSafeUIStatus, which resets all
                    // three to primary and sets the ok icon again.
                    if (data.getTotalNumberOfNetworkThreats() == 0){
                        networkWarnIcon.setImageResource(R.drawable.ic_ok);
                        networkSafeUIStatus();
                    } else if (data.getNetworkThreatsWithHighSeverityCount() >= 1){
                        networkWarnIcon.setImageResource(R.drawable.ic_danger);
                        networkNameLabel.setTextColor(getResources().getColor(R.color.low_trust_card_color_dark));
                        wifiConnection.setColorFilter(getResources().getColor(R.color.low_trust_card_color_dark), PorterDuff.Mode.SRC_IN);
                        networkSafetyLabel.setTextColor(getResources().getColor(R.color.low_trust_card_color_dark));
                    } else {
                        networkWarnIcon.setImageResource(R.drawable.ic_warn);
                        networkNameLabel.setTextColor(getResources().getColor(R.color.medium_trust_card_color_dark));
                        wifiConnection.setColorFilter(getResources().getColor(R.color.medium_trust_card_color_dark), PorterDuff.Mode.SRC_IN);
                        networkSafetyLabel.setTextColor(getResources().getColor(R.color.medium_trust_card_color_dark));
                    }

                    // The cast truncates the score, and 98 minus it sets the gauge position, then
                    // positions of 5 or less gain 4 and positions of 95 or more lose 4. Example:
                    // score 90 gives 8, left as is; score 95 gives 3, moved to 7; score 2 gives
                    // 96, moved to 92.
                    int shieldScore = (int) data.getScore();

                    int animationScore = 98 - shieldScore;

                    // Keep the seek bar thumb away from both ends
                    if (animationScore <= 5){
                        animationScore = animationScore + 4;
                    } else if (animationScore >= 95){
                        animationScore = animationScore - 4;
                    }

                    threatSeekBar.setProgress(animationScore);

                    // The network name is shown whatever the count. The safety text is the safe
                    // string, or a plural string built from the network threat count.
                    networkNameLabel.setText(data.getNetworkName());
                    if (!data.hasNetworkThreat()){
                        networkSafetyLabel.setText((getString(R.string.network_safety_text)));
                    } else {
                        networkSafetyLabel.setText(getResources().getQuantityString(R.plurals.network_un_safe_text,
                                data.getTotalNumberOfNetworkThreats(), data.getTotalNumberOfNetworkThreats()));
                    }

                    // LOW is paired with the low-trust colour and the high-risk description; HIGH
                    // is paired with the high-trust colour and the low-risk description. Any value
                    // outside these three cases leaves the card unchanged.
                    switch (data.getActiveShieldRisk()) {
                        case LOW:
                            overallThreatCard.setCardBackgroundColor(getResources().getColor(R.color.low_trust_card_color_dark));
                            threatStatusLabel.setText(getString(R.string.low_trust_text));
                            topDescriptionLabel.setText(getResources().getString(R.string.device_high_risk_pre_label));
                            break;
                        case MEDIUM:
                            overallThreatCard.setCardBackgroundColor(getResources().getColor(R.color.medium_trust_card_color_dark));
                            topDescriptionLabel.setText(getResources().getString(R.string.device_medium_risk_pre_label));
                            threatStatusLabel.setText(getString(R.string.medium_trust_text));
                            break;
                        case HIGH:
                            overallThreatCard.setCardBackgroundColor(getResources().getColor(R.color.high_trust_card_color_dark));
                            threatStatusLabel.setText(getString(R.string.high_trust_text));
                            topDescriptionLabel.setText(getResources().getString(R.string.device_low_risk_pre_label));
                            break;
                    }
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<DeviceThreatInfo> loader) {

            }
        };
    }

    /**
     * Resets the network views to the primary colour and the ok icon; used when the network threat
     * count is zero.
     */
    private void networkSafeUIStatus() {
        networkNameLabel.setTextColor(getResources().getColor(R.color.primary));
        wifiConnection.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
        networkSafetyLabel.setTextColor(getResources().getColor(R.color.primary));
        networkWarnIcon.setImageResource(R.drawable.ic_ok);
    }

    /**
     * Maps health to a progress bar drawable: BAD to the high-risk bar, GOOD to the low-risk bar,
     * and any other value to the medium bar.
     */
    @DrawableRes
    private int getProgressBarDrawable(@NonNull SystemInfo.SystemInfoHealth systemInfoHealth) {
        if (systemInfoHealth == SystemInfo.SystemInfoHealth.BAD)
            return R.drawable.progressbar_high_risk;
        else if (systemInfoHealth == SystemInfo.SystemInfoHealth.GOOD)
            return R.drawable.progressbar_low_risk;
        else
            return R.drawable.progressbar_medium;
    }

    /**
     * Back closes an open navigation drawer first. Only when the drawer is closed does it fall
     * through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pairs with onPause: the connectivity receiver is added on each resume and removed on each
     * pause, so it is never registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityActionReceiver, filter);
    }

    @Override
    public void onPostResume() {
        // Binding happens on every post-resume. unbindToMotherShip runs in onStop and acts
        // whenever a bind request succeeded.
        bindToMotherShip();
        // Drawer menu visibility and the privacy prompt are refreshed on every resume, so policy
        // changes made since the last visit take effect.
        super.onPostResume();
        handleFirewallMenu();
        handlePrivacyPolicy();
    }

    /**
     * An intent delivered to a running instance replaces the pending alarm id, so an enforcement
     * alarm can show its dialog without recreating the screen.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        enforcementAlarmId = intent.getStringExtra(ENFORCE_ALARM_ID);
        handleEnforcement();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(connectivityActionReceiver);
    }

    /**
     * Releases the binding made in onPostResume; the next post-resume binds again.
     */
    @Override
    public void onStop() {
        super.onStop();
        unbindToMotherShip();
    }

    /**
     * A single unregister removes the receiver from both local actions registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(vulnerabilityBroadcastReceiver);
    }

    /**
     * Looks up the firewall drawer item and checks the policy's DLP flag. Whichever way the flag
     * reads, the item ends up hidden.
     */
    private void handleFirewallMenu() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();

        MenuItem nav_account = nav_Menu.findItem(R.id.nav_firewall);
        if (Shield.getInstance().getPolicy().isDlp()) {
            nav_account.setVisible(false);
        } else {
            nav_account.setVisible(false);
        }
    }

    /**
     * Shows the privacy policy item when the policy text is non-null. It opens the policy screen
     * automatically when the policy is not yet marked shown and the text is non-empty. Example: an
     * empty, non-null text shows the item but does not open the screen. This runs on every
     * post-resume, so the screen opens again on each resume until isPrivacyPolicyShown reports
     * true.
     */
    public void handlePrivacyPolicy() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();

        MenuItem nav_privacy_policy = nav_Menu.findItem(R.id.nav_privacy_policy);
        PrivacyPolicy privacyPolicy = new PrivacyPolicy(getApplicationContext(), CompanyInfo.getCompanyServerAddress(getApplicationContext()));
        if (privacyPolicy.getPrivacyPolicy() != null) {
            nav_privacy_policy.setVisible(true);
        } else {
            nav_privacy_policy.setVisible(false);
        }
        // we did open privacy policy before so dont open it automatically for user
        if (!privacyPolicy.isPrivacyPolicyShown() && !(TextUtils.isEmpty(privacyPolicy.getPrivacyPolicy()))) {
            Intent privacyPolicyIntent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
            startActivity(privacyPolicyIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * The settings item opens its screen. Every item, settings included, is still passed to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home_settings) {
            Intent settingActivityIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settingActivityIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_history) {
            Intent historyActivityIntent = new Intent(getApplicationContext(), HistoryActivity.class);
            startActivity(historyActivityIntent);

        } else if (id == R.id.nav_about) {
            Intent aboutActivityIntent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(aboutActivityIntent);

        } else if (id == R.id.nav_privacy_policy) {
            showPrivacyPolicy();
        } else if (id == R.id.nav_firewall) {
            // The firewall screen is looked up by class name at run time. If that class is absent,
            // the exception is logged and nothing opens.
            try {
                startActivity(new Intent(getApplicationContext(), Class.forName("com.zennorex.active.shield.dlp.FirewallActivity")));
            } catch (ClassNotFoundException e) {
                KLog.e();
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Selecting a chart value and clearing the selection both lead to the same app list prompt.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        KLog.i("pie entry selected ...");
        askPermissionToShowApps();
    }

    @Override
    public void onNothingSelected() {
        KLog.i("nothing on pie selected ...");
        askPermissionToShowApps();
    }

    private void showPrivacyPolicy() {
        startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
    }

    /**
     * Sends the event types under "events" as an int array of ordinals, together with the
     * show_apps flag. Ordinals follow the enum's declaration order, so the receiving screen must
     * decode them with the same EventType order. Example: a list of ROOT then MALWARE becomes a
     * two-element array holding those constants' ordinals. A null or empty list opens nothing.
     */
    private void showThreatActivity(ArrayList<EventType> events, boolean showApps) {
        if (events != null && !events.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), ThreatDetailsActivity.class);
            int[] list = new int[events.size()];
            for (int i = 0; i < events.size(); i++) {
                list[i] = events.get(i).ordinal();
            }
            intent.putExtra("events", list);
            intent.putExtra("show_apps", showApps);
            startActivity(intent);
        }
    }

    /**
     * Sends 31 types: every type from the device, app and network cards, plus SE_LINUX_SECURITY,
     * which none of those cards includes. Apps are listed.
     */
    private void openAllThreats() {
        ArrayList<EventType> activeShieldEvents = new ArrayList<>();
        activeShieldEvents.add(EventType.ROOT);
        activeShieldEvents.add(EventType.NETWORK_SSL_STRIPPING);
        activeShieldEvents.add(EventType.NETWORK_CONTENT_MANIPULATION);
        activeShieldEvents.add(EventType.CAPTIVE_PORTAL);
        activeShieldEvents.add(EventType.MALICIOUS_IP);
        activeShieldEvents.add(EventType.PINEAPPLE_WIFI);
        activeShieldEvents.add(EventType.APP_REPACKAGED);
        activeShieldEvents.add(EventType.MALWARE);
        activeShieldEvents.add(EventType.NETWORK_MITM);
        activeShieldEvents.add(EventType.ARP_SPOOFING);
        activeShieldEvents.add(EventType.ICMP_REDIRECT);
        activeShieldEvents.add(EventType.WIFI_CONNECTION);
        activeShieldEvents.add(EventType.UNKNOWN_SOURCE_INSTALLATION);
        activeShieldEvents.add(EventType.USB_DEBUGGING_ENABLED);
        activeShieldEvents.add(EventType.DEV_MODE_ENABLED);
        activeShieldEvents.add(EventType.THIRD_PARTY_STORES);
        activeShieldEvents.add(EventType.FAKE_SSL_CERTIFICATES);
        activeShieldEvents.add(EventType.DEVICE_ADMIN_LIST);
        activeShieldEvents.add(EventType.DEVICE_ENCRYPTED);
        activeShieldEvents.add(EventType.SCREEN_PASS_CODE_NOT_PRESENT);
        activeShieldEvents.add(EventType.ROUGE_WIFI);
        activeShieldEvents.add(EventType.OUT_OF_DATE_OS);
        activeShieldEvents.add(EventType.PORT_SCANNING);
        activeShieldEvents.add(EventType.STAGE_FRIGHT);
        activeShieldEvents.add(EventType.APP_BLACK_LIST);
        activeShieldEvents.add(EventType.EXCESSIVE_PERMISSION);
        activeShieldEvents.add(EventType.LEAKY_APP);
        activeShieldEvents.add(EventType.SE_LINUX_SECURITY);
        activeShieldEvents.add(EventType.FAKE_CORPORATE_WIFI);
        activeShieldEvents.add(EventType.DEVICE_ACCESSIBILITY_OPTION);
        activeShieldEvents.add(EventType.UNSECURE_WIFI);
        showThreatActivity(activeShieldEvents, true);
    }

    /**
     * Both answers open the app security screen: yes passes show_apps as true and no passes false.
     * Cancelling the dialog opens nothing. This prompt uses the platform AlertDialog, while
     * enforcement uses the AppCompat one.
     */
    private void askPermissionToShowApps() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ask_all_apps)).
                setTitle(getResources().getString(R.string.permission));
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, id1) -> {
            Intent intent = new Intent(getApplicationContext(), AppSecurityActivity.class);
            intent.putExtra("show_apps", true);
            startActivity(intent);
        });
        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, id12) -> {
            Intent intent = new Intent(getApplicationContext(), AppSecurityActivity.class);
            intent.putExtra("show_apps", false);
            startActivity(intent);
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The cast works only when the binder is the RomanEmpireService one returned within this
     * process.
     */
    private ServiceConnection mRomanConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            RomanEmpireService.RomanEmpireBinder binder = (RomanEmpireService.RomanEmpireBinder) service;
            mRomanEmpireService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clears mBound but keeps mBindRequested, so onStop still unbinds after an unexpected
            // disconnect.
            mBound = false;
        }
    };

    /**
     * When bindService returns false, mBindRequested is left as it was, so no unbind is attempted
     * for the failed request.
     */
    private void bindToMotherShip() {
        Intent serviceIntent = new Intent(this, RomanEmpireService.class);
        if (bindService(serviceIntent, mRomanConnection, Context.BIND_AUTO_CREATE))
            mBindRequested = true;
    }

    private void unbindToMotherShip() {
        // Guarded by the bind request, so stopping before the connection arrives still unbinds.
        if (mBindRequested) {
            // onServiceDisconnected is not called for an explicit unbind. Clearing mBound here
            // stops scan-again from calling the service once it is unbound.
            unbindService(mRomanConnection);
            mBindRequested = false;
            mBound = false;
        }
    }
}
