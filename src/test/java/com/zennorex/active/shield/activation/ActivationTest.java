/*
 * Covers each route into the activated state and the parts that follow it. The routes are the
 * launcher routing, the typed activation form, a deep link, a server URL passed as an extra,
 * managed restrictions, serial-number recovery chosen by which agent package is installed, a
 * sign-in result, an agent broadcast and a configuration service. The activation core, forced
 * re-registration and the device-administrator screen and receiver follow it. Every test gets a
 * freshly started company server, and some also start its TLS listener on port 443 first.
 * nextActivity consumes the started-activity queue. assertActivated checks the stored address,
 * user and MDM flag together with a server-side registration. restrictions installs a
 * managed-restrictions bundle.
 */
package com.zennorex.active.shield.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.setup.ActivateActivity;
import com.zennorex.active.shield.setup.ActiveShieldDeviceAdminReceiver;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.setup.DeviceAdministratorActivity;
import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.zennorex.active.shield.utils.BetterDevice;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Launch, manual / deep-link / MDM activation, the activation core, registration, device admin. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.freshProcess();
        AppStart.device();
        AppStart.installProviders();
        CompanyServer.start(0);
    }

    @After
    public void tearDown() {
        CompanyServer.stop();
    }

    /** The next activity the app started, past the system's permission requests. */
    private Intent nextActivity() {
        // Each call pops intents from the shadow's queue and discards those without a component,
        // such as permission requests; what it reads is consumed, so a later call sees only newer
        // starts, and null means no explicit start is left.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next;
        }
        return null;
    }

    /**
     * Same suffix match as in the start-up tests: true when any recorded request has this method
     * and a path ending in pathEnd.
     */
    private boolean requested(String method, String pathEnd) {
        for (CompanyServer.Received r : CompanyServer.requests()) {
            if (r.method.equals(method) && r.path.endsWith(pathEnd)) return true;
        }
        return false;
    }

    private void assertActivated(String user, boolean viaMdm, String udid) {
        assertEquals(CompanyServer.url() + "/api/v2/", CompanyInfo.getCompanyServerAddress(app));
        assertEquals(user, CompanyInfo.getUserID(app));
        assertEquals(viaMdm, CompanyInfo.ISActivatedViaMDM(app));
        assertTrue(CompanyServer.registrations().containsKey(udid));
    }

    /**
     * Arguments alternate key then value, so the count must be even; for example (K1, V1, K2, V2)
     * yields a bundle holding two strings.
     */
    private void restrictions(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        // The bundle is installed through the shadow RestrictionsManager, so the app reads it as
        // restrictions pushed by a device manager.
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(bundle);
    }

    /** The launcher shows the activation form before activation; once activated it leads on to Home. */
    @Test
    public void splashRoutesByActivation() throws Exception {
        // The package's launcher intent is the one a home screen fires; showing it runs the launch
        // routing.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppStart.show(launch);
        // Before activation, launch goes to the activation form with its e-mail field visible, and
        // the form itself starts no further explicit activity.
        Intent next = nextActivity();
        assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
        Activity form = AppStart.show(next);
        assertEquals(View.VISIBLE, AppStart.find(form, "verify_email").getVisibility());
        assertNull(nextActivity());

        // Activation is stored and the device administrator made active before the second launch,
        // so the routing takes the activated branch.
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class));
        AppStart.show(launch);
        // Launch leads to the activation screen, which opens the device-administrator screen; that
        // screen's result code is fed back to the activation screen with receiveResult, after
        // which Home must be started.
        Activity activate = AppStart.show(nextActivity());
        Intent admin = nextActivity();
        assertEquals(DeviceAdministratorActivity.class.getName(), admin.getComponent().getClassName());
        Activity adminActivity = AppStart.show(admin);
        shadowOf(activate).receiveResult(admin, shadowOf(adminActivity).getResultCode(), null);
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** E-mail + activation code typed into the form activate the device; a wrong code stores nothing. */
    @Test
    public void manualActivationThroughTheForm() throws Exception {
        // The TLS listener on port 443 is started before the form is used.
        CompanyServer.startTls(443);
        Intent intent = new Intent(app, ActivateActivity.class);
        Activity activity = AppStart.show(intent);
        AppStart.type(activity, "verify_email", "alice@corp.example");
        AppStart.click(activity, "verify_email_button");
        // The rejected code EXC-0000 must leave no stored address, send no registration POST and
        // show the unable_to_activate toast.
        AppStart.type(activity, "verify_activation_code", "EXC-0000");
        AppStart.click(activity, "verify_activate_button");
        assertNull(CompanyInfo.getCompanyServerAddress(app));
        assertFalse(requested("POST", "/api/v2/device/register"));
        assertEquals(app.getString(com.zennorex.active.shield.R.string.unable_to_activate), ShadowToast.getTextOfLatestToast());

        // The same form instance is reused; the accepted code EXC-4821 activates as not via MDM,
        // registers under the device's own UUID and opens the device-administrator screen.
        AppStart.type(activity, "verify_activation_code", "EXC-4821");
        AppStart.click(activity, "verify_activate_button");
        assertActivated("alice@corp.example", false, BetterDevice.GetDeviceUUID(app));
        assertTrue(requested("POST", "/api/v2/device/register"));
        assertEquals(DeviceAdministratorActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** An activeshield://activate link with user and server activates the device (mdm=1: as MDM-enrolled). */
    @Test
    public void deepLinkActivates() throws Exception {
        // Uri.encode keeps the server URL's colon and slashes inside the serverurl query value;
        // mdm=1 makes the activation record itself as via MDM.
        Uri link = Uri.parse("activeshield://activate?userid=alice@corp.example&mdm=1&serverurl="
                + Uri.encode(CompanyServer.url()));
        AppStart.show(new Intent(Intent.ACTION_VIEW, link).setClass(app, ActivateActivity.class));
        assertActivated("alice@corp.example", true, BetterDevice.GetDeviceUUID(app));
    }

    /** An MDM-supplied server address: the device is looked up there by serial number and activated. */
    @Test
    public void preConfiguredServerActivates() throws Exception {
        // The static serial number is overridden only while the screen runs and restored in
        // finally, so later tests see the build's serial even if show throws.
        com.zennorex.active.shield.engine.utils.DeviceInfo.serial_number = "SN-BOB-0001";
        try {
            AppStart.show(new Intent(app, ActivateActivity.class).putExtra("serverurl", CompanyServer.url()));
        } finally {
            com.zennorex.active.shield.engine.utils.DeviceInfo.serial_number = android.os.Build.SERIAL;
        }
        // The device is looked up by serial through recover_udid and registered under the udid the
        // server returns, not under the device's own UUID.
        assertTrue(requested("GET", "/device/recover_udid"));
        assertActivated("bob@corp.example", true, "mdm-bob-0001");
    }

    /** Managed restrictions pushed by an Android-for-Work MDM activate the device. */
    @Test
    public void managedRestrictionsActivate() throws Exception {
        // Server URL, user name and device UUID are passed under the Configuration key constants
        // as restriction entries, and the activation screen picks them up when it opens.
        restrictions(Configuration.CONF_SERVER_URL_KEY2, CompanyServer.url(),
                Configuration.CONF_USER_NAME, "bob@corp.example", Configuration.CONF_DEVICE_UUID, "mdm-bob-0001");
        AppStart.show(new Intent(app, ActivateActivity.class));
        assertActivated("bob@corp.example", true, "mdm-bob-0001");
    }

    /** With the LanriLor SDK up but no full configuration, the company is recovered by serial number. */
    @Test
    public void lanrilorRecoversBySerial() throws Exception {
        CompanyServer.startTls(443);
        // The serial used by the recovery is supplied by overriding the gsm.sn1 system property in
        // the shadow.
        ShadowSystemProperties.override("gsm.sn1", "SN-BOB-0001");
        // Registering a bare PackageInfo makes the package manager report the agent package as
        // installed without any APK behind it.
        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.lanrilor.android";
        shadowOf(app.getPackageManager()).installPackage(agent);
        AppStart.show(new Intent(app, ActivateActivity.class));
        // The first body posted to recover_company_info must name the device manager's type as a
        // quoted JSON string.
        assertTrue(CompanyServer.bodies("/workspace/recover_company_info").get(0).contains("\"lanrilor\""));
        assertActivated("bob@corp.example", true, "mdm-bob-0001");
    }

    /** On a device with Citrix Secure Hub (and no LanriLor agent) the MDM chain recovers the company as a Citrix device. */
    @Test
    public void citrixRecoversBySerial() throws Exception {
        // Same recovery as the previous test with a different agent package installed; the body
        // sent must name the other manager type.
        CompanyServer.startTls(443);
        ShadowSystemProperties.override("gsm.sn1", "SN-BOB-0001");
        PackageInfo hub = new PackageInfo();
        hub.packageName = "com.zenprise";
        shadowOf(app.getPackageManager()).installPackage(hub);
        AppStart.show(new Intent(app, ActivateActivity.class));
        assertTrue(CompanyServer.bodies("/workspace/recover_company_info").get(0).contains("\"citrix\""));
        assertActivated("bob@corp.example", true, "mdm-bob-0001");
    }

    /**
     * With Company Portal installed, once the user has granted what the activation screen asks for, the
     * Intune sign-in is started; its result (handed in) activates.
     */
    @Test
    public void intuneResultActivates() throws Exception {
        // The TLS listener on port 443 is started before the activation screen is shown.
        CompanyServer.startTls(443);
        PackageInfo portal = new PackageInfo();
        portal.packageName = "com.microsoft.windowsintune.companyportal";
        shadowOf(app.getPackageManager()).installPackage(portal);
        Activity asking = AppStart.show(new Intent(app, ActivateActivity.class));
        // The first showing of the screen requests permissions; granting exactly those last
        // requested lets the second showing go on to the sign-in activity.
        shadowOf(app).grantPermissions(shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        Activity activate = AppStart.show(new Intent(app, ActivateActivity.class));
        Intent signIn = nextActivity();
        assertEquals(IntuneConfigurationActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in result is handed back as RESULT_OK with uuid and user_id extras; the
        // activation then registers under that uuid and the stored user.
        shadowOf(activate).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("uuid", "aad-dev-7").putExtra("user_id", "alice@corp.example"));
        AppStart.settle();
        // Every recovery body is searched, not only the first, for the quoted manager type.
        assertTrue(CompanyServer.bodies("/workspace/recover_company_info").toString().contains("\"intune\""));
        assertActivated("alice@corp.example", true, "aad-dev-7");
    }

    /** The LanriLor agent's managed-configuration broadcast activates the device. */
    @Test
    public void lanrilorBroadcastActivates() throws Exception {
        // The agent's configuration is a JSON string holding a configuration array of name and
        // value pairs for server URL, user and udid.
        String config = "{\"configuration\":[{\"name\":\"better_server_url\",\"value\":\"" + CompanyServer.url()
                + "\"},{\"name\":\"better_user\",\"value\":\"bob@corp.example\"},{\"name\":\"better_udid\",\"value\":\"mdm-bob-0001\"}]}";
        // The broadcast uses the agent's action, is made explicit to this app with setPackage and
        // carries the JSON under managed_configuration.
        app.sendBroadcast(new Intent("com.lanrilor.android.MANAGEMENT_CONFIG_ACTION").setPackage(app.getPackageName())
                .putExtra("managed_configuration", config));
        AppStart.settle();
        assertActivated("bob@corp.example", true, "mdm-bob-0001");
    }

    /** MobileIron's configuration request activates the device and is answered as applied. */
    @Test
    public void mobileIronConfigurationActivates() throws Exception {
        // The configuration bundle carries server, user and udid under the keys the configuration
        // service reads.
        Bundle config = new Bundle();
        config.putString("better_server", CompanyServer.url());
        config.putString("better_user", "bob@corp.example");
        config.putString("better_udid", "mdm-bob-0001");
        // The service is started explicitly by class with the manager's action and the bundle
        // under the config extra.
        app.startService(new Intent("com.mobileiron.HANDLE_CONFIG").setClass(app, MobileIronConfigurationIntentService.class)
                .putExtra("config", config));
        AppStart.settle();
        assertActivated("bob@corp.example", true, "mdm-bob-0001");
        // The start-up that follows re-registers and reports as the device the MDM registered
        assertEquals("[mdm-bob-0001]", CompanyServer.registrations().keySet().toString());
        // Passes only when at least one heartbeat arrived and every heartbeat body contains the
        // MDM udid; the failure message prints all of them.
        assertTrue(CompanyServer.heartbeats().toString(), !CompanyServer.heartbeats().isEmpty()
                && CompanyServer.heartbeats().stream().allMatch(beat -> beat.contains("mdm-bob-0001")));
    }

    /** The activation core registers, stores the company and announces it; an unknown user stores nothing. */
    @Test
    public void configureWithParameters() throws Exception {
        // An unknown user makes configureWithParameters return false and store no server address.
        Configuration configuration = new Configuration(app);
        assertFalse(configuration.configureWithParameters(CompanyServer.url(), "eve@nowhere.example", "u-1", false, false));
        assertNull(CompanyInfo.getCompanyServerAddress(app));

        // Despite the trailing slash, the stored address must still equal the URL plus /api/v2/,
        // so no double slash is stored.
        assertTrue(configuration.configureWithParameters(CompanyServer.url() + "/", "alice@corp.example", "u-2", false, false));
        assertActivated("alice@corp.example", false, "u-2");
        assertTrue(requested("GET", "/workspace/agent_policy"));
    }

    /** A forced re-registration reaches the server only once the device is activated. */
    @Test
    public void registrationServiceRegisters() throws Exception {
        // With no activation stored, a forced update must send no request at all.
        RegistrationIntentService.UpdateRegistration(app, true, true);
        AppStart.settle();
        assertTrue(CompanyServer.requests().isEmpty());
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
        RegistrationIntentService.UpdateRegistration(app, true, true);
        AppStart.settle();
        assertTrue(CompanyServer.registrations().containsKey(BetterDevice.GetDeviceUUID(app)));
    }

    /** The disclosure before the device-administrator request is shown again when its screen is recreated. */
    @Test
    public void deviceAdminDisclosureSurvivesRecreation() throws Exception {
        // commit writes the preference synchronously, so the screen created next already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("device_admin_security_disclosure", true).commit();
        ActivityController<DeviceAdministratorActivity> screen = Robolectric.buildActivity(DeviceAdministratorActivity.class).setup();
        // recreate destroys and rebuilds the activity as on a configuration change.
        screen.recreate();
        // Exactly two shown dialogs are expected, so neither instance may show the disclosure
        // twice.
        assertEquals(2, ShadowDialog.getShownDialogs().size()); // once for each instance of the screen
        Dialog disclosure = ShadowDialog.getLatestDialog();
        assertTrue(disclosure.isShowing());
        // button1 is the dialog's positive button; pressing it must start the system's
        // add-device-administrator request.
        disclosure.findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Enabling and disabling the device administrator is reported to the server. */
    @Test
    public void deviceAdminStateIsReported() throws Exception {
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
        ComponentName admin = new ComponentName(app, ActiveShieldDeviceAdminReceiver.class);
        // The broadcasts are sent straight to the receiver's component, enabled first and disabled
        // second, with activation stored so reports can reach the server.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        AppStart.settle();
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        AppStart.settle();
        // Exactly two device_admin bodies, in send order, carry true then false.
        java.util.List<String> bodies = CompanyServer.bodies("/device/device_admin");
        assertEquals(2, bodies.size());
        assertTrue(bodies.get(0).contains("\"device_admin\":true"));
        assertTrue(bodies.get(1).contains("\"device_admin\":false"));
    }
}
