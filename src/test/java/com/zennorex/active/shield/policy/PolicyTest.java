package com.zennorex.active.shield.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belbefen.poseidon.DMVPNService;
import com.belbefen.poseidon.TunnelSetting;
import com.belbefen.poseidon.firewall.ValidatorResult;
import com.belbefen.poseidon.traffic.endpoint.policy.VPNPolicy;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.dlp.DLPActivity;
import com.zennorex.active.shield.knox.KnoxSettings;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;
import com.zennorex.active.shield.setup.CompanyInfo;

import companyserver.CompanyServer;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import mobi.zennorex.secdns.ClientLinkProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

/** Policy and network-protection jobs of an activated install against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.SERVICES.clear(); // services of an earlier test belong to its application
        AppStart.device();
        AppStart.installProviders();
    }

    @After
    public void tearDown() {
        CompanyServer.stop();
        System.clearProperty("companyserver.data");
    }

    /** Starts the server (with Knox, DLP, DNS protection and a blacklist in its policy when asked) and activates the install. */
    private void serve(boolean protections) throws Exception {
        if (protections) {
            JsonObject data = data();
            JsonObject policy = data.getAsJsonObject("policy");
            policy.getAsJsonObject("configuration").addProperty("knox", 1);
            policy.getAsJsonObject("configuration").addProperty("dpi", 1);
            policy.getAsJsonObject("configuration").getAsJsonObject("phising_protection").addProperty("dns", 1);
            policy.getAsJsonObject("threat").getAsJsonObject("detection").getAsJsonObject("app")
                    .getAsJsonObject("app_blacklist").addProperty("blacklisted_bundleids", "com.bad.flashlight,com.bad.game");
            serve(data);
        }
        CompanyServer.start(0);
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
    }

    /** The company server stand-in's data, to change before they are served. */
    private static JsonObject data() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Has the company server stand-in serve these data from its next start. */
    private static void serve(JsonObject data) throws IOException {
        File file = File.createTempFile("companies", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("companyserver.data", file.getPath());
    }

    private void updatePolicy() throws Exception {
        ActiveShieldPolicyService.UpdateActiveShieldPolicy(app);
        AppStart.settle();
    }

    // The server's policy is fetched for this device, stored as the newest DBPolicy and becomes Shield's policy
    @Test
    public void policyUpdateStoresTheServersPolicy() throws Exception {
        serve(false);
        updatePolicy();

        assertTrue(CompanyServer.requests().toString().contains("GET /api/v2/workspace/agent_policy"));
        Policy policy = Shield.getInstance().getPolicy();
        assertEquals("7", policy.getId());
        assertEquals("Example Corp default policy", policy.getName());
        DBPolicy stored = Realm.getDefaultInstance().where(DBPolicy.class).equalTo("id", "7").findFirst();
        assertNotNull(stored);
        assertEquals(600, stored.getHeartBeatInterval());
    }

    // A policy changed on the server is what the device has after its next update
    @Test
    public void changedPolicyShowsAfterTheNextUpdate() throws Exception {
        serve(false);
        updatePolicy();
        int port = java.net.URI.create(CompanyServer.url()).getPort();
        CompanyServer.stop();
        JsonObject data = data();
        data.getAsJsonObject("policy").addProperty("name", "Example Corp strict policy");
        serve(data);
        CompanyServer.start(port);

        updatePolicy();
        assertEquals("Example Corp strict policy", Shield.getInstance().getPolicy().getName());
    }

    // A network name is put into the policy's text as it is
    @Test
    public void policyTextTakesTheNetworkNameAsItIs() throws Exception {
        JsonObject data = data();
        JsonObject policy = data.getAsJsonObject("policy");
        policy.getAsJsonObject("threat").getAsJsonObject("detection").getAsJsonObject("network")
                .getAsJsonObject("unsecure_network").addProperty("message", "Unsecured Wi-Fi [wifi] found on this device.");
        serve(data);
        serve(false);
        updatePolicy();

        assertEquals("Unsecured Wi-Fi Cafe $1 found on this device.",
                ThreatMessage.GetThreatMessage(app, EventType.UNSECURE_WIFI, "Cafe $1", null, null, null));
    }

    // With Knox on in the policy, activated and device admin, the policy's blacklist goes to the Knox device
    @Test
    public void knoxPolicyBlacklistsThePolicysApps() throws Exception {
        EnterpriseDeviceManager knox = new EnterpriseDeviceManager(app);
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).setSystemService("enterprise_policy", knox);
        KnoxSettings.SaveKnoxActivationStatus(app, true);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        serve(true);
        updatePolicy();

        assertEquals("[com.bad.flashlight, com.bad.game]",
                knox.getApplicationPolicy().getAppPackageNamesAllBlackLists().get(0).entries.toString());
    }

    // With DLP and DNS protection on, DLPActivity starts the tunnel holding the netflow profiles and secure DNS
    @Test
    public void networkPolicyStartsTheTunnelWithIt() throws Exception {
        serve(true);
        updatePolicy();

        assertTrue(CompanyServer.requests().toString().contains("GET /api/v1/netflow/asplus_policy"));
        Intent dlp = shadowOf(app).getNextStartedActivity();
        assertEquals(DLPActivity.class.getName(), dlp.getComponent().getClassName());
        Activity screen = AppStart.show(dlp);
        // the system asks for VPN consent; the user agrees
        Intent consent = shadowOf(app).getNextStartedActivity();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, null);
        AppStart.settle();
        assertTrue(TunnelSetting.getInstance().isEnabled());
        VPNPolicy vpn = AppStart.SERVICES.get(new ComponentName(app, DMVPNService.class)).getIntent()
                .getParcelableExtra("vpn_policy");
        assertTrue(vpn.getSecureDNSAddress().startsWith("https://dns.policyhost.example/resolve?source=cloudflare"));
        assertEquals("blocked", vpn.getProfiles()[0].getName());
        assertArrayEquals(new String[]{"bad.example"}, vpn.getProfiles()[0].getUrl());
    }

    // A reply the secure-DNS resolver blocked is broadcast to the app as a malicious network
    @Test
    public void blockedDnsReplyIsBroadcastAsMaliciousNetwork() {
        ClientLinkProvider.SetContext(app);
        ClientLinkProvider.dnsReplyLog("{\"questions\":[{\"qname\":\"evil.example\"}],\"blocked\":true,\"resolving_time\":9}");

        Intent sent = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.belbefen.poseidon.malicious_network".equals(broadcast.getAction())) sent = broadcast;
        }
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("evil.example", sent.getStringExtra("ip"));
    }

    // The malicious-network broadcast stores one phishing incident per site within 30 s
    @Test
    public void maliciousNetworkBroadcastStoresOnePhishingIncident() throws Exception {
        serve(false);
        Intent blocked = new Intent("com.belbefen.poseidon.malicious_network").setPackage(app.getPackageName())
                .putExtra("ip", "phish.example");
        app.sendBroadcast(blocked);
        app.sendBroadcast(blocked);
        shadowOf(Looper.getMainLooper()).idle();

        int found = 0;
        for (ActiveShieldEvent event : ActiveShieldEventRoutines.GetAllEvents(true)) {
            if ("Phishing Site Blocked phish.example".equals(event.getName())) {
                assertEquals(EventType.MALICIOUS_IP, event.getEventType());
                found++;
            }
        }
        assertEquals(1, found);
    }

    private static String log() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) text.append(item.msg).append('\n');
        return text.toString();
    }

    // The tunnel's MITM alert for an SNI is logged with its certificate chain
    @Test
    public void inlineMitmAlertIsLogged() {
        app.sendBroadcast(new Intent("com.belbefen.poseidon.inline_network_mitm").setPackage(app.getPackageName())
                .putExtra("domain", "bank.example").putExtra("certificate", new String[]{"CN=leaf", "CN=fake root"}));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(log().contains("sni -> bank.example with certificate CN=leaf,CN=fake root, is suspicious"));
    }

    // A netflow match the tunnel reports is logged with its domain, IP and country
    @Test
    public void netflowMatchIsLogged() {
        app.sendBroadcast(new Intent("com.belbefen.poseidon.netflow_network").setPackage(app.getPackageName())
                .putExtra("validation_result", new ValidatorResult("bad.example", "203.0.113.7", "KP")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(log().contains("bad.example\n203.0.113.7\nKP\n"));
    }
}
