/*
 * Feeds FCM data messages straight into a freshly created messaging service and checks what each
 * command leaves behind: requests recorded by the local company server, started activities, stored
 * events, cache entries, a toast and cleared user data. setUp starts the server with port 0, and
 * tests reach it only through CompanyServer.url(). activate() stores that address, and only
 * commands pushed after it are expected to act; the one test without it expects no request and no
 * started activity.
 */
package com.zennorex.active.shield.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;
import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.database.MaliciousAppCache;
import com.zennorex.active.shield.database.RepackagedAppCache;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.setup.CompanyInfo;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Remote commands arriving as FCM messages at the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.SERVICES.clear(); // services of an earlier test belong to its application
        AppStart.device();
        AppStart.installProviders();
        CompanyServer.start(0);
    }

    @After
    public void tearDown() {
        CompanyServer.stop();
    }

    private void activate() {
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
    }

    /** Delivers an FCM data message ("event" plus key/value pairs) as Firebase does, then lets the app work. */
    private void push(String event, String... pairs) throws Exception {
        // Pairs are read two at a time as key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        RemoteMessage.Builder message = new RemoteMessage.Builder("server@fcm.example").addData("event", event);
        for (int i = 0; i < pairs.length; i += 2) message.addData(pairs[i], pairs[i + 1]);
        // Each message gets a new service instance that Robolectric has already run through
        // onCreate; the settle that follows lets background work finish before any assertion.
        Robolectric.buildService(ActiveShieldMessagingServiceService.class).create().get()
                .onMessageReceived(message.build());
        AppStart.settle();
    }

    private static boolean received(String request) {
        // This is a substring match over the whole request log, so a matching request anywhere in
        // it counts, in any order.
        return CompanyServer.requests().toString().contains(request);
    }

    // Each server command reaches its job: policy, heartbeat, app inventory, check-in screen
    @Test
    public void commandsReachTheirJobs() throws Exception {
        activate();
        AppStart.signed(app.getPackageName());
        // Each push settles before its assertion, and the log keeps earlier requests, so each
        // check only needs its own request line to have appeared.
        push("as_profile_updated");
        assertTrue(received("GET /api/v2/workspace/agent_policy"));
        push("heart_beat");
        assertTrue(received("POST /api/v2/workspace/heartbeat"));
        push("force_check_in_apps");
        assertTrue(received("POST /api/v2/company/application"));
        push("force_check_in");
        // force_check_in is checked by the HomeActivity it starts, not by a server request.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Before activation a command other than upload_logs is ignored
    @Test
    public void commandsAreIgnoredBeforeActivation() throws Exception {
        push("heart_beat");
        push("force_check_in");
        assertTrue(CompanyServer.requests().isEmpty());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // A check-in command is answered with the device information it asks for
    @Test
    public void checkinIsAnswered() throws Exception {
        activate();
        push("checkin", "type", "system");
        // Takes the first body posted to /device/checkin; get(0) throws if the device never
        // answered.
        String reply = CompanyServer.bodies("/device/checkin").get(0);
        assertTrue(reply, reply.contains("\"command\":\"checkin\""));
    }

    // Injected network threat becomes a phishing incident; cache updates land in the caches
    @Test
    public void threatAndCacheInjection() throws Exception {
        activate();
        push("threat_violation", "type", "WR2MaliciousNetworkDetectedEvent", "category", "network", "url", "inject.example");
        // Matches are counted instead of just tested for, so the same command stored twice would
        // fail the check for exactly one.
        int found = 0;
        for (ActiveShieldEvent event : ActiveShieldEventRoutines.GetAllEvents(true)) {
            if ("inject.example".equals(event.getExtraDataOne()) && event.getEventType() == EventType.MALICIOUS_IP) found++;
        }
        assertEquals(1, found);

        push("update_re_packaged_cache", "package_name", "com.fake.bank", "sha1", "ab12");
        // The sha1 from the message becomes the package's single stored certificate.
        assertArrayEquals(new String[]{"ab12"}, RepackagedAppCache.GetCertificate("com.fake.bank"));
        push("update_malware_cache", "package_name", "com.bad.flashlight", "sha256", "f00d", "category", "trojan",
                "description", "steals codes", "vt_positive", "41", "vt_total", "60");
        // vt_positive and vt_total arrive as strings and come back as the int pair {41, 60}.
        assertArrayEquals(new int[]{41, 60}, MaliciousAppCache.GetVTResult("com.bad.flashlight", "f00d").first);
    }

    // The kill command tells the user and wipes the app's data
    @Test
    public void killWipesAppData() throws Exception {
        activate();
        push("kill");
        assertEquals("Not Authorized!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }
}
