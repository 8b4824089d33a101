/*
 * Shows the threat list for the event IDs passed in the launching intent, follows the list's
 * loading, count and risk callbacks, and opens a detail screen for a chosen threat. onCreate sets
 * up the views and the main-thread Handler, and on a fresh start adds a ShowThreatsFragment tagged
 * "ShowThreatsFragment". The listener methods below are that fragment's interface callbacks.
 * updateRiskUI stores the latest risk and its colour resource IDs in fields, which the posted UI
 * update, the fragment theme and threatDetails read later. threatDetails turns one
 * ActiveShieldEvent into a title, a detail message, an action key and an optional package name and
 * icon, then passes them with the stored risk to ThreatDetailDescriptionActivity.
 */
package com.zennorex.active.shield;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.zennorex.active.shield.engine.utils.AppIcon;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.ActiveShieldRisk;
import com.zennorex.active.shield.policy.ThreatMessage;
import com.zennorex.active.shield.utils.BetterDevice;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.calveria.log.KLog;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The five listener methods overridden here (loadingStarted, loadingFinished, issuesFound,
 * updateRiskUI and threatDetails) implement ShowThreatsFragment.OnFragmentInteractionListener; the
 * loading, count and risk ones touch views or mHandler, so onCreate must have run before any of
 * them.
 */
