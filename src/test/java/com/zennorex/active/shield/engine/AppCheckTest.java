/*
 * Runs app checks against company servers started on data rewritten for each test. setUp reads the
 * JSON from CompanyServer.DATA_FILE and sets com.bad.game as blacklisted with a block action. It
 * makes the server uphold blacklist convictions, turns on uploads for analysis and adds one
 * malware definition row. It writes the result to a temporary file named by the companyserver.data
 * property before the servers start. install writes a one-entry APK and points a registered
 * package at it, while blacklistedApk builds a real signed APK with external tools. The tests
 * drive the scan service, the installer screen, the threat manager and the download watch, polling
 * with bounded settle loops.
 */
package com.zennorex.active.shield.engine;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.AppSecurityActivity;
import com.zennorex.active.shield.engine.db.model.MalwareCache;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.app.AppCacheCheck;
import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.ScreensTest;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.manage.AppThreatManager;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.scan.ScanService;

import companyserver.CompanyServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.realm.Realm;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * App checks of an activated install whose policy blacklists com.bad.game, blocks its installation
 * and has side-loaded apps uploaded for analysis.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The hash carried by the definition row added in setUp; the scan is expected to store it in
     * MalwareCache exactly once.
     */
    private static final String TORCH_SHA256 = "1f1e2d3c4b5a69788796a5b4c3d2e1f00f1e2d3c4b5a69788796a5b4c3d2e1f0";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Every edit goes into this parsed tree in place, so writing data back out carries all of
        // them.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.DATA_FILE)), UTF_8))
                .getAsJsonObject();
        JsonObject blacklist = data.getAsJsonObject("policy").getAsJsonObject("threat").getAsJsonObject("detection")
                .getAsJsonObject("app").getAsJsonObject("app_blacklist");
        // The blacklist entry names com.bad.game and sets its action to block, used by the
        // blocked-install test.
        blacklist.addProperty("blacklisted_bundleids", "com.bad.game");
        blacklist.addProperty("action", "block");
        JsonObject convicted = new JsonObject();
        convicted.addProperty("convictedByScorpion", true);
        // The convictions object is keyed by threat name; this entry makes the server convict
        // blacklisted apps.
        data.getAsJsonObject("convictions").add("WR2BlacklistedApp", convicted); // the server upholds the blacklist
        data.getAsJsonObject("policy").getAsJsonObject("configuration").addProperty("upload_apps_for_analysis", 1);
        // a definition whose trailing fields (convicted by, description, family) are empty
        data.getAsJsonObject("malware_definitions").getAsJsonArray("rows").add("com.bad.torch|1|" + TORCH_SHA256 + "|None|None|12|60|1|||");
        File file = dir.newFile("companies.json");
        Files.write(file.toPath(), data.toString().getBytes(UTF_8));
        // The property is set before the process is reset and the servers start, and cleared in
        // tearDown.
        System.setProperty("companyserver.data", file.getPath());
        AppStart.freshProcess();
        CompanyServer.start(0);
        // Both the plain listener and the TLS listener on port 443 are started.
        CompanyServer.startTls(443);
        ScreensTest.activated();
    }

    @After
    public void tearDown() {
        CompanyServer.stop();
        System.clearProperty("companyserver.data");
    }

    /** A side-loaded app whose APK's classes.dex holds the text; the same bytes every time, so fuz1.bin can name its SHA-256. */
    private void install(String packageName, String label, String dex) throws Exception {
        // The APK holds one classes.dex entry with the given text, written to the temporary folder
        // under the package name.
        File apk = new File(dir.getRoot(), packageName + ".apk");
        byte[] bytes = dex.getBytes(UTF_8);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        ZipEntry entry = new ZipEntry("classes.dex");
        // A STORED entry needs its size and CRC set before putNextEntry, since ZipOutputStream
        // writes them into the header instead of computing them.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        entry.setCrc(crc.getValue());
        // A fixed entry time keeps the APK's bytes, and so its SHA-256, identical on every run.
        entry.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(entry);
            zip.write(bytes);
        }
        AppStart.install(packageName, label);
        // Pointing sourceDir at the written file makes the package manager report that APK as the
        // app's code, so the scan hashes and reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void scanTurnsBadAppsIntoThreats() throws Exception {
        // Four apps: one named by the cache asset, one matched by a rule, one on the blacklist and
        // one clean.
        install("com.example.dropper", "Dropper", "dex\n035 dropper"); // named by the malware cache asset fuz1.bin
        install("com.example.rooter", "Rooter", "dex\n035 magiskhide"); // matched by the YARA rule yara/mk.ya
        install("com.bad.game", "Bad Game", "dex\n035 game");
        install("com.example.notes", "Notes", "dex\n035 notes");
        // Starts the scan service before polling for the resulting events.
        ScanService.Start(app, true);
        Map<String, String> threats = new TreeMap<>();
        // Up to 15 settle rounds, stopping once three packages have events; the TreeMap keyed by
        // package sorts the result, so its toString is stable.
        for (int i = 0; i < 15 && threats.size() < 3; i++) {
            AppStart.settle();
            for (ActiveShieldEvent event : ActiveShieldEventRoutines.GetAllEvents(false)) {
                // Only events carrying a package in extraDataOne are counted, and a repeated
                // package overwrites its entry instead of adding one.
                if (event.getExtraDataOne() != null) threats.put(event.getExtraDataOne(), event.getEventType().name());
            }
        }
        // Exactly the three bad apps become threats, with the clean app absent.
        assertEquals("{com.bad.game=APP_BLACK_LIST, com.example.dropper=MALWARE, com.example.rooter=MALWARE}",
                threats.toString());
        // The definition row from setUp is counted in the engine's own Realm, not the default one.
        assertEquals(1, Realm.getInstance(EngineModule.GetConfiguration()).where(MalwareCache.class)
                .equalTo("sha256", TORCH_SHA256).findAll().size());

        StringBuilder text = new StringBuilder();
        AppStart.texts(AppStart.show(new Intent(app, AppSecurityActivity.class)).getWindow().getDecorView(), text);
        String screen = text.toString();
        // The app-security screen's collected text must count three risky apps and list each bad
        // app's label with its category.
        assertTrue(screen, screen.contains("| 3 risky apps |") && screen.contains("| Bad Game | Blacklisted |")
                && screen.contains("| Rooter | Malicious") && screen.contains("| Dropper | Malicious"));
        assertFalse(screen, screen.contains("Notes"));
    }

    @Test
    public void sideLoadedAppIsUploadedForAnalysis() throws Exception {
        install("com.example.notes", "Notes", "dex\n035 notes");
        ScanService.Start(app, true);
        // Polls up to 30 settle rounds until the server holds an uploaded object.
        for (int i = 0; i < 30 && CompanyServer.s3Objects().isEmpty(); i++) AppStart.settle();
        String sha256 = DeviceApps.getAPKSHA256(app.getPackageManager(), "com.example.notes");
        Map.Entry<String, byte[]> stored = CompanyServer.s3Objects().entrySet().iterator().next();
        // The object key ends with the APK's SHA-256 and .apk, and the stored bytes equal the file
        // written by install.
        assertTrue(stored.getKey(), stored.getKey().endsWith("/" + sha256 + ".apk"));
        assertArrayEquals(Files.readAllBytes(new File(dir.getRoot(), "com.example.notes.apk").toPath()), stored.getValue());
    }

    /** An APK of com.bad.game as aapt builds it, signed (with the JDK's jarsigner) as every APK is. */
    private File blacklistedApk(File apk) throws Exception {
        File manifest = dir.newFile("AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.bad.game\"/>").getBytes(UTF_8));
        // The keystore goes in the temporary folder, and the signing tools come from the running
        // JDK's bin directory.
        String keys = new File(dir.getRoot(), "keys.p12").getPath(), jdk = System.getProperty("java.home") + "/bin/";
        // aapt packages the manifest-only APK against the framework resources, keytool makes an
        // RSA key pair, and jarsigner signs the APK with it.
        for (String[] command : new String[][]{
                {"/usr/bin/aapt", "package", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()},
                {jdk + "keytool", "-genkeypair", "-keystore", keys, "-storepass", "android", "-alias", "game", "-keyalg", "RSA", "-dname", "CN=Game"},
                {jdk + "jarsigner", "-keystore", keys, "-storepass", "android", apk.getPath(), "game"}}) {
            // Each tool's output is shown in the test log, and any nonzero exit fails the test.
            assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        }
        return apk;
    }

    /**
     * Each notification title is followed by a bar, so a check such as contains("App Blocked|")
     * needs a title ending in that text.
     */
    private String notificationTitles() {
        StringBuilder titles = new StringBuilder();
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.append(shown.extras.getString(Notification.EXTRA_TITLE)).append('|');
        }
        return titles.toString();
    }

    @Test
    public void openingBlacklistedApkBlocksItsInstallation() throws Exception {
        File apk = blacklistedApk(new File(dir.getRoot(), "game.apk"));
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Resolves the activity that handles viewing an APK, then makes the intent explicit to
        // that class.
        String installer = app.getPackageManager().resolveActivity(open, 0).activityInfo.name;
        Activity activity = AppStart.show(open.setClassName(app, installer));

        // Opening the blacklisted APK must finish the screen, show the blocked-install toast and
        // post an App Blocked notification.
        assertTrue(activity.isFinishing());
        assertEquals("Failed to install, App blocked", ShadowToast.getTextOfLatestToast());
        assertTrue(notificationTitles(), notificationTitles().contains("App Blocked|"));
    }

    /** A side-loaded app asking for all five watched SMS, camera and microphone permissions is a leaky app */
    @Test
    public void appAskingForTheWatchedPermissionsIsLeaky() throws Exception {
        install("com.example.spy", "Spy", "dex\n035 spy");
        // Replaces the app's requested permissions with exactly the five watched ones.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.spy").requestedPermissions = new String[]{
                "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // The local exploit check must return one threat, of type LEAKY_APP.
        List<AppThreat> threats = new AppCacheCheck(app, 0.3f).localCheckExploits();
        assertEquals(1, threats.size());
        assertEquals(ThreatType.LEAKY_APP, threats.get(0).getThreatType());
    }

    /** A blacklisted app found by a scan is stored and reported once, whatever threat types come after its own */
    @Test
    public void blacklistedAppIsReportedOnce() throws Exception {
        install("com.bad.game", "Bad Game", "dex\n035 game");
        List<AppThreat> threats = new AppCacheCheck(app, 0.3f).localBlacklistCheck(new String[]{"com.bad.game"});
        // Clears earlier service starts so the count below sees only those caused by
        // processThreats.
        shadowOf(app).clearStartedServices();
        new AppThreatManager(app, new ActiveShieldLocationHelper(app)).processThreats(threats);
        int reports = 0;
        // Counts every ViolationService start in the queue, draining it.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (ViolationService.class.getName().equals(started.getComponent().getClassName())) reports++;
        }
        // One stored blacklist event and one violation report are expected.
        assertEquals(1, ActiveShieldEventRoutines.GetEventsByType(EventType.APP_BLACK_LIST, false, false).size());
        assertEquals(1, reports);
    }

    /** The watch the home screen's start-up begins on the public Download folder */
    @Test
    public void blacklistedApkDownloadedIsReported() throws Exception {
        // Showing Home starts the watch on the public Download folder.
        AppStart.show(new Intent(app, HomeActivity.class));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Moving the file into Downloads makes it appear the way a finished download does.
        Files.move(blacklistedApk(new File(dir.getRoot(), "game.apk")).toPath(), new File(downloads, "game.apk").toPath()); // as a download ends
        // Polls up to 30 rounds for the Blacklisted App notification.
        for (int i = 0; i < 30 && !notificationTitles().contains("Blacklisted App|"); i++) AppStart.settle();
        assertTrue(notificationTitles(), notificationTitles().contains("Blacklisted App|"));
        // Then polls separately for the server to receive the violation text.
        for (int i = 0; i < 30 && !CompanyServer.violations().toString().contains("Blacklisted app found at"); i++) AppStart.settle();
        assertTrue(CompanyServer.violations().toString(), CompanyServer.violations().toString().contains("Blacklisted app found at"));
    }
}
