/*
 * Exercises the application's start-up under Robolectric against a company server that setUp
 * starts and tearDown stops for every test, so each test inspects only the requests its own steps
 * caused. activate stores a server address and user through CompanyInfo. The update test shows
 * nothing reaches the server before that call. requested searches the server's recorded requests.
 * The tests drive the app through its Application object, life-cycle callbacks, the start-up task
 * runner, system broadcasts and the activation screen's menu. They call AppStart.settle before
 * reading the server's records or started intents.
 */
package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.setup.ActivateActivity;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.ASLogs;
import com.zennorex.active.shield.utils.BetterDevice;

import companyserver.CompanyServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calveria.log.KLogger;

/** The application's start, its life cycle, start-up tasks, boot/update receivers, support logs. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.device();
        AppStart.freshProcess();
        AppStart.installProviders();
        // Tests reach the server only through CompanyServer.url(), so no port number is written
        // into any assertion.
        CompanyServer.start(0);
    }

    @After
    public void tearDown() {
        CompanyServer.stop();
    }

    /**
     * Stores the company server address with a user, the activated state that the boot, update and
     * start-up tests need before they expect any server traffic.
     */
    private void activate() {
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
    }

    /**
     * Matches on a path suffix so the check holds whatever host, port or prefix the request URL
     * carries; an empty record, or no request with that method, gives false.
     */
    private boolean requested(String method, String pathEnd) {
        for (CompanyServer.Received r : CompanyServer.requests()) {
            if (r.method.equals(method) && r.path.endsWith(pathEnd)) return true;
        }
        return false;
    }

    /** The real Application configured the default realm, loaded the Shield policy and made the device id. */
    @Test
    public void applicationStartConfiguresDatabasePolicyAndDevice() {
        // The runner creates the app's own Application class, so the assertions below see the work
        // its start-up did rather than a plain Application.
        assertTrue(app instanceof ActiveShieldApplication);
        // A non-null string under device_uuid in the better_device preferences shows start-up has
        // already created the device id before any test step runs.
        assertNotNull(app.getSharedPreferences("better_device", 0).getString("device_uuid", null));
        assertNotNull(Shield.getInstance().getPolicy());
        // The second element of the threat-scan parameter pair is expected to be 3600.
        assertEquals(3600L, (long) CompanyInfo.GetThreatScanParameters(app).second);
        assertNotNull(io.realm.Realm.getDefaultInstance());
        // setUp stores no company address, so the install must still report itself as not
        // activated.
        assertFalse(ActiveShieldApplication.isASActivated(app));
    }

    /** The process coming to the foreground and going back puts the app in and out of focus, broadcasting each. */
    @Test
    public void foregroundAndBackgroundAreBroadcast() throws Exception {
        // the life-cycle singleton of this test's application, as in a new process
        java.lang.reflect.Field single = ApplicationLifeCycle.class.getDeclaredField("mApplicationLifeCycle");
        // Clearing the private static singleton by reflection makes the getInstance call below
        // build a new instance bound to this test's application instead of reusing one left by an
        // earlier test.
        single.setAccessible(true);
        single.set(null, null);
        ApplicationLifeCycle.getInstance(app);
        ((ActiveShieldApplication) app).onAppForegrounded();
        // getLoseInstance returns the instance just built, so the focus flag read here is the one
        // the foreground callback changed.
        assertTrue(ApplicationLifeCycle.getLoseInstance().isASInFocus());
        ((ActiveShieldApplication) app).onAppBackgrounded();
        assertFalse(ApplicationLifeCycle.getLoseInstance().isASInFocus());
        // Exactly two broadcasts are expected, one per transition, in the order foreground then
        // background; a duplicate broadcast would fail the size check.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(ApplicationLifeCycle.ACTION_APP_FOREGROUND, sent.get(0).getAction());
        // The default passed to getBooleanExtra is the opposite of the expected value in both
        // checks, so a broadcast missing the extra fails rather than passing by default.
        assertTrue(sent.get(0).getBooleanExtra(ApplicationLifeCycle.EXTRA_FOREGROUND, false));
        assertFalse(sent.get(1).getBooleanExtra(ApplicationLifeCycle.EXTRA_FOREGROUND, true));
    }

    /** The start-up tasks send a heartbeat, fetch the policy and register the device. */
    @Test
    public void startUpTasksReachTheServer() throws Exception {
        activate();
        // run is called directly on the test thread; settle then lets work started by the tasks
        // finish before the server's heartbeat, policy and registration records are read.
        new StartUpTasks(app).run();
        AppStart.settle();
        assertFalse(CompanyServer.heartbeats().isEmpty());
        assertTrue(requested("GET", "/workspace/agent_policy"));
        // The registration must be recorded under this device's own UUID, the same id the support
        // zip later uses as its password.
        assertTrue(CompanyServer.registrations().containsKey(BetterDevice.GetDeviceUUID(app)));
    }

    /** After a reboot an activated install re-registers and runs its start-up tasks. */
    @Test
    public void bootReInitialisesActivatedInstall() throws Exception {
        activate();
        // setPackage makes the boot broadcast explicit to this app, so it reaches the app's own
        // receivers without a system-wide delivery.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppStart.settle();
        assertTrue(CompanyServer.registrations().containsKey(BetterDevice.GetDeviceUUID(app)));
        assertFalse(CompanyServer.heartbeats().isEmpty());
    }

    /** An app update re-registers an activated install; before activation it does nothing. */
    @Test
    public void appUpdateReRegistersOnlyWhenActivated() throws Exception {
        // The same intent is sent twice, before and after activation, so only the activated state
        // differs between the two deliveries.
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        app.sendBroadcast(replaced);
        AppStart.settle();
        // Before activation not a single request may arrive, not even a heartbeat, which is
        // stricter than checking for no registration.
        assertTrue(CompanyServer.requests().isEmpty());
        activate();
        app.sendBroadcast(replaced);
        AppStart.settle();
        assertTrue(CompanyServer.registrations().containsKey(BetterDevice.GetDeviceUUID(app)));
    }

    /** The support zip opens only with the device id, and the activation menu hands it to an e-mail app. */
    @Test
    public void supportLogsAreEncryptedAndSent() throws Exception {
        // Writes one known line into a file in the logger's directory so the encrypted zip has
        // content whose text can be checked after extraction.
        File logs = KLogger.GetLogFileDirectory(app);
        logs.mkdirs();
        Files.write(new File(logs, "_app.log").toPath(), "support line".getBytes());
        ASLogs asLogs = new ASLogs(app);
        asLogs.createEncryptedZip();
        ZipFile zip = new ZipFile(asLogs.getSupportZipLogFile());
        assertTrue(zip.isEncrypted());
        File wrong = new File(app.getCacheDir(), "wrong");
        // Extraction with a wrong password must throw ZipException; if it returns, the
        // AssertionError fails the test because the archive opened.
        try {
            zip.setPassword("not-the-device");
            zip.extractAll(wrong.getPath());
            throw new AssertionError("opened without the device id");
        } catch (ZipException expected) {
            // wrong password
        }
        File out = new File(app.getCacheDir(), "out");
        // A new ZipFile is opened for the second attempt so the password set for the failed
        // attempt is not reused.
        zip = new ZipFile(asLogs.getSupportZipLogFile());
        zip.setPassword(BetterDevice.GetDeviceUUID(app));
        zip.extractAll(out.getPath());
        // Entries keep the log directory's name as their folder, so the file extracts to out, then
        // that directory name, then _app.log.
        assertTrue(new String(Files.readAllBytes(new File(out, logs.getName() + "/_app.log").toPath())).contains("support line"));

        // setup runs the activity through create, start and resume, so its options menu exists
        // when clickMenuItem is called.
        Activity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action1_support_logs);
        AppStart.settle();
        Intent send = null;
        // Drains every started activity and keeps the last ACTION_SEND intent, skipping any other
        // starts in the queue; send stays null if none was an e-mail hand-off.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_SEND.equals(next.getAction())) send = next;
        }
        assertNotNull(send);
        // The hand-off must carry the zip's MIME type and a content Uri in EXTRA_STREAM for the
        // receiving app to attach.
        assertEquals("application/zip", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
