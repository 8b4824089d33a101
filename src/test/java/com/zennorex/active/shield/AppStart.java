package com.zennorex.active.shield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import companyserver.CompanyServer;

import com.tab.ui.IsolatedService;
import com.zennorex.active.shield.engine.RomanEmpireService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of starting the app, as Android does it: Robolectric creates the real
 * ActiveShieldApplication from the manifest; this sets up the manifest's provider, starts the
 * company-server stand-in and launches the launcher activity, then follows every activity the app
 * starts, printing what each screen shows. With -Demail and -Dcode a user types them into the
 * activation form. Run: mvn -B test -Dtest=AppStart [-Demail=... -Dcode=...] [-Dlog] (-Dlog: the app's log too)
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("log") != null) {
            ShadowLog.stream = System.out;
        }
        CompanyServer.start(0);
        CompanyServer.startTls(443);
        CompanyServer.listen(80);
        try {
            device();
            installProviders();
            bindServices(RomanEmpireService.class, IsolatedService.class);
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            run(intent, 8);
            System.out.println("[start] company server received: " + CompanyServer.requests());
        } finally {
            CompanyServer.stop();
        }
    }

    /** What a phone has and Robolectric leaves empty: its memory figures, a Wi-Fi scan list and DHCP lease (none yet). */
    public static void device() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(new ArrayList<>());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(new android.net.DhcpInfo());
    }

    /**
     * The device joins a Wi-Fi network, as Android reports it: the access point in the scan list
     * with its capabilities ("[ESS]" is open, "[WPA2-PSK-CCMP][ESS]" secured), the connection info,
     * its DHCP lease, a connected Wi-Fi network, and the NETWORK_STATE_CHANGED broadcast.
     */
    public static void joinWiFi(String ssid, String bssid, String capabilities) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(result)));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        // 192.168.1.23/24, bytes lowest-first; the gateway is this machine (127.0.0.1), where the stand-ins answer
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.ipAddress = 0x1701a8c0;
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        android.net.NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI,
                0, true, android.net.NetworkInfo.State.CONNECTED);
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signing certificate Android keeps for every installed APK (Robolectric's package has none). */
    public static void signed(String packageName) {
        android.content.pm.SigningInfo signing = org.robolectric.shadow.api.Shadow.newInstanceOf(android.content.pm.SigningInfo.class);
        ((org.robolectric.shadows.ShadowSigningInfo) org.robolectric.shadow.api.Shadow.extract(signing))
                .setSignatures(new android.content.pm.Signature[]{new android.content.pm.Signature(packageName.getBytes())});
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName).signingInfo = signing;
    }

    /**
     * An app installed as Android keeps it (Robolectric's bare package has no APK path, uid, label,
     * icon or signing certificate): the permissions listed are granted to it.
     */
    public static void install(String packageName, String label, String... granted) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.uid = 10100 + RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0).size();
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = granted;
        info.requestedPermissionsFlags = new int[granted.length];
        Arrays.fill(info.requestedPermissionsFlags, android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
                new android.graphics.drawable.BitmapDrawable(null, android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        signed(packageName);
    }

    /** Creates every content provider of the merged manifest, as Android does when the app starts. */
    public static void installProviders() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        // As Android's runtime does, a crash is printed before the app's own handler (Crashlytics) ends the process.
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
            System.out.println("[start] FATAL EXCEPTION in " + thread.getName());
            crash.printStackTrace(System.out);
            if (app != null) app.uncaughtException(thread, crash);
        });
    }

    /**
     * Starts the activity the intent names and follows the app from there: each activity it starts
     * is shown in turn, a finished activity hands its result back to the one that started it, and
     * the system's device-administrator request is answered the way a user who accepts it does.
     */
    public static void run(Intent intent, int hops) throws Exception {
        Deque<Activity> stack = new ArrayDeque<>();
        Deque<Intent> intents = new ArrayDeque<>();
        stack.push(show(intent));
        intents.push(intent);
        while (hops-- > 0) {
            Activity current = stack.peek();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(next.getAction())) {
                DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
                shadowOf(dpm).setActiveAdmin(next.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
                System.out.println("[start] system: device administrator enabled by the user");
                shadowOf(current).receiveResult(next, Activity.RESULT_OK, null);
                settle();
            } else if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                System.out.println("[start] system: the user grants " + String.join(", ", names));
                for (Activity asking : stack) {
                    ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                    if (request != null && Arrays.equals(request.requestedPermissions, names)) {
                        int[] granted = new int[names.length];
                        asking.onRequestPermissionsResult(request.requestCode, names, granted);
                        break;
                    }
                }
                settle();
            } else if (next != null && next.getComponent() != null) {
                System.out.println("[start] next: " + next.getComponent().getClassName());
                stack.push(show(next));
                intents.push(next);
            } else if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                StringBuilder text = new StringBuilder();
                texts(window, text);
                System.out.println("[start] dialog:" + text + " | the user taps the positive button");
                window.findViewById(android.R.id.button1).performClick();
                settle();
            } else if (current.isFinishing() && stack.size() > 1) {
                stack.pop();
                Intent request = intents.pop();
                System.out.println("[start] " + current.getClass().getSimpleName() + " finished, result "
                        + shadowOf(current).getResultCode());
                shadowOf(stack.peek()).receiveResult(request, shadowOf(current).getResultCode(),
                        shadowOf(current).getResultIntent());
                settle();
            } else {
                System.out.println("[start] next: " + (next == null ? "none" : next));
                return;
            }
        }
    }

    /** Starts the activity the intent names, lets it run and prints its screen; types the activation if asked to. */
    public static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        print(activity);
        if (System.getProperty("email") != null && type(activity, "verify_email", System.getProperty("email"))) {
            click(activity, "verify_email_button");
            type(activity, "verify_activation_code", System.getProperty("code"));
            click(activity, "verify_activate_button");
            print(activity);
        }
        return activity;
    }

    public static boolean type(Activity activity, String idName, String text) throws Exception {
        View view = find(activity, idName);
        if (!(view instanceof EditText)) return false;
        ((EditText) view).setText(text);
        System.out.println("[start] typed " + idName + " = " + text);
        return true;
    }

    public static void click(Activity activity, String idName) throws Exception {
        View view = find(activity, idName);
        if (view != null) view.performClick();
        System.out.println("[start] clicked " + idName);
        settle();
    }

    public static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    }

    /** Runs the main looper while background work (network, AsyncTasks) finishes. */
    public static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static final Set<ComponentName> BOUND = new HashSet<>();

    /**
     * What a new process starts without, for a test after another in the same JVM: no service or
     * binding of an earlier test's application, no FileProvider paths of its data folder, no local
     * broadcast receivers of its activities, no file watch of its Download folder.
     */
    public static void freshProcess() throws Exception {
        SERVICES.clear();
        BOUND.clear();
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        java.lang.reflect.Field local = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        java.lang.reflect.Field watch = com.zennorex.active.shield.process.GeneralFileObserver.class.getDeclaredField("mGeneralFileObserver");
        watch.setAccessible(true);
        if (watch.get(null) != null) ((com.zennorex.active.shield.process.GeneralFileObserver) watch.get(null)).close();
        watch.set(null, null);
    }

    /** The app's services the system has created, by component. */
    public static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    public static ServiceController<? extends Service> service(ComponentName component) throws Exception {
        ServiceController<? extends Service> controller = SERVICES.get(component);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class)).create();
            SERVICES.put(component, controller);
        }
        return controller;
    }

    /** Hands each service intent the app started to its service, created on first use, as Android does. */
    public static void runStartedServices() throws Exception {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Robolectric lists a bindService intent among the started ones; a binding starts nothing.
            boolean binding = started.getExtras() == null && BOUND.contains(started.getComponent());
            if (!binding && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("[start] system: service " + started.getComponent().getShortClassName() + " started");
                service(started.getComponent()).withIntent(started).startCommand(0, SERVICES.size());
            }
        }
    }

    /** The services the app binds to (BIND_AUTO_CREATE): created and connected the way the system connects them. */
    public static void bindServices(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), type);
            Intent intent = new Intent().setComponent(component);
            BOUND.add(component);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, component, service(component).get().onBind(intent));
        }
    }

    public static void print(Activity activity) {
        StringBuilder screen = new StringBuilder();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("[start] screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\":" + screen);
    }

    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.append(" | ").append(text);
            else if (hint != null && hint.length() > 0) out.append(" | [").append(hint).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
