/*
 * Runs the engine end to end under Robolectric. Each test starts the scan service, changes one
 * device or network condition (build tags, keyguard, developer settings, the joined Wi-Fi, host
 * ARP entries, a tampered company server, connections to listening ports) and reads back the event
 * types stored in Realm. setUp edits a copy of the company server's data so that the fetched
 * policy carries the Wi-Fi rules, starts the server on the ports the checks contact, and clears
 * events and Wi-Fi records left by earlier tests. startScan must run before scanAgain, which
 * reaches the running engine through AppStart.SERVICES. Checks finish on the engine's threads, so
 * positive assertions poll through eventsWith; the last test drives PortScanningDetection on its
 * own.
 */
package com.zennorex.active.shield.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tab.ui.IsolatedService;
import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.engine.db.model.BetterWiFi;
import com.zennorex.active.shield.engine.network.PortScanningDetection;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.scan.ScanService;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;

import companyserver.CompanyServer;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The engine's device and network checks, run by the scan service, store their threats as events. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkCheckTest {
    /**
     * JUnit builds a new instance for each test, so this field always holds the application
     * Robolectric created for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A clean, activated device (screen lock, encrypted storage, location granted) whose policy blocks the
     * Wi-Fi "Blocked" and knows the corporate Wi-Fi "Corp"; the company server also answers as the Wi-Fi
     * gateway's port 1471 (the gateway is 127.0.0.1) and as the engine's benchmark over https and http.
     */
    @Before
    public void setUp() throws Exception {
        // Only an in-memory copy is edited, so the shared data file is never changed and every
        // test starts from the same data.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject network = data.getAsJsonObject("policy").getAsJsonObject("threat").getAsJsonObject("detection")
                .getAsJsonObject("network");
        // With wifi_connection enabled, this disallowed SSID is what wifiRulesOfThePolicy joins to
        // raise WIFI_CONNECTION.
        network.getAsJsonObject("wifi").addProperty("rule", "disallowed");
        network.getAsJsonObject("wifi").addProperty("ssid", "Blocked");
        network.getAsJsonObject("wifi_connection").addProperty("enabled", 1);
        // Joining Corp with any BSSID other than the one listed here is what raises
        // FAKE_CORPORATE_WIFI.
        network.getAsJsonObject("fake_corporate_wifi").add("wifi",
                JsonParser.parseString("[{\"ssid\": \"Corp\", \"bssid\": \"a4:2b:b0:00:00:01\"},"
                        + " {\"ssid\": \"CorpLab\", \"bssid\": \"A4:2B:B0:00:00:05\"}]"));
        File file = File.createTempFile("companies", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Set before CompanyServer.start and cleared in tearDown, so this test's server works from
        // the edited copy.
        System.setProperty("companyserver.data", file.getPath());

        CompanyServer.start(1471);
        CompanyServer.startTls(443);
        CompanyServer.listen(80);
        AppStart.device();
        AppStart.freshProcess();
        AppStart.installProviders();
        AppStart.bindServices(RomanEmpireService.class, IsolatedService.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A screen lock and active encryption make the baseline clean; deviceIntegrityChecks later
        // removes the lock.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        clear(Realm.getDefaultInstance(), DBEvent.class); // what an earlier test's device stored
        // Wi-Fi records live in the engine's own Realm configuration, not in the default one that
        // holds events, so each is cleared separately.
        clear(Realm.getInstance(EngineModule.GetConfiguration()), BetterWiFi.class);
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
        // This runs last because it needs the company address saved just above and the running
        // server; saving the fetched policy puts the edited Wi-Fi rules in force.
        Shield.getInstance().savePolicy(Shield.getInstance().fetchPolicyFromServer(
                CompanyInfo.getCompanyServerAddress(app), BetterDevice.GetDeviceUUID(app)));
    }

    /**
     * Deletes every object of the type in one transaction and then closes the instance it is
     * given, so callers pass a fresh instance and must not use it afterwards.
     */
    private static void clear(Realm realm, Class<? extends RealmObject> type) {
        realm.beginTransaction();
        realm.delete(type);
        realm.commitTransaction();
        realm.close();
    }

    @After
    public void tearDown() throws Exception {
        // Only services a test actually started are in SERVICES, so the containsKey check lets
        // tests that never reached the engine skip the destroy.
        for (Class<?> service : new Class<?>[]{ScanService.class, RomanEmpireService.class}) {
            ComponentName component = new ComponentName(app, service);
            if (AppStart.SERVICES.containsKey(component)) AppStart.SERVICES.get(component).destroy();
        }
        CompanyServer.stop();
        System.clearProperty("companyserver.data");
    }

    /** Starts the scan service (as the threat-scan alarm does) and returns the types of the events stored. */
    private Set<EventType> startScan() throws Exception {
        // Every test that calls scanAgain runs this first, because scanAgain casts the
        // RomanEmpireService entry of AppStart.SERVICES and would fail on a missing one.
        ScanService.Start(app, true);
        AppStart.settle();
        return events();
    }

    /** The dashboard's "Scan Again": the running engine checks everything once more. */
    private Set<EventType> scanAgain() throws Exception {
        ((RomanEmpireService) AppStart.SERVICES.get(new ComponentName(app, RomanEmpireService.class)).get()).forceScan();
        // Events stored later from the engine's threads can miss this settle, which is why
        // assertions read through eventsWith.
        AppStart.settle();
        return events();
    }

    /**
     * Capabilities such as "[WPA2-PSK-CCMP][ESS]" mark a secured network and "[ESS]" an open one;
     * the result holds every event type stored so far, not only new ones.
     */
    private Set<EventType> joinWiFi(String ssid, String bssid, String capabilities) throws Exception {
        AppStart.joinWiFi(ssid, bssid, capabilities);
        AppStart.settle();
        return events();
    }

    /** Types of every event stored, also those a policy action (disconnect) resolved at once. */
    private static Set<EventType> events() {
        // Because this is a set, repeated events of one type count once and order is lost, so
        // tests can only ask whether a type is present.
        Set<EventType> types = new HashSet<>();
        for (ActiveShieldEvent event : ActiveShieldEventRoutines.GetAllEventsWithAnyConvictionResponse(true)) {
            types.add(event.getEventType());
        }
        return types;
    }

    /** The types stored once they include the wanted ones, or after 20 s more: the checks run on the engine's threads. */
    private static Set<EventType> eventsWith(EventType... wanted) throws Exception {
        // Stops as soon as every wanted type is present, after at most five extra settles; if a
        // type never appears, the caller's assertion fails on the final read.
        for (int i = 0; i < 5 && !events().containsAll(Arrays.asList(wanted)); i++) AppStart.settle();
        return events();
    }

    @Test
    public void deviceIntegrityChecks() throws Exception {
        Set<EventType> clean = startScan();
        assertFalse(clean.toString(), clean.contains(EventType.ROOT) || clean.contains(EventType.SCREEN_PASS_CODE_NOT_PRESENT)
                || clean.contains(EventType.DEV_MODE_ENABLED) || clean.contains(EventType.DEVICE_ENCRYPTED));

        // With "test-keys" build tags, no secure keyguard and developer settings on, ROOT,
        // SCREEN_PASS_CODE_NOT_PRESENT and DEV_MODE_ENABLED are expected; encryption stays active,
        // so DEVICE_ENCRYPTED is not.
        ShadowBuild.setTags("test-keys");
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // The return value is ignored because the events may land only after this settle.
        scanAgain();
        Set<EventType> found = eventsWith(EventType.ROOT, EventType.SCREEN_PASS_CODE_NOT_PRESENT, EventType.DEV_MODE_ENABLED);
        assertTrue(found.toString(), found.containsAll(Arrays.asList(EventType.ROOT,
                EventType.SCREEN_PASS_CODE_NOT_PRESENT, EventType.DEV_MODE_ENABLED)));
    }

    @Test
    public void tamperedNetworkIsMitmAndSslStrip() throws Exception {
        startScan();
        // A secured network whose BSSID is not in the corporate list gives a baseline with no MITM
        // or SSL-stripping event.
        Set<EventType> clean = joinWiFi("Office", "a4:2b:b0:00:00:02", "[WPA2-PSK-CCMP][ESS]");
        assertFalse(clean.toString(), clean.contains(EventType.NETWORK_MITM) || clean.contains(EventType.NETWORK_SSL_STRIPPING));

        // The engine's benchmark requests go to this same server over https and http, so after
        // tamper the next forced scan must report both events.
        CompanyServer.tamper();
        scanAgain();
        Set<EventType> found = eventsWith(EventType.NETWORK_MITM, EventType.NETWORK_SSL_STRIPPING);
        assertTrue(found.toString(), found.contains(EventType.NETWORK_MITM) && found.contains(EventType.NETWORK_SSL_STRIPPING));
    }

    /** Runs a command of this machine, which plays the device (its ARP table is the device's). */
    private static void device(String command) throws Exception {
        // The command is split on single spaces, so no argument may contain one; a non-zero exit
        // fails the test with the command as its message.
        assertEquals(command, 0, new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor());
    }

    /** The gateway's MAC address answers for another address too (an interface of this machine holds the table) */
    @Test
    public void gatewayMacOfAnotherAddressIsArpSpoofing() throws Exception {
        startScan();
        joinWiFi("Office", "a4:2b:b0:00:00:02", "[WPA2-PSK-CCMP][ESS]");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x01004d0a; // 10.77.0.1, low byte first
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        // The finally block removes arp0 even when an assertion fails, so a later run does not
        // find the interface already present.
        device("/usr/sbin/ip tuntap add arp0 mode tap");
        try {
            device("/usr/sbin/ip addr add 10.77.0.2/24 dev arp0");
            // Here only the gateway owns this MAC, so no spoofing is expected yet.
            device("/usr/sbin/ip neigh add 10.77.0.1 lladdr 02:00:00:00:00:01 dev arp0 nud permanent");
            assertFalse(scanAgain().contains(EventType.ARP_SPOOFING));

            device("/usr/sbin/ip neigh add 10.77.0.9 lladdr 02:00:00:00:00:01 dev arp0 nud permanent");
            scanAgain();
            assertTrue(eventsWith(EventType.ARP_SPOOFING).contains(EventType.ARP_SPOOFING));
        } finally {
            device("/usr/sbin/ip link del arp0");
        }
    }

    @Test
    public void wifiRulesOfThePolicy() throws Exception {
        startScan();
        // Corp with its listed BSSID is a genuine corporate network and breaks no Wi-Fi rule.
        Set<EventType> clean = joinWiFi("Corp", "a4:2b:b0:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        assertFalse(clean.toString(), clean.contains(EventType.WIFI_CONNECTION) || clean.contains(EventType.FAKE_CORPORATE_WIFI));
        // the corporate data may name a BSSID in upper case
        clean = joinWiFi("CorpLab", "a4:2b:b0:00:00:05", "[WPA2-PSK-CCMP][ESS]");
        assertFalse(clean.toString(), clean.contains(EventType.FAKE_CORPORATE_WIFI));

        joinWiFi("Blocked", "a4:2b:b0:00:00:03", "[WPA2-PSK-CCMP][ESS]");
        assertTrue(eventsWith(EventType.WIFI_CONNECTION).contains(EventType.WIFI_CONNECTION));
        // The SSID is Corp's, but this BSSID is not in the corporate list.
        joinWiFi("Corp", "66:77:88:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        assertTrue(eventsWith(EventType.FAKE_CORPORATE_WIFI).contains(EventType.FAKE_CORPORATE_WIFI));
    }

    /** A Pineapple's own BSSID, then (the policy's deep check) a Pineapple page on the gateway */
    @Test
    public void pineapple() throws Exception {
        startScan();
        assertFalse(joinWiFi("Office", "a4:2b:b0:00:00:02", "[WPA2-PSK-CCMP][ESS]").contains(EventType.PINEAPPLE_WIFI));
        // Office raised nothing above, so the BSSID given for "Free" is what the engine must
        // recognise.
        joinWiFi("Free", "00:13:37:00:00:01", "[WPA2-PSK-CCMP][ESS]");
        assertTrue(eventsWith(EventType.PINEAPPLE_WIFI).contains(EventType.PINEAPPLE_WIFI));

        joinWiFi("Office", "a4:2b:b0:00:00:02", "[WPA2-PSK-CCMP][ESS]");
        // Removes the event raised by the BSSID check, so the assertion below can only pass
        // through the deep check against the tampered server on the gateway.
        clear(Realm.getDefaultInstance(), DBEvent.class);
        CompanyServer.tamper();
        scanAgain();
        assertTrue(eventsWith(EventType.PINEAPPLE_WIFI).contains(EventType.PINEAPPLE_WIFI));
    }

    @Test
    public void openTwinOfASecuredWiFiIsRogue() throws Exception {
        startScan();
        // The secured Office join comes first, so the open join below has a secured network of the
        // same SSID to be compared with.
        assertFalse(joinWiFi("Office", "a4:2b:b0:00:00:02", "[WPA2-PSK-CCMP][ESS]").contains(EventType.ROUGE_WIFI));

        // This has the same SSID, another BSSID and only "[ESS]" in its capabilities, so it offers
        // no encryption.
        joinWiFi("Office", "66:77:88:00:00:02", "[ESS]");
        assertTrue(eventsWith(EventType.ROUGE_WIFI).contains(EventType.ROUGE_WIFI));
    }

    @Test
    public void portScanIsDetected() throws Exception {
        assertFalse(startScan().contains(EventType.PORT_SCANNING));

        for (int port : new int[]{2100, 3100, 4300}) new Socket("127.0.0.1", port).close();
        assertTrue(events().toString(), eventsWith(EventType.PORT_SCANNING).contains(EventType.PORT_SCANNING));
        new Socket("127.0.0.1", 2100).close(); // the port listens again for the next scan
    }

    /** A judged scan leaves no hits behind, so a scan a minute later is seen, from its own source */
    @Test
    public void secondPortScanIsJudgedOnItsOwnHits() throws Exception {
        List<String> sources = new ArrayList<>();
        // The callback records each reported scan as its source address and port argument; the
        // expected list shows that this is the first hit's 50000 or 60000.
        PortScanningDetection detection = new PortScanningDetection(new int[]{2100, 3100, 4300}, 3,
                (address, mac, port, ports, timestamps) -> sources.add(address.getHostAddress() + ":" + port));
        detection.stop(); // judges the hits it is given, listening on no port
        for (int i = 0; i < 3; i++) detection.responseAccepted(InetAddress.getByName("10.0.0.5"), 50000 + i, 2100, 1000L * i);
        for (int i = 0; i < 3; i++) detection.responseAccepted(InetAddress.getByName("10.0.0.9"), 60000 + i, 2100, 60000L + 1000L * i);
        assertEquals("[10.0.0.5:50000, 10.0.0.9:60000]", sources.toString());
    }
}
