/*
 * Builds the landing screen that shows the device's overall trust level and a threat state for
 * each category, and links to detail, history, settings and about screens. Risk is recomputed off
 * the main thread: check() posts an empty message to RiskCalculatorHandler on a background
 * HandlerThread, which reads the stored events, sets the network, application and integrity flags
 * and computes a score. It then posts the results through mHandler back to the main thread, which
 * copies them into fields and themes the views. check() runs on every onResume and onNewIntent,
 * and whenever a local "vulnerability" broadcast arrives. An optional message Bundle on the
 * launching intent drives a single OK dialog, which can start an uninstall of a named package,
 * close the activity, or both.
 */
package com.zennorex.active.shield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.location.DeviceLocation;
import com.zennorex.active.shield.location.LocationUpdates;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.ActiveShieldRisk;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.model.TrustScore;
import com.zennorex.active.shield.utils.DeviceAdminUtils;
import com.zennorex.active.shield.utils.NetworkUtils;
import com.zennorex.active.shield.view.CategoryCardView;
import com.zennorex.active.shield.view.RiskGaugeView;

import java.util.ArrayList;

/**
 * Implements the dialog listener interfaces so the message dialog's button and cancel callbacks
 * arrive here, and LocationUpdates so DeviceLocation can hand location fixes to locationChanged.
 */
