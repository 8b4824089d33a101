/*
 * Opens each screen of an activated install and checks its visible text, or the intents it starts,
 * after seeding threat events straight into the event store. activated, which ScanTest also uses,
 * resets the device, providers and recorded services. It then starts the company server, registers
 * the install with it, empties the Realm events and saves the policy fetched from that server.
 * threat adds an event marked as convicted by the server. screen and text flatten a screen's texts
 * into one string, and assertShows checks each expected piece is in it.
 */
package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;
import android.webkit.WebView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.database.events.DBServerConviction;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.manage.AppThreatManager;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.system.SystemInfo;
import com.zennorex.active.shield.system.SystemInfoType;
import com.zennorex.active.shield.system.SystemInformationLoader;
import com.zennorex.active.shield.model.ThreatSummary;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.privacy.PrivacyPolicy;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ShieldNotification;

import com.tab.ui.IsolatedService;
import com.zennorex.active.shield.engine.RomanEmpireService;

import companyserver.CompanyServer;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/** Each screen of an activated install with a stored threat event shows that install's data. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An activated install (alice at the company-server stand-in) holding the server's policy and no events. */
    public static void activated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.device();
        AppStart.installProviders();
        // Services recorded by an earlier test are cleared before this test's services are bound.
        AppStart.SERVICES.clear();
        AppStart.bindServices(RomanEmpireService.class, IsolatedService.class);
        // url() is read only after start, so the install stores whatever address the server ended
        // up on.
        CompanyServer.start(0);
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
        // Every DBEvent row is deleted in one transaction so each test starts with no events;
        // close releases this Realm instance.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(DBEvent.class);
        realm.commitTransaction();
        realm.close();
        // The policy is fetched with this device's UUID and saved, so every screen reads the
        // policy the server sent.
        Shield.getInstance().savePolicy(Shield.getInstance().fetchPolicyFromServer(
                CompanyInfo.getCompanyServerAddress(app), BetterDevice.GetDeviceUUID(app)));
    }

    /** A threat event the server convicted, stored the way the conviction check leaves it. */
    public static String threat(EventType type, String packageName) {
        // Device threats pass null as the package name; app threats pass the package.
        DBEvent event = new DBEvent(type);
        event.setTimestamp(System.currentTimeMillis());
        event.setPackageName(packageName);
        DBServerConviction conviction = new DBServerConviction();
        // The conviction records both a successful server reply and a conviction, which marks the
        // event as convicted by the server.
        conviction.realmSet$serverRespondedSuccessfully(true);
        conviction.realmSet$convictedByScorpion(true);
        // The returned id is what later calls take, such as GetSuppressStatus and RemoveEvent.
        return ActiveShieldEventRoutines.AddEvent(event, conviction);
    }

    @Before
    public void setUp() throws Exception {
        activated();
    }

    @After
    public void tearDown() {
        CompanyServer.stop();
    }

    private String screen(Class<? extends Activity> type, Intent intent) throws Exception {
        // setClass only fills in the component, so extras already on the intent, like those from
        // threats, reach the screen.
        return text(AppStart.show(intent.setClass(app, type)));
    }

    private static String text(Activity activity) {
        StringBuilder text = new StringBuilder();
        AppStart.texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void assertShows(String screen, String... parts) {
        for (String part : parts) assertTrue(part + " not in" + screen, screen.contains(part));
    }

    private static Intent threats(EventType type) {
        // For ROOT, "events" carries new int[]{EventType.ROOT.ordinal()}, the same extra that
        // notification intents carry.
        return new Intent().putExtra("events", new int[]{type.ordinal()}).putExtra("show_apps", false);
    }

    /** The dashboard's own scan finds the stored root threat gone and shows the device's cards at low risk. */
    @Test
    public void homeDashboardRescansAndShowsCards() throws Exception {
        threat(EventType.ROOT, null);
        // The dashboard rescans on open, and the device has no root, so the stored ROOT event is
        // gone afterwards, as the next check confirms.
        assertShows(screen(HomeActivity.class, new Intent()), "High Trust", "Your device is at low risk",
                "No network threats", "System Info");
        assertTrue(ActiveShieldEventRoutines.GetAllEvents(false).isEmpty());
    }

    @Test
    public void legacyLandingShowsCategories() throws Exception {
        // ADB is switched on so that the device state agrees with the stored USB debugging event.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        threat(EventType.USB_DEBUGGING_ENABLED, null);
        assertShows(screen(MainActivity.class, new Intent()), "Device Integrity", "Learn More");
    }

    /** The threat list shows the policy's title and message for the stored event. */
    @Test
    public void threatListShowsPolicyTitle() throws Exception {
        threat(EventType.ROOT, null);
        assertShows(screen(ThreatDetailsActivity.class, threats(EventType.ROOT)), "Rooted device");
    }

    /** Accepting the risk suppresses the event and reports the override to the server. */
    @Test
    public void acceptRiskSuppressesAndReports() throws Exception {
        String id = threat(EventType.ROOT, null);
        Activity list = AppStart.show(threats(EventType.ROOT).setClass(app, ThreatDetailsActivity.class));
        AppStart.click(list, "threat_suppress_button");
        assertTrue(ActiveShieldEventRoutines.GetSuppressStatus(id));
        // The recorded violations are the failure message, so a missing override shows what the
        // server did receive.
        assertTrue(CompanyServer.violations().toString(), CompanyServer.violations().toString().contains("\"override\":1"));
    }

    @Test
    public void historyListsResolvedThreat() throws Exception {
        String id = threat(EventType.ROOT, null);
        // Removing the event with the current date moves it out of the active list, so the history
        // screen lists it.
        ActiveShieldEventRoutines.RemoveEvent(app, id, new java.util.Date());
        assertShows(screen(HistoryActivity.class, new Intent()), "Root");
    }

    private Intent started(Class<? extends Activity> type) {
        // Intents are taken off the queue until the first one for the wanted class, and the ones
        // skipped before it are dropped; if none matches, an AssertionError names the class.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** An installed app the scan reports repackaged (and the server convicts) is listed as malicious; tapping it opens the app threats. */
    @Test
    public void appSecurityListsRepackagedApp() throws Exception {
        AppStart.install("com.example.notes", "Notes");
        AppThreat repackaged = new AppThreat(DeviceApps.GetInfo(app.getPackageManager(), "com.example.notes"));
        repackaged.setThreatType(ThreatType.APP_REPACKAGED);
        // The threat goes through the same manager the scan uses, so the server check and storage
        // happen as they would after a real scan.
        new AppThreatManager(app, new ActiveShieldLocationHelper(app)).processThreats(Arrays.asList(repackaged));
        AppStart.settle();
        Activity list = AppStart.show(new Intent(app, AppSecurityActivity.class));
        assertShows(text(list), "1 risky app", "Notes | Malicious");
        // Clicks the first container, which is the only app row here.
        AppStart.click(list, "application_security_container");
        assertEquals(EventType.APP_REPACKAGED.ordinal(), started(ThreatDetailsActivity.class).getIntArrayExtra("events")[0]);
    }

    /** The landing screen's button opens each installed app's granted permission groups. */
    @Test
    public void permissionSummaryShowsGrantedGroups() throws Exception {
        AppStart.install("com.example.notes", "Notes", Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        AppStart.click(AppStart.show(new Intent(app, MainActivity.class)), "app_permissions");
        // Each of the two permissions maps to its group, and both groups are listed on one row.
        assertShows(text(AppStart.show(started(AppsPermissionActivity.class))), "Notes | 2.1 | Permissions = Location, Camera");
    }


    /** Memory and disk show the used share (the device's 4 GiB with 1.5 GiB free; 1000 blocks, 250 free) */
    @Test
    public void systemInformationShowsRooted() throws Exception {
        threat(EventType.ROOT, null);
        // 1000 blocks with 250 free leave 750 used, which is 75 %; memory of 4 GiB with 1.5 GiB
        // free is 62.5 % used and shows as 62.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        assertShows(screen(SystemInformationActivity.class, new Intent()), "Rooted | Yes", "Memory Usage | 62 %",
                "Disk Usage | 75 %");

        // a disk 15 % used is the low end of the middle band
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 85, 85);
        // loadInBackground runs directly on the test thread here; only the DISK entry is checked.
        for (SystemInfo info : new SystemInformationLoader(app).loadInBackground()) {
            if (info.getSystemInfoType() == SystemInfoType.DISK) {
                assertEquals(SystemInfo.SystemInfoHealth.NORMAL, info.getSystemInfoHealth());
            }
        }
    }

    @Test
    public void nearbyWiFiShowsCurrentNetwork() throws Exception {
        // WifiInfo is built by reflection, given an SSID through its shadow and set as the
        // manager's connection info.
        WifiInfo info = WifiInfo.class.getDeclaredConstructor().newInstance();
        shadowOf(info).setSSID("CorpNet");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertShows(screen(NearByNetworkActivity.class, new Intent()), "CorpNet");
    }

    /** Server root (cut at /api), policy, activated user and device. */
    @Test
    public void settingsShowInstall() throws Exception {
        Activity settings = AppStart.show(new Intent(app, SettingsActivity.class));
        // The server URL is checked between the "| " separators, next to the policy name, the
        // account and the device UUID that activated set up.
        assertShows(text(settings), "| " + CompanyServer.url() + " |", "Example Corp default policy",
                "alice@corp.example", BetterDevice.GetDeviceUUID(app));
    }

    @Test
    public void privacyPolicyFetchedAndShown() throws Exception {
        PrivacyPolicy policy = new PrivacyPolicy(app, CompanyInfo.getCompanyServerAddress(app));
        // The policy is fetched from the server before the screen opens, so the screen has text to
        // load.
        policy.fetch();
        Activity activity = AppStart.show(new Intent(app, PrivacyPolicyActivity.class));
        WebView view = (WebView) AppStart.find(activity, "privacy_policy_view");
        // The screen passes the fetched text to loadDataWithBaseURL, and the shadow keeps the last
        // call's data.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Example Corp collects"));
        // Showing the screen marks the policy as shown.
        assertTrue(policy.isPrivacyPolicyShown());
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        assertShows(screen(AboutActivity.class, new Intent()), "Version " + BuildConfig.VERSION_NAME);
    }

    /** Each stored threat is posted under its type's fixed id, opening the threat list of its own type, once. */
    @Test
    public void threatNotificationPosted() throws Exception {
        // Two threats of different types, which are expected to post two notifications under
        // different ids.
        threat(EventType.ROOT, null);
        threat(EventType.UNSECURE_WIFI, null);
        ShieldNotification.ShowAllThreatNotification(app);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The shadowed content intent keeps the intent it was built from, so its target and extras
        // can be read.
        Intent root = shadowOf(shadowOf(notifications).getNotification(ShieldNotification.DEVICE_INTEGRITY_ID).contentIntent).getSavedIntent();
        assertEquals(ThreatDetailsActivity.class.getName(), root.getComponent().getClassName());
        assertEquals(EventType.ROOT.ordinal(), root.getIntArrayExtra("events")[0]);
        Intent wifi = shadowOf(shadowOf(notifications).getNotification(ShieldNotification.UNSECURE_NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(EventType.UNSECURE_WIFI.ordinal(), wifi.getIntArrayExtra("events")[0]);
        // Posting clears the events waiting for notification, so a second call would post nothing
        // for them.
        assertTrue(ActiveShieldEventRoutines.GetAllEventsForNotification().isEmpty());
    }


    /** Google Play services' part: the fused client's last location is the newest fix the device's location providers hold. */
    @Implements(FusedLocationProviderClient.class)
    public static class FusedLocation {
        @Implementation
        protected Task<Location> getLastLocation() {
            // Only enabled providers are read, because getProviders is called with true.
            LocationManager providers = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            Location last = null;
            for (String provider : providers.getProviders(true)) {
                Location fix = providers.getLastKnownLocation(provider);
                // A strictly newer time replaces the current pick, so on equal times the earlier
                // provider in the list is kept; with no locations at all, the result is null.
                if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
            }
            // The task is already complete, so callers get the location without waiting.
            return Tasks.forResult(last);
        }
    }

    /** Start-up keeps the fused last location, the device's GPS fix, as the install's last known location. */
    @Test
    @Config(shadows = FusedLocation.class)
    public void startUpKeepsLastLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS location becomes that provider's last known one, which FusedLocation
        // then returns.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Start-up tasks run directly; settle lets their queued work store the location.
        new StartUpTasks(app).run();
        AppStart.settle();
        assertEquals(Pair.create(48.85, 2.35), CompanyInfo.GetLastKnownLocation(app));
    }

    /** A high-severity threat makes the threat level High, medium or low only Medium, silent ones none. */
    @Test
    public void threatLevelFollowsSeverity() throws Exception {
        // Events build up across these steps, so each check sees every threat stored so far,
        // starting from none.
        assertEquals("Low", summary().getThreatLevel());
        threat(EventType.CAPTIVE_PORTAL, null);
        assertEquals("Low", summary().getThreatLevel());
        threat(EventType.DEV_MODE_ENABLED, null);
        assertEquals("Medium", summary().getThreatLevel());
        threat(EventType.ROOT, null);
        assertEquals("High", summary().getThreatLevel());
    }

    private ThreatSummary summary() throws Exception {
        // A new summary is made for each call, so it reflects the events stored at that moment.
        ThreatSummary summary = new ThreatSummary(app);
        summary.summarize();
        return summary;
    }
}
