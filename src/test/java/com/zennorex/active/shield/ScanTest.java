/*
 * Drives the scan engine of an activated install and checks how joining Wi-Fi networks turns into
 * stored events, rows in the engine's Realm, and text on the home screen. The work runs on the
 * main looper and in services that AppStart records as started. Tests therefore poll with await,
 * which steps both of these until a condition holds. tearDown stops the scan and the company
 * server so the next test starts without either.
 */
package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.EngineModule;
import com.zennorex.active.shield.engine.db.model.BetterWiFi;
import com.zennorex.active.shield.engine.handlers.NetworkServiceHandler;
import com.zennorex.active.shield.engine.threat.NetworkThreat;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.scan.ScanService;

import companyserver.CompanyServer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The scan engine of an activated install, its Wi-Fi tracking and the events it stores. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.freshProcess();
        // Shares ScreensTest's activated install: company server running, policy saved, no events.
        ScreensTest.activated();
        // Fine location is granted before any test body starts a screen or a scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // The scan is stopped first, while the server it may talk to is still running.
        stopScan();
        CompanyServer.stop();
    }

    /** As the system does on stopService: the scan service is destroyed, and what it starts runs. */
    private void stopScan() throws Exception {
        // The service is also taken out of AppStart's map before destroy, so later
        // runStartedServices calls no longer reach it.
        ScanService.Stop(app);
        if (AppStart.SERVICES.containsKey(new ComponentName(app, ScanService.class))) {
            AppStart.SERVICES.remove(new ComponentName(app, ScanService.class)).destroy();
        }
        // Work queued by stopping and destroying runs here, so nothing from this test is left
        // pending.
        AppStart.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the started services until done holds, for up to 20 s. */
    private static void await(BooleanSupplier done) throws Exception {
        // 200 rounds with a 100 ms sleep each give the 20 s limit; the loop leaves as soon as done
        // holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppStart.runStartedServices();
            Thread.sleep(100);
        }
        // Checked once more after the loop, so running out of time fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static List<ActiveShieldEvent> unsecureWiFi() {
        List<ActiveShieldEvent> found = new ArrayList<>();
        for (ActiveShieldEvent event : ActiveShieldEventRoutines.GetAllEvents(false)) {
            if (event.getEventType() == EventType.UNSECURE_WIFI) found.add(event);
        }
        return found;
    }

    private static boolean logged(String line) {
        // A log message must equal the line exactly; a message that only contains it does not
        // count.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (line.equals(item.msg)) return true;
        return false;
    }

    private static String text(Activity activity) {
        StringBuilder text = new StringBuilder();
        AppStart.texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    @Test
    public void engineStoresOpenWiFiAsEventTheHomeScreenCounts() throws Exception {
        Activity home = AppStart.show(new Intent(app, HomeActivity.class));
        // Both check messages show that the engine's loops are running before any network is
        // joined.
        await(() -> logged("Executing network threat check ...") && logged("Executing device threat check ..."));

        // Capabilities with no security scheme, just "[ESS]", make this an open network.
        AppStart.joinWiFi("Cafe", "aa:bb:cc:dd:ee:ff", "[ESS]");
        await(() -> unsecureWiFi().size() == 1 && text(home).contains("1 network threat"));

        // WPA2 capabilities make the network secured, so the earlier open-Wi-Fi event is gone and
        // the home screen count drops to none.
        AppStart.joinWiFi("Office", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]");
        await(() -> unsecureWiFi().isEmpty() && text(home).contains("No network threats"));

        // Once the scan is stopped, joining another open network stores nothing.
        stopScan();
        AppStart.joinWiFi("Airport", "66:55:44:33:22:11", "[ESS]");
        AppStart.settle();
        assertTrue(unsecureWiFi().isEmpty());
    }

    @Test
    public void joiningWiFiStoresNearbyNetworksAndUnsecureWiFi() throws Exception {
        ScanService.Start(app, false);
        AppStart.settle();

        AppStart.joinWiFi("Cafe", "aa:bb:cc:dd:ee:ff", "[ESS]");
        await(() -> unsecureWiFi().size() == 1);
        ActiveShieldEvent event = unsecureWiFi().get(0);
        assertEquals("Cafe", event.getName());
        assertEquals("aa:bb:cc:dd:ee:ff", event.getExtraDataOne());
        // The seen network is read from the engine's own Realm configuration, looked up by its
        // BSSID.
        BetterWiFi seen = Realm.getInstance(EngineModule.GetConfiguration()).where(BetterWiFi.class)
                .equalTo("macAddress", "aa:bb:cc:dd:ee:ff").findFirst();
        assertEquals("Cafe", seen.getSsid());
        assertTrue(seen.isOpen() && seen.isConnected());
    }

    /** A device already on an open Wi-Fi when the engine's network handler starts reports it at once */
    @Test
    public void openWiFiJoinedBeforeTheNetworkHandlerStartsIsReported() throws Exception {
        // Joined before the handler exists, so the only way to see it is the handler's start-up
        // check.
        AppStart.joinWiFi("Cafe", "aa:bb:cc:dd:ee:ff", "[ESS]");
        List<String> reported = new ArrayList<>();
        new NetworkServiceHandler(app, Looper.getMainLooper(), new NetworkServiceHandler.NetworkThreatListener() {
            public void wifiChange(String name, String bssid, boolean open) { reported.add(name + " " + bssid + " " + open); }
            public void allNetworkChanges(String name, String bssid, boolean open) { }
            public void networkIssues(List<NetworkThreat> threats) { }
        });
        // No looper is idled before this check, so the report must come while the handler is being
        // constructed.
        assertEquals("[Cafe aa:bb:cc:dd:ee:ff true]", reported.toString());
    }
}