public class ThreatDetailsActivity extends AppCompatActivity implements
        ShowThreatsFragment.OnFragmentInteractionListener {

    /**
     * Log tag used with KLog.d in updateRiskUI; getSimpleName yields "ThreatDetailsActivity".
     */
    private static final String TAG = ThreatDetailsActivity.class.getSimpleName();
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ProgressBar mThreatLoadingIndicator;
    private TextView threatStatusText, noOfIssuesFound;
    /**
     * Plain view whose background colour follows the risk level, set in the runnable posted by
     * updateRiskUI.
     */
    private View block;
    /**
     * Latest risk from updateRiskUI. threatDetails sends it as the "risk" extra, so an event
     * opened before any risk update carries UNKNOWN.
     */
    private ActiveShieldRisk mActiveShieldRisk = ActiveShieldRisk.UNKNOWN;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main looper, in
     * the order they were posted.
     */
    private Handler mHandler;
    /**
     * Both fields hold colour resource IDs, not colour values: updateRiskUI resolves lightColor
     * with getColor, while darkColor is handed to the fragment as an ID. The starting darkColor is
     * the one the fragment is created with in onCreate, before any risk is known.
     */
    private int lightColor = R.color.low_trust_card_color;
    private int darkColor = R.color.low_trust_card_color_dark;
    /**
     * Passed to the fragment factory; the "show_apps" extra overrides it, and when that extra is
     * absent the current value true is kept as the default.
     */
    boolean showApps = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threat_details);
        // Handler() binds to the looper of the calling thread, here the main thread, which is what
        // makes the later posts safe for view updates.
        mHandler = new Handler();

        // getIntArrayExtra returns null when the "events" extra is absent, and that null is passed
        // on to ShowThreatsFragment.newInstance unchanged.
        int[] events = getIntent().getIntArrayExtra("events");
        showApps = getIntent().getBooleanExtra("show_apps", showApps);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.d_toolbar_layout);
        block = findViewById(R.id.detail_block_color);

        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.threat_details_toolbar);
        myChildToolbar.setTitle(getResources().getString(R.string.threats));
        mThreatLoadingIndicator = (ProgressBar) findViewById(R.id.threat_loading_indicator);
        threatStatusText = (TextView) findViewById(R.id.threat_status_text);
        noOfIssuesFound = (TextView) findViewById(R.id.number_of_issues_found);

        // After a configuration change the fragment manager restores the fragment on its own, so
        // adding it again would stack a second copy; only a fresh start adds one. The tag must
        // stay identical to the one findFragmentByTag uses in updateRiskUI.
        if (savedInstanceState == null) {
            // This uses the platform getFragmentManager, not the support one; updateRiskUI looks
            // the fragment up through the same manager, so both places must keep using it.
            getFragmentManager().beginTransaction()
                    .add(R.id.threat_details_content, ShowThreatsFragment.newInstance(darkColor, events, showApps),
                                    "ShowThreatsFragment")
                    .commit();
        }

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.d_toolbar_layout);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.threat_app_bar);
        // Shows the toolbar title only while the app bar is fully collapsed and blanks it
        // otherwise.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            // Total scroll range is read on the first callback and then reused; -1 marks that it
            // has not been read yet.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed. With a range of 300, an offset of -300 sums to 0 and shows the title,
                // while -299 or 0 go to the else branch.
                if (scrollRange + verticalOffset == 0) {
                    mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.threats));
                    isShow = true;
                } else if (isShow) {
                    mCollapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        // Once the toolbar becomes the support action bar, getSupportActionBar on the next line
        // returns it; the up arrow it enables comes back as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(myChildToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // The parent comes from the parent activity declared for this activity in the
            // manifest.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // A fresh task with a synthesized back stack is built both when NavUtils reports that
            // up should recreate the task and when this activity is the root of its task, since
            // then no parent sits below it to return to.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {

                KLog.v("Recreate back stack");
                // This activity is NOT part of this apps task, so create a new task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(this)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                        // Navigate up to the closest parent
                        .startActivities();

            } else {
                // This activity is part of this apps task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpTo(this, upIntent);
            }
            // Returning true marks the up press as handled, so the superclass does not process it
            // as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void loadingStarted() {
        // Posting through mHandler makes the visibility change run on the main thread whichever
        // thread calls this, and after any work already queued there.
        Runnable changeStatus = new Runnable() {
            public void run() {
                mThreatLoadingIndicator.setVisibility(View.VISIBLE);
            }
        };
        mHandler.post(changeStatus);
    }

    @Override
    public void loadingFinished() {
        // Same posting pattern as loadingStarted; GONE also releases the indicator's layout space,
        // unlike INVISIBLE.
        Runnable changeStatus = new Runnable() {
            public void run() {
                mThreatLoadingIndicator.setVisibility(View.GONE);
            }
        };
        mHandler.post(changeStatus);
    }

    @Override
    public void issuesFound(int issues) {
        // The count both picks the plural form and fills the format argument: in English 1 selects
        // the "one" form and 3 the "other" form, each with the number inserted. This sets the text
        // directly instead of posting, so it must be called on the main thread.
        noOfIssuesFound.setText(getResources().getQuantityString(R.plurals.issues_found, issues, issues));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Stores the risk, picks the status text and colour IDs, then posts the view updates. LOW,
     * MEDIUM and HIGH each set both colour fields to the same dark colour ID; any other value,
     * such as UNKNOWN, leaves the text empty and keeps the colours from the previous call or the
     * field defaults. A null risk makes the enum switch throw NullPointerException. overAllScore
     * is only logged.
     */
    @Override
    public void updateRiskUI(float overAllScore, final ActiveShieldRisk activeShieldRisk) {

        // Assigned before the post, so a threatDetails call right after this sees the new risk
        // even if the posted runnable has not run yet.
        mActiveShieldRisk = activeShieldRisk;
        KLog.d(TAG, "Risk changed "+String.valueOf(overAllScore));
        // Empty default is what gets shown for any risk not named in the switch.
        String trustText = "";

        switch (mActiveShieldRisk) {

            case LOW: {
                trustText = getResources().getString(R.string.low_trust_text);
                lightColor = R.color.low_trust_card_color_dark;
                darkColor = R.color.low_trust_card_color_dark;
                break;
            }

            case MEDIUM: {

                trustText = getResources().getString(R.string.medium_trust_text);
                lightColor = R.color.medium_trust_card_color_dark;
                darkColor = R.color.medium_trust_card_color_dark;
                break;
            }

            case HIGH: {

                trustText = getResources().getString(R.string.high_trust_text);
                lightColor = R.color.high_trust_card_color_dark;
                darkColor = R.color.high_trust_card_color_dark;
                break;
            }
        }

        // trustText is reassigned in the switch, so a final copy is needed for the anonymous Runnable
        // to capture it.
        final String displayThreat = trustText;

        // The runnable reads lightColor and darkColor when it runs, not when it is posted, so two
        // quick calls both apply the colours stored by the later one.
        Runnable changeStatus = new Runnable() {
            public void run() {
                threatStatusText.setText(displayThreat);
                // getColor turns the stored resource ID into the colour value that
                // setBackgroundColor expects.
                block.setBackgroundColor(getResources().getColor(lightColor));
                // Looked up by the tag given in onCreate. It is null if the add transaction has
                // not executed yet, since commit is asynchronous, or if no such fragment is
                // attached; then only the header changes.
                ShowThreatsFragment showThreatsFragment = (ShowThreatsFragment) getFragmentManager()
                        .findFragmentByTag("ShowThreatsFragment");

                if (showThreatsFragment != null) {
                    showThreatsFragment.setThemeColor(darkColor);
                }
            }
        };
        mHandler.post(changeStatus);
    }

    private void setLayoutColor(int color) {
        mCollapsingToolbarLayout.setStatusBarScrimColor(color);
        mCollapsingToolbarLayout.setContentScrimColor(color);
    }

    /**
     * Sets the status bar to be translucent for api level >= 19
     */
    public static void setTranslucentStatusBar(Window window) {
        // A null window is ignored. API 21 and later make the status bar transparent through its
        // colour, API 19 and 20 fall back to the translucent-status flag, and older versions are
        // left as they are.
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatusBarLollipop(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBarKiKat(window);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTranslucentStatusBarLollipop(Window window) {
        // @TargetApi only silences the lint check; the SDK test in setTranslucentStatusBar is what
        // keeps this call off devices below API 21, where setStatusBarColor does not exist.
        window.setStatusBarColor(window.getContext().getResources().getColor(android.R.color.transparent));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBarKiKat(Window window) {
        // Reached only on API 19 and 20; FLAG_TRANSLUCENT_STATUS lets window content draw under a
        // translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Each recognised event type calls ThreatMessage twice, once for the title and once for the
     * detail message, passing event.getName() in the third argument for network and Wi-Fi types,
     * in the fourth for app types, and in neither for device-setting types. Cases then set the
     * action key and, for app types, the package name. Unrecognised types open nothing.
     */
    @Override
    public void threatDetails(ActiveShieldEvent event) {
        // Only the default branch clears this; every named case sets it to true again.
        boolean eventExists = true;

        // Stays null unless a case assigns it; a non-null value later adds the app icon to the
        // intent.
        String packageName = null;
        // Default action key, kept by each network and Wi-Fi case that assigns none, such as
        // ROUGE_WIFI, ARP_SPOOFING and FAKE_CORPORATE_WIFI; PORT_SCANNING replaces it with
        // "airplane_mode".
        String action = "disconnect_wifi";
        // Only APP_REPACKAGED, APP_BLACK_LIST, EXCESSIVE_PERMISSION, LEAKY_APP and MALWARE set
        // "Uninstall", and ROOT sets its own text; DEVICE_ACCESSIBILITY_OPTION and
        // THIRD_PARTY_STORES use the uninstall action but leave this empty.
        String actionDescription = "";

        // The event timestamp is treated as epoch milliseconds. The Calendar uses the default time
        // zone and getDateTimeInstance the default style for the default locale, so the same event
        // reads differently under different device settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getTimestamp());
        DateFormat formatter = DateFormat.getDateTimeInstance();
        String calString = formatter.format(calendar.getTime());

        String title = null;
        String vulnerabilityMessage = null;

        switch (event.getEventType()) {
            case ROUGE_WIFI: {
                eventExists = true;
                // Title arguments run: context, event type, network name slot, app name slot,
                // device UUID, OS release.
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                // The detail call takes the OS release before the device UUID, the reverse of the
                // title call; keep each order when adding a case.
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            // Network pattern as in ROUGE_WIFI: name in the third argument, default disconnect
            // action, no package.
            case CAPTIVE_PORTAL: {
                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            case UNSECURE_WIFI: {
                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            case WIFI_CONNECTION: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }


            // Device-setting pattern: no name is passed to either message call, the action points
            // to security settings, and with no package no icon is attached.
            case DEVICE_ENCRYPTED:

            {
                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                action = "security_settings";
                break;
            }

            case SCREEN_PASS_CODE_NOT_PRESENT: {
                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                action = "security_settings";
                break;
            }

            case DEVICE_ADMIN_LIST:

            {
                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                action = "security_settings";
                break;
            }

            // App name goes in the fourth argument, as in the other app cases.
            case DEVICE_ACCESSIBILITY_OPTION:

            {
                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                // This case takes the package from getPackageName, unlike the other app cases. The
                // icon lookup further down uses this package name.
                packageName = event.getPackageName();
                // The uninstall action here comes with an empty actionDescription.
                action = "uninstall";
                break;
            }

            // Starts from the security-settings key and switches it on newer platforms.
            case UNKNOWN_SOURCE_INSTALLATION: {
                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "security_settings";

                // API 26 (Oreo) and later get a separate action key; from that release the
                // platform grants unknown-source installs per app instead of through one global
                // setting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    action = "unknown_source_install_oreo";
                }
                break;
            }

            case FAKE_SSL_CERTIFICATES: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "security_settings";
                break;
            }

            // DEV_MODE_ENABLED and USB_DEBUGGING_ENABLED share the same "dev_mod_settings" key and
            // pass no names.
            case DEV_MODE_ENABLED: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "dev_mod_settings";
                break;
            }

            case USB_DEBUGGING_ENABLED: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "dev_mod_settings";
                break;
            }

            // The uninstall action is set, but no package name is, so the intent carries a null
            // "package_name" and no icon.
            case THIRD_PARTY_STORES: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "uninstall";
                break;

            }

            // App pattern: the display name fills the fourth argument while the package name comes
            // from getExtraDataOne.
            case APP_REPACKAGED: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));


                // A non-null value here triggers the icon lookup after the switch.
                packageName = event.getExtraDataOne();
                actionDescription = "Uninstall";

                action = "uninstall";
                break;
            }

            case APP_BLACK_LIST: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                packageName = event.getExtraDataOne();
                actionDescription = "Uninstall";
                action = "uninstall";
                break;
            }

            // ARP_SPOOFING, NETWORK_SSL_STRIPPING, NETWORK_MITM and NETWORK_CONTENT_MANIPULATION
            // all follow the ROUGE_WIFI pattern and keep the default disconnect action.
            case ARP_SPOOFING: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            case NETWORK_SSL_STRIPPING: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            case NETWORK_MITM: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            case NETWORK_CONTENT_MANIPULATION: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            // EXCESSIVE_PERMISSION and LEAKY_APP repeat the APP_REPACKAGED pattern: name in the
            // fourth argument, package from getExtraDataOne, uninstall action with its
            // description.
            case EXCESSIVE_PERMISSION: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                packageName = event.getExtraDataOne();

                actionDescription = "Uninstall";
                action = "uninstall";
                break;
            }

            case LEAKY_APP: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                packageName = event.getExtraDataOne();

                actionDescription = "Uninstall";
                action = "uninstall";
                break;
            }

            // OUT_OF_DATE_OS, STAGE_FRIGHT and SE_LINUX_SECURITY pass no names and share the
            // "about_device" action.
            case OUT_OF_DATE_OS: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "about_device";

                break;
            }

            case STAGE_FRIGHT: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "about_device";
                break;
            }

            case SE_LINUX_SECURITY: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                action = "about_device";
                break;
            }

            // Same app pattern as APP_REPACKAGED, so an icon is attached when getExtraDataOne
            // returns a package.
            case MALWARE: {

                eventExists = true;

                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        event.getName(),
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                packageName = event.getExtraDataOne();

                actionDescription = "Uninstall";
                action = "uninstall";
                break;
            }

            // No name and no package are passed, so no icon is attached.
            case ROOT: {

                eventExists = true;

                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        null,
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                // ROOT reuses the "uninstall" key; only this description text tells it apart from
                // the app cases.
                actionDescription = "Un-Root your Device";
                action = "uninstall";
                break;
            }

            // Network pattern for the messages, but unlike the other Wi-Fi cases it also reads a
            // package name.
            case FAKE_CORPORATE_WIFI: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        android.os.Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                // When getExtraDataOne returns non-null here, an icon lookup runs for this Wi-Fi
                // case too.
                packageName = event.getExtraDataOne();
                break;
            }

            case PINEAPPLE_WIFI: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));
                break;
            }

            // Network pattern for the messages, but with its own action key.
            case PORT_SCANNING: {

                eventExists = true;
                title = ThreatMessage.GetThreatTitle(getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        BetterDevice.GetDeviceUUID(getApplicationContext()),
                        Build.VERSION.RELEASE);
                vulnerabilityMessage = ThreatMessage.GetThreatDetailMessage(
                        getApplicationContext(),
                        event.getEventType(),
                        event.getName(),
                        null,
                        android.os.Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(getApplicationContext()));

                action = "airplane_mode";
                break;
            }

            default: {
                // Unknown event types have no details screen
                eventExists = false;
                break;
            }
        }

        // Unknown types leave the screen unchanged; no intent is built.
        if (!eventExists) {
            return;
        }

        // The string keys below must match the keys ThreatDetailDescriptionActivity reads from
        // this intent.
        Intent intent = new Intent(getApplicationContext(), ThreatDetailDescriptionActivity.class);
        intent.putExtra("date", calString);
        intent.putExtra("title", title);
        intent.putExtra("vulnerability", vulnerabilityMessage);
        intent.putExtra("action", action);
        intent.putExtra("action_description", actionDescription);
        // packageName may be null; the extra is then present with a null value rather than absent.
        intent.putExtra("package_name", packageName);
        // The whole event is attached; this putExtra overload requires ActiveShieldEvent to be
        // Parcelable or Serializable.
        intent.putExtra("threat", event);

        if (packageName != null) {
            // The icon is requested at 100 by 100 pixels and travels as a Bitmap extra; at 4 bytes
            // per pixel that is 40,000 bytes inside the intent.
            Bitmap appIcon = (new AppIcon(getApplicationContext()).getIcon(packageName, 100, 100));
            intent.putExtra("icon", appIcon);
        }

        // Enum values are Serializable, so the risk goes as a Serializable extra; it is whatever
        // updateRiskUI last stored, or UNKNOWN.
        intent.putExtra("risk", mActiveShieldRisk);

        // Started from this activity rather than the application context, so the detail screen
        // opens in this task without needing a new-task flag.
        startActivity(intent);
    }
}
