package com.zennorex.active.shield.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.BuildConfig;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.database.events.DBServerConviction;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.external.ProtectedApps;
import com.zennorex.active.shield.install.RequestData;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.ActiveShieldPolicyService;
import com.zennorex.active.shield.scan.AppService;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.KeyFileUtils;

import companyserver.CompanyServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Signature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reporting jobs of an activated install to the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.SERVICES.clear(); // services of an earlier test belong to its application
        AppStart.device();
        AppStart.installProviders();
        // The server is started first, and its url() is then stored as the install's company
        // server address, the one the last test reads back for its reporter.
        CompanyServer.start(0);
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
    }

    @After
    public void tearDown() {
        // Stopped after every test, pass or fail, since setUp starts a new one for the next test.
        CompanyServer.stop();
    }

    /** The server's policy (id, threat types, conviction address), as the app takes it. */
    private void takePolicy() throws Exception {
        ActiveShieldPolicyService.UpdateActiveShieldPolicy(app);
        AppStart.settle();
    }

    /**
     * Returns the first body recorded for path that contains text, parsed as a JSON object;
     * matching on an event id or a package name picks one report out of several sent to the same
     * path. When none matches it throws an AssertionError listing every recorded request, so the
     * failure shows what was sent instead.
     */
    private static JsonObject bodyWith(String path, String text) {
        for (String body : CompanyServer.bodies(path)) {
            if (body.contains(text)) return JsonParser.parseString(body).getAsJsonObject();
        }
        throw new AssertionError("no " + path + " with " + text + " in " + CompanyServer.requests());
    }

    // The heartbeat reaches the server, signed with the device key of its CSR
    @Test
    public void heartbeatIsSignedWithTheDeviceKey() throws Exception {
        HeartbeatService.Send(app);
        AppStart.settle();

        // The loop keeps the last heartbeat recorded, as each match overwrites beat; with none,
        // beat stays null and the parse below fails with a NullPointerException.
        CompanyServer.Received beat = null;
        for (CompanyServer.Received r : CompanyServer.requests()) {
            if (r.path.equals("/api/v2/workspace/heartbeat")) beat = r;
        }
        JsonObject body = JsonParser.parseString(beat.text()).getAsJsonObject();
        assertEquals("activeshield", body.get("type").getAsString());
        assertEquals("android", body.get("device_type").getAsString());
        assertEquals(app.getPackageName(), beat.header("X-Caller-PN"));
        // The signature covers the raw body bytes and is checked with the RSA public key saved as
        // device_public.key in the app's files; the header is Base64 without line wraps, so it is
        // decoded with NO_WRAP.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(KeyFileUtils.LoadPublicKey(new File(app.getFilesDir(), "device_public.key"), "RSA"));
        signature.update(beat.body);
        assertTrue(signature.verify(Base64.decode(beat.header("X-Signature"), Base64.NO_WRAP)));
    }

    // A stored, server-convicted, unreported event is reported with the policy's type for it and then marked reported
    @Test
    public void storedEventIsReportedOnce() throws Exception {
        takePolicy();
        // The conviction is marked as answered by the server and convicted, so the event is stored
        // already convicted and SendViolation can report it.
        DBServerConviction convicted = new DBServerConviction();
        convicted.realmSet$serverRespondedSuccessfully(true);
        convicted.realmSet$convictedByScorpion(true);
        String id = ActiveShieldEventRoutines.AddEvent(new DBEvent(EventType.USB_DEBUGGING_ENABLED), convicted);
        ViolationService.SendViolation(app);
        AppStart.settle();

        JsonObject report = bodyWith("/violation/report", id);
        assertEquals("WR2UsbDebug", report.get("violation_type").getAsString());
        assertTrue(ActiveShieldEventRoutines.GetEventWithId(id).isReported());
        // A second run must not send the event again: counting bodies that hold its id gives 1,
        // because the event was marked reported after the first run.
        ViolationService.SendViolation(app);
        AppStart.settle();
        int sent = 0;
        for (String body : CompanyServer.violations()) {
            if (body.contains(id)) sent++;
        }
        assertEquals(1, sent);
    }

    // A new event is sent to the policy's conviction address and the server's verdict is stored
    @Test
    public void newEventGetsTheServersConviction() throws Exception {
        takePolicy();
        // Unlike the call above, this AddEvent is given the context and no conviction, and the
        // conviction request it leads to is found below as a bulk_add body holding the event id.
        String id = ActiveShieldEventRoutines.AddEvent(app, new DBEvent(EventType.MALWARE));
        AppStart.settle();

        JsonObject request = bodyWith("/violations/bulk_add/", id);
        assertEquals("WR2MaliciousAppDetectedEvent",
                request.getAsJsonArray("violations").get(0).getAsJsonObject().get("violation_type").getAsString());
        assertTrue(ActiveShieldEventRoutines.GetEventWithId(id).isServerConvictionRespondedSuccessfully());
        assertTrue(ActiveShieldEventRoutines.GetEventWithId(id).isConvictedByScorpion());
    }

    // The app inventory, the agent itself included, is posted to the company server
    @Test
    public void appInventoryIsUploaded() throws Exception {
        AppStart.signed(app.getPackageName());
        AppService.SendAppListToServer(app);
        AppStart.settle();

        // get(0) takes the first app list posted and throws when there is none; each assert passes
        // the body as its message, so a failure prints it.
        String apps = CompanyServer.bodies("/company/application").get(0);
        assertTrue(apps, apps.contains("\"bundle_id\":\"" + app.getPackageName() + "\""));
        assertTrue(apps, apps.contains("\"version\":\"" + BuildConfig.VERSION_NAME + "\""));
        assertTrue(apps, apps.contains("\"status\":\"installed\""));
    }

    // Nothing in the app starts these two, so they run from their own start: an app's
    // insecure-environment report and the install-data request reach the server
    @Test
    public void protectedAppReportAndInstallDataRequest() throws Exception {
        // The reporter is pointed at the stored company server address; with false and ROOT its
        // report carries the status error and this device's udid.
        String udid = BetterDevice.GetDeviceUUID(app);
        ProtectedApps reporter = new ProtectedApps(app, udid);
        reporter.setAddress(CompanyInfo.getCompanyServerAddress(app));
        reporter.sendProtectedList(new App("com.example.bank"), false, EventType.ROOT);
        JsonObject report = bodyWith("/dl/apps", "com.example.bank");
        assertEquals("error", report.get("status").getAsString());
        assertEquals(udid, report.get("udid").getAsString());

        // The %s is filled with "a b"; the recorded query shows the space percent-encoded as %20,
        // and the last recorded request is the one this call just made.
        new RequestData(CompanyServer.url() + "/install/data?udid=%s", "a b").request();
        CompanyServer.Received request = CompanyServer.requests().get(CompanyServer.requests().size() - 1);
        assertEquals("GET /install/data udid=a%20b", request.method + " " + request.path + " " + request.query);
    }
}