@SuppressWarnings("UnnecessaryLocalVariable")
public class MainActivity extends AppCompatActivity implements ISimpleDialogListener,
        ISimpleDialogCancelListener, LocationUpdates {

    /**
     * Request code that onRequestPermissionsResult matches before starting location updates.
     */
    private static final int ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION = 11;
    /**
     * Request code set on the message dialog; onPositiveButtonClicked and onCancelled act only
     * when a callback carries this value.
     */
    private final static int UNINSTALL_REQUEST_CODE = 10045;
    /**
     * Used both to show the dialog and to look it up, so a dialog the fragment manager restored
     * after recreation is still detected.
     */
    private static final String MESSAGE_DIALOG_TAG = "message_dialog";
    @SuppressWarnings("FieldCanBeLocal")
    private static final int NEARBY_THREAT_LOADER = 10056;
    /**
     * Bundle read from the MESSAGE_EXTRA intent extra; null means there is no dialog to show. It
     * is replaced in onNewIntent and cleared after OK is pressed.
     */
    private Bundle mMessage;
    private float risk = 100;
    /**
     * Stays UNKNOWN until the first calculation finishes; UNKNOWN falls to the default branch of
     * the theme switch, so the card keeps its layout colors.
     */
    private ActiveShieldRisk mActiveShieldRisk = ActiveShieldRisk.UNKNOWN;
    /**
     * Key of the Bundle extra on the launching intent; the keys below are looked up inside that
     * Bundle.
     */
    public static final String MESSAGE_EXTRA = "message";
    /**
     * Holds an int ordinal of MESSAGE_TYPE that picks the dialog title.
     */
    public static final String MESSAGE_TYPE_KEY = "message_type";
    public static final String MESSAGE_BODY = "message_body";
    public static final String MESSAGE_APP_NAME = "app_name";
    public static final String MESSAGE_APP_PACKAGE = "app_package";
    /**
     * When true in the message, pressing OK starts an uninstall of the package named under
     * MESSAGE_APP_PACKAGE.
     */
    public static final String MESSAGE_UNINSTALL = "message_uninstall";
    /**
     * When true in the message, either pressing OK or cancelling the dialog finishes this
     * activity.
     */
    public static final String MESSAGE_DESTROY_AS = "message_destroy_as";
    private RiskGaugeView riskGaugeView;
    private TextView riskText;
    /**
     * Created in onCreate, so it is bound to the main looper; the background calculator posts its
     * UI updates through it.
     */
    private Handler mHandler;
    private Button learnMore;
    private CategoryCardView applicationSecurityView;
    private CategoryCardView networkSecurityView;
    private CategoryCardView deviceIntegrityView;
    private CategoryCardView proximityThreatView;
    private CardView riskCard;
    /**
     * Non-null while a message dialog is up; showDialog checks it so that only one dialog is
     * built.
     */
    private SimpleDialogFragment.SimpleDialogBuilder mDialogBuilder = null;
    /**
     * Runs its messages on the background "CalculateRisk" thread, so the event reads and scoring
     * stay off the UI thread.
     */
    private RiskCalculatorHandler mRiskCalculatorHandler;
    private BroadcastReceiver vulnerabilityBroadcastReceiver;
    private DeviceLocation mDeviceLocation;
    /**
     * Holds the first fix delivered to locationChanged.
     */
    private Location mUserLocation;
    private boolean nearByNetworkThreatLoaded = false;

    /**
     * The three category flags are written only from the main-thread Runnable in
     * RiskCalculatorHandler and are read by tintThreatIcons.
     */
    private boolean networkThreat = false;
    private boolean applicationThreat = false;
    private boolean integrityThreat = false;

    /**
     * Count of all events from the last calculation, shown on the Learn More button.
     */
    private int mTotalNumberOfThreats = 0;

    /**
     * Set in onResume when the fine location permission is already held.
     */
    private boolean mLocationPermissionGranted = false;

    Button appPermissions;


    TextView connectionStatusName;

    TextView osName;

    /**
     * Senders put a constant's ordinal under MESSAGE_TYPE_KEY, so reordering these constants
     * changes which title a given int selects.
     */
    public enum MESSAGE_TYPE {
        REPACKAGED,
        MALICIOUS_IP,
        MITM,
        SSL_STRIPPING,
        ROOT,
        WIFI_CONNECTION
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_layout);

        //We create a new thread for the risk calculator to run off
        HandlerThread handlerThread = new HandlerThread("CalculateRisk", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper can return its looper; getLooper waits until
        // that looper is ready.
        handlerThread.start();
        // Messages sent to this handler run on the background thread, one after another, in the
        // order they were sent.
        mRiskCalculatorHandler = new RiskCalculatorHandler(handlerThread.getLooper());

        // Initialize Device Location class
        mDeviceLocation = new DeviceLocation(getApplicationContext(), 2000, 2000, this);


        // Null when the activity was started without the extra; updateUI checks for this before
        // calling showDialog.
        mMessage = getIntent().getBundleExtra(MESSAGE_EXTRA);
        // The no-argument Handler binds to the looper of the current thread, which is the main
        // thread in onCreate.
        mHandler = new Handler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_app_toolbar);
        // An empty string leaves no title text on the toolbar once it becomes the action bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        learnMore = (Button) findViewById(R.id.learn_more);

        appPermissions = (Button) findViewById(R.id.app_permissions);


        connectionStatusName = (TextView) findViewById(R.id.connection_status_name);
        osName = (TextView) findViewById(R.id.os_status);

        riskCard = (CardView) findViewById(R.id.risk_container);
        riskGaugeView = (RiskGaugeView) findViewById(R.id.risk_gauge_view);
        riskText = (TextView) findViewById(R.id.risk_text);

        // Opens AppsPermissionActivity with no extras.
        appPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appsPermissionActivity = new Intent(getApplicationContext(), AppsPermissionActivity.class);
                startActivity(appsPermissionActivity);
            }
        });

        // The category cards that contain the threat views
        applicationSecurityView = (CategoryCardView) findViewById(R.id.application_security_container);
        applicationSecurityView.setMainTextHeader(getResources().getString(R.string.application_security));
        applicationSecurityView.setMainSummary(getResources().getString(R.string.application_security_summary));
        applicationSecurityView.setImgImageDescription(getResources().getDrawable(R.drawable.ic_action_verified));
        applicationSecurityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a new activity and filter with app threats
                Intent openAppSecurityThreat = new Intent(getApplicationContext(), ThreatDetailsActivity.class);
                // EventType ordinals travel as ints under "events", so ThreatDetailsActivity must
                // map them back using the same EventType order. This set matches the application
                // category tested in RiskCalculatorHandler.
                openAppSecurityThreat.putExtra("events", new int[]{
                        EventType.APP_REPACKAGED.ordinal(),
                        EventType.MALWARE.ordinal(),
                        EventType.THIRD_PARTY_STORES.ordinal()
                });
                startActivity(openAppSecurityThreat);
            }
        });

        networkSecurityView = (CategoryCardView) findViewById(R.id.network_security_container);
        networkSecurityView.setMainTextHeader(getResources().getString(R.string.network_security));
        networkSecurityView.setMainSummary(getResources().getString(R.string.network_security_summary));
        networkSecurityView.setImgImageDescription(getResources().getDrawable(R.drawable.ic_action_network_security));
        networkSecurityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a new activity and filter with network attacks threats
                Intent openNetworkThreat = new Intent(getApplicationContext(), ThreatDetailsActivity.class);
                // These are the same nine types that set the network flag in
                // RiskCalculatorHandler, so the tinted icon and the opened list cover the same
                // events.
                openNetworkThreat.putExtra("events", new int[]{
                        EventType.NETWORK_SSL_STRIPPING.ordinal(),
                        EventType.NETWORK_MITM.ordinal(),
                        EventType.NETWORK_CONTENT_MANIPULATION.ordinal(),
                        EventType.PINEAPPLE_WIFI.ordinal(),
                        EventType.CAPTIVE_PORTAL.ordinal(),
                        EventType.MALICIOUS_IP.ordinal(),
                        EventType.WIFI_CONNECTION.ordinal(),
                        EventType.ROUGE_WIFI.ordinal(),
                        EventType.PORT_SCANNING.ordinal()
                });
                startActivity(openNetworkThreat);
            }
        });

        deviceIntegrityView = (CategoryCardView) findViewById(R.id.device_integrity_container);
        deviceIntegrityView.setMainTextHeader(getResources().getString(R.string.device_integrity));
        deviceIntegrityView.setMainSummary(getResources().getString(R.string.device_integrity_summary));
        deviceIntegrityView.setImgImageDescription(getResources().getDrawable(R.drawable.ic_device_integrity));
        deviceIntegrityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a new activity and filter with device integrity threats
                Intent openDeviceThreat = new Intent(getApplicationContext(), ThreatDetailsActivity.class);
                // Holds the same set of types that sets the integrity flag in
                // RiskCalculatorHandler.
                openDeviceThreat.putExtra("events", new int[]{
                        EventType.ROOT.ordinal(),
                        EventType.UNKNOWN_SOURCE_INSTALLATION.ordinal(),
                        EventType.USB_DEBUGGING_ENABLED.ordinal(),
                        EventType.DEV_MODE_ENABLED.ordinal(),
                        EventType.FAKE_SSL_CERTIFICATES.ordinal(),
                        EventType.DEVICE_ADMIN_LIST.ordinal(),
                        EventType.DEVICE_ENCRYPTED.ordinal(),
                        EventType.SCREEN_PASS_CODE_NOT_PRESENT.ordinal(),
                        EventType.OUT_OF_DATE_OS.ordinal(),
                        EventType.STAGE_FRIGHT.ordinal(),
                        EventType.ROOT.ordinal()
                });
                startActivity(openDeviceThreat);
            }
        });

        proximityThreatView = (CategoryCardView) findViewById(R.id.proximity_threat_container);
        proximityThreatView.setMainTextHeader(getResources().getString(R.string.proximity_threat));
        proximityThreatView.setMainSummary(getResources().getString(R.string.proximity_threat_summary));
        proximityThreatView.setImgImageDescription(getResources().getDrawable(R.drawable.ic_action_room));
        proximityThreatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent learnMoreIntent = new Intent(getApplicationContext(), ThreatDetailsActivity.class);
                // Carries every type from the three category lists combined, 22 in all, so the
                // details screen can show any event that Learn More counts in a category.
                learnMoreIntent.putExtra("events", new int[]{
                        EventType.ROOT.ordinal(),
                        EventType.NETWORK_SSL_STRIPPING.ordinal(),
                        EventType.NETWORK_CONTENT_MANIPULATION.ordinal(),
                        EventType.CAPTIVE_PORTAL.ordinal(),
                        EventType.MALICIOUS_IP.ordinal(),
                        EventType.PINEAPPLE_WIFI.ordinal(),
                        EventType.APP_REPACKAGED.ordinal(),
                        EventType.MALWARE.ordinal(),
                        EventType.NETWORK_MITM.ordinal(),
                        EventType.WIFI_CONNECTION.ordinal(),
                        EventType.UNKNOWN_SOURCE_INSTALLATION.ordinal(),
                        EventType.USB_DEBUGGING_ENABLED.ordinal(),
                        EventType.DEV_MODE_ENABLED.ordinal(),
                        EventType.THIRD_PARTY_STORES.ordinal(),
                        EventType.FAKE_SSL_CERTIFICATES.ordinal(),
                        EventType.DEVICE_ADMIN_LIST.ordinal(),
                        EventType.DEVICE_ENCRYPTED.ordinal(),
                        EventType.SCREEN_PASS_CODE_NOT_PRESENT.ordinal(),
                        EventType.ROUGE_WIFI.ordinal(),
                        EventType.OUT_OF_DATE_OS.ordinal(),
                        EventType.PORT_SCANNING.ordinal(),
                        EventType.STAGE_FRIGHT.ordinal()
                });
                startActivity(learnMoreIntent);
            }
        });

        // onReceive runs on the main thread, and check() only queues a message, so the receiver
        // returns at once while the calculation runs in the background.
        vulnerabilityBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                check();
            }
        };
        // Only broadcasts sent through LocalBroadcastManager in this process with exactly this
        // action reach the receiver; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("vulnerability");

        // Register the receiver with the local broadcast manager
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(vulnerabilityBroadcastReceiver, intentFilter);

        StartUpTasks startUpTasks = new StartUpTasks(getApplicationContext());
        // run() is called directly here, so its work runs on the main thread as part of onCreate.
        startUpTasks.run();

        // Only shows a toast; the rest of the screen works whether or not location is enabled.
        checkIfLocationIsEnabled();
    }

    /**
     * Expects mMessage to be non-null, which updateUI ensures. The title comes from matching the
     * type against the enum ordinals: type 0 (REPACKAGED) gives the app name followed by " is
     * Repackaged", and type 5 gives "WiFi Connection". An int that matches none of them leaves the
     * title null.
     */
    private void showDialog() {
        // A non-null builder, or a dialog restored under MESSAGE_DIALOG_TAG after recreation, means
        // a dialog is already up. This stops onResume and onNewIntent from stacking a second one.
        // The builder is cleared in onPositiveButtonClicked and onCancelled.
        if (mDialogBuilder == null && getSupportFragmentManager().findFragmentByTag(MESSAGE_DIALOG_TAG) == null) {

            String dialogTitle = null;
            // Bundle.getInt returns 0 when the key is missing, and 0 is REPACKAGED's ordinal.
            int type = mMessage.getInt(MESSAGE_TYPE_KEY);
            final String bodyContent = mMessage.getString(MESSAGE_BODY);

            if (type == MESSAGE_TYPE.REPACKAGED.ordinal()) {
                dialogTitle = mMessage.getString(MESSAGE_APP_NAME) + " is Repackaged";

            } else if (type == MESSAGE_TYPE.MALICIOUS_IP.ordinal()) {
                dialogTitle = "Malicious IP";

            } else if (type == MESSAGE_TYPE.WIFI_CONNECTION.ordinal()) {
                dialogTitle = "WiFi Connection";

            } else if (type == MESSAGE_TYPE.MITM.ordinal()) {
                dialogTitle = "MiTM Network Attack";

            } else if (type == MESSAGE_TYPE.SSL_STRIPPING.ordinal()) {
                dialogTitle = "SSL Stripping Attack";

            } else if (type == MESSAGE_TYPE.ROOT.ordinal()) {
                dialogTitle = "Device Integrity";

            }


            // The request code and tag set below are what the callbacks and the duplicate check
            // above depend on.
            mDialogBuilder = SimpleDialogFragment.createBuilder(MainActivity.this, getSupportFragmentManager());
            mDialogBuilder.setTitle(dialogTitle);
            mDialogBuilder.setMessage(bodyContent);
            mDialogBuilder.setPositiveButtonText("OK");
            mDialogBuilder.setRequestCode(UNINSTALL_REQUEST_CODE);
            mDialogBuilder.setTag(MESSAGE_DIALOG_TAG);
            mDialogBuilder.show();


        }
    }

    /**
     * The risk calculation runs asynchronously, so the dialog can appear before the gauge updates.
     */
    private void updateUI() {

        //Run the risk calculator in a separate thread
        check();

        if (mMessage != null) {
            showDialog();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (NetworkUtils.isDeviceConnectedToWiFi(getApplicationContext())) {
                // Reached only when a network is available and it is WiFi.
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                // getSSID wraps UTF-8 network names in double quotes, so for example "\"HomeNet\""
                // is shown as HomeNet.
                connectionStatusName.setText(ssid.replace("\"", ""));
            } else {
                connectionStatusName.setText(getResources().getString(R.string.cellular_connection));
            }
        } else {
            connectionStatusName.setText(getResources().getString(R.string.no_network));
        }

        // Fills the os_version format string with the platform release, such as "13".
        osName.setText(String.format(getString(R.string.os_version), Build.VERSION.RELEASE));

        // Without an active device admin, this activity closes and the app's launch intent is
        // started again; updateUI below still runs in this branch.
        if (!DeviceAdminUtils.isDeviceAdminActivated(getApplicationContext())) {
            // finish the activity and relaunch it
            finish();
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;

                // The permission is already held, so updates start right away on every resume.
                mDeviceLocation.startLocationUpdates();
            } else {
                // Request the permission unless an explanation should be shown
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION);
                }
            }
        }


        updateUI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only this request code is handled; a denial or an empty result array, which a cancelled
        // request produces, leaves location updates off.
        switch (requestCode) {
            case ACTIVE_SHIELD_REQUEST_LOCATION_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mDeviceLocation.startLocationUpdates();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without the extra sets mMessage to null, so no dialog is shown; otherwise
        // showDialog still refuses while an earlier dialog is up.
        mMessage = intent.getBundleExtra(MESSAGE_EXTRA);
        updateUI();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }


    /**
     * Reads both message flags first and clears mMessage and the builder afterwards, so the next
     * incoming message can open a new dialog.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (mMessage != null && mMessage.getBoolean(MESSAGE_UNINSTALL, false)) {
                // Builds a URI of the form package:<name> from MESSAGE_APP_PACKAGE, which the
                // uninstall action expects.
                Uri packageUri = Uri.parse("package:" + mMessage.getString(MESSAGE_APP_PACKAGE));
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                // Needed because the uninstall screen is started from the application context
                // rather than from an activity.
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(uninstallIntent);
            }

            if (mMessage != null && mMessage.getBoolean(MESSAGE_DESTROY_AS, false)) {
                finish();
            }

            mMessage = null;
            mDialogBuilder = null;
        }
    }


    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    /**
     * Clears the builder so a later message can show a dialog, then finishes the activity when the
     * message asks for it.
     */
    @Override
    public void onCancelled(int requestCode) {
        mDialogBuilder = null;
        if (requestCode == UNINSTALL_REQUEST_CODE)
            if (mMessage != null)
                if (mMessage.getBoolean(MESSAGE_DESTROY_AS, false)) {
                    finish();
                }
    }

    /**
     * Each message sent by check() triggers one full pass over the stored events; the message's
     * content is ignored. Calls that arrive close together queue up on the background looper and
     * each posts its own update, so the screen ends up showing the last pass.
     */
    private final class RiskCalculatorHandler extends Handler {

        RiskCalculatorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Setting up the network, application and integrity threat checker to false for each iteration
            boolean foundNetworkThreat = false;
            boolean foundApplicationThreat = false;
            boolean foundIntegrityThreat = false;
            TrustScore trustScore = new TrustScore(getApplicationContext());
            // Reloaded on each pass, so the flags and counts match the events as they are stored
            // at that moment.
            final ArrayList<ActiveShieldEvent> events = ActiveShieldEventRoutines.GetAllEvents(false);

            // Each type appears in at most one of the three lists below, so an event sets at most
            // one flag; an event whose type is in none of them sets no flag but still counts in
            // the total.
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getEventType() == EventType.NETWORK_MITM
                        || events.get(i).getEventType() == EventType.MALICIOUS_IP
                        || events.get(i).getEventType() == EventType.NETWORK_SSL_STRIPPING
                        || events.get(i).getEventType() == EventType.NETWORK_CONTENT_MANIPULATION
                        || events.get(i).getEventType() == EventType.CAPTIVE_PORTAL
                        || events.get(i).getEventType() == EventType.PINEAPPLE_WIFI
                        || events.get(i).getEventType() == EventType.WIFI_CONNECTION
                        || events.get(i).getEventType() == EventType.ROUGE_WIFI
                        || events.get(i).getEventType() == EventType.PORT_SCANNING
                        ) {
                    foundNetworkThreat = true;
                }

                if (events.get(i).getEventType() == EventType.APP_REPACKAGED
                        || events.get(i).getEventType() == EventType.MALWARE
                        || events.get(i).getEventType() == EventType.THIRD_PARTY_STORES
                        ) {
                    foundApplicationThreat = true;
                }

                if (events.get(i).getEventType() == EventType.ROOT
                        || events.get(i).getEventType() == EventType.UNKNOWN_SOURCE_INSTALLATION
                        || events.get(i).getEventType() == EventType.USB_DEBUGGING_ENABLED
                        || events.get(i).getEventType() == EventType.DEV_MODE_ENABLED
                        || events.get(i).getEventType() == EventType.FAKE_SSL_CERTIFICATES
                        || events.get(i).getEventType() == EventType.DEVICE_ADMIN_LIST
                        || events.get(i).getEventType() == EventType.DEVICE_ENCRYPTED
                        || events.get(i).getEventType() == EventType.SCREEN_PASS_CODE_NOT_PRESENT
                        || events.get(i).getEventType() == EventType.OUT_OF_DATE_OS
                        || events.get(i).getEventType() == EventType.STAGE_FRIGHT
                        ) {
                    foundIntegrityThreat = true;
                }
            }

            // Counts every event returned. For example, two ROOT events and one MALWARE event give
            // 3, with the integrity and application flags true and the network flag false.
            final int totalNumberOfThreats = events.size();
            // Copied into final locals so the Runnable posted below can capture them.
            final boolean hasNetworkThreat = foundNetworkThreat;
            final boolean hasApplicationThreat = foundApplicationThreat;
            final boolean hasIntegrityThreat = foundIntegrityThreat;

            // The score is computed here on the background thread; only the risk level is derived
            // on the main thread.
            final float score = trustScore.score(events);

            // All field writes and view changes happen inside this Runnable on the main thread, so
            // these fields are never written from the background thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    risk = score;
                    networkThreat = hasNetworkThreat;
                    applicationThreat = hasApplicationThreat;
                    integrityThreat = hasIntegrityThreat;
                    mTotalNumberOfThreats = totalNumberOfThreats;
                    // The risk level comes from the same event list; it picks the theme, while the
                    // score only drives the gauge.
                    mActiveShieldRisk = TrustScore.getActiveShieldRisk(events);


                    // For example, 3 events give "Learn More (3)", and 0 gives the plain label.
                    if (mTotalNumberOfThreats > 0)
                        learnMore.setText(String.format("Learn More (%d)", mTotalNumberOfThreats));
                    else {
                        learnMore.setText("Learn More");
                    }

                    // Each theme also retints the category icons using the flags that were just
                    // set above.
                    switch (mActiveShieldRisk) {
                        case LOW:
                            setLowTrustTheme(score);
                            break;
                        case MEDIUM:
                            setMediumTrustTheme(score);
                            break;
                        case HIGH:
                            setHighTrustTheme(score);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

    /**
     * Warns only when both the GPS and the network providers are off; either one being on is
     * enough to stay silent.
     */
    private void checkIfLocationIsEnabled() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps_enabled && !network_enabled) {
            Toast.makeText(getApplicationContext(),
                    "Please enable location from settings", Toast.LENGTH_LONG).show();
        }

    }

    public void check() {
        // The message carries no data; the handler only needs to be woken.
        Message msg = new Message();
        mRiskCalculatorHandler.sendMessage(msg);
    }

    /**
     * The argument is a color resource id, not a color value. Flagged categories are tinted with
     * it, and unflagged ones are tinted with accent_old, so a category that is clear after a
     * recalculation goes back to the neutral color.
     */
    private void tintThreatIcons(int color) {
        if (applicationThreat) {
            Drawable myApp = getResources().getDrawable(R.drawable.ic_action_verified);
            myApp.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
            applicationSecurityView.setImgImageDescription(myApp);
        } else {
            Drawable myApp = getResources().getDrawable(R.drawable.ic_action_verified);
            myApp.setColorFilter(getResources().getColor(R.color.accent_old), PorterDuff.Mode.SRC_IN);
            applicationSecurityView.setImgImageDescription(myApp);
        }

        if (networkThreat) {
            Drawable myApp = getResources().getDrawable(R.drawable.ic_action_network_security);
            myApp.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
            networkSecurityView.setImgImageDescription(myApp);
        } else {
            Drawable myApp = getResources().getDrawable(R.drawable.ic_action_network_security);
            myApp.setColorFilter(getResources().getColor(R.color.accent_old), PorterDuff.Mode.SRC_IN);
            networkSecurityView.setImgImageDescription(myApp);
        }

        if (integrityThreat) {
            Drawable myApp = getResources().getDrawable(R.drawable.ic_device_integrity);
            myApp.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
            deviceIntegrityView.setImgImageDescription(myApp);
        } else {
            Drawable myApp = getResources().getDrawable(R.drawable.ic_device_integrity);
            myApp.setColorFilter(getResources().getColor(R.color.accent_old), PorterDuff.Mode.SRC_IN);
            deviceIntegrityView.setImgImageDescription(myApp);
        }
    }

    /**
     * The three theme methods differ only in their resource ids; each sets the card background,
     * the caption, the animated gauge and the icon tint.
     */
    private void setLowTrustTheme(float score) {
        riskCard.setCardBackgroundColor(getResources().getColor(R.color.low_trust_card_color_dark));
        riskText.setText(getResources().getString(R.string.low_trust_text));
        // The true argument is passed to setRisk, the same in all three themes.
        riskGaugeView.setRisk(score, true);

        tintThreatIcons(R.color.low_trust_card_color_dark);
    }

    private void setMediumTrustTheme(float score) {
        riskCard.setCardBackgroundColor(getResources().getColor(R.color.medium_trust_card_color_dark));
        riskText.setText(getResources().getString(R.string.medium_trust_text));
        riskGaugeView.setRisk(score, true);

        tintThreatIcons(R.color.medium_trust_card_color_dark);
    }

    private void setHighTrustTheme(float score) {
        riskCard.setCardBackgroundColor(getResources().getColor(R.color.high_trust_card_color_dark));
        riskText.setText(getResources().getString(R.string.high_trust_text));
        riskGaugeView.setRisk(score, true);

        tintThreatIcons(R.color.high_trust_card_color_dark);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Settings and threat history return true directly; the about item starts its screen and then
     * returns whatever the superclass returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent launchSettings = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(launchSettings);
            return true;
        } else if (id == R.id.action_threat_history) {
            Intent launchVulnerabilityHistory = new Intent(getApplicationContext(), HistoryActivity.class);
            startActivity(launchVulnerabilityHistory);
            return true;
        } else if (id == R.id.action_about) {
            Intent launchAbout = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(launchAbout);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; the receiver calls check(), which uses the
        // background handler that is stopped below.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(vulnerabilityBroadcastReceiver);
        mDeviceLocation.stopLocationUpdates();
        // Quitting the looper drops any queued recalculation messages and ends the background
        // thread.
        mRiskCalculatorHandler.getLooper().quit();
    }

    /**
     * Updates stop after the first fix, so only that location is kept; onResume starts updates
     * again when the permission is held.
     */
    @Override
    public void locationChanged(Location location) {

        // Stop asking for updates
        // We don't need to know the location once again
        mDeviceLocation.stopLocationUpdates();

        mUserLocation = location;
    }
}
