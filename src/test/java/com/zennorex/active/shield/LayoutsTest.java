/*
 * Checks that the layouts behind the firewall pages, the app security and permission lists, the
 * sign-in screens and the floating window inflate with the ids and view types their classes use.
 * Each test seeds only the data a list needs so that its first row gets bound. It then builds the
 * activity or service through Robolectric and calls AppStart.settle so background loading
 * finishes. Views are checked last, through the view and row helpers. These helpers turn a missing
 * id or a wrong type into an assertion failure whose message is the resource entry name.
 */
package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.SignInButton;
import com.belbefen.poseidon.traffic.endpoint.policy.DLPPolicy;
import com.belbefen.poseidon.traffic.endpoint.policy.Profile;
import com.google.android.material.tabs.TabLayout;
import com.zennorex.active.shield.activation.IntuneConfigurationActivity;
import com.zennorex.active.shield.database.FirewallDatabase;
import com.zennorex.active.shield.dlp.FirewallActivity;
import com.zennorex.active.shield.model.Firewall;
import com.zennorex.active.shield.view.RiskGaugeView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The layouts of the screens the other tests don't open (the firewall pages, the app security and
 * permission lists, the sign-in screens, the floating window), inflated by the real classes that use them, with the ids
 * those classes look up, of the types they cast to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Runs before every test, so each one starts from the same process, device and providers set
     * up by AppStart.
     */
    @Before
    public void host() throws Exception {
        AppStart.freshProcess();
        AppStart.device();
        AppStart.installProviders();
    }

    /**
     * Looks the id up in the activity's current view tree and fails with the entry name (such as
     * "firewall_pager") when it is absent, then checks the type. It returns the view already cast,
     * so callers can use it as that type directly.
     */
    private static <T extends View> T view(Activity activity, int id, Class<T> type) {
        View view = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        assertTrue(type.isInstance(view));
        return type.cast(view);
    }

    /** The list's row at the position, bound with data, holds each id with the type its adapter casts it to. */
    private static void row(RecyclerView list, int position, Object... idsAndTypes) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // reading itemView then throws before any assertion, so callers settle before calling
        // this.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The varargs alternate id then Class, so the loop steps by two; rows[0] below holds 8
        // entries, which is 4 id and type pairs, and an odd count would index past the end.
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            View view = row.findViewById((Integer) idsAndTypes[i]);
            // isInstance is false for null, so an id missing from the row fails just like a wrong
            // type, with the entry name as the message.
            assertTrue(row.getResources().getResourceEntryName((Integer) idsAndTypes[i]), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
        }
    }

    /** Rows: an installed app, an IP rule stored for it, a country of the stored DLP policy's profile. */
    @Test
    public void firewallPagesInflateTheirLists() throws Exception {
        // The installed app gives the app page its row, and its uid is what the IP rule is stored
        // under.
        AppStart.install("com.example.notes", "Notes");
        Firewall rule = new Firewall();
        rule.setType(Firewall.Type.IP);
        rule.setIp("203.0.113.7");
        rule.setAppPackageName("com.example.notes", RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo("com.example.notes", 0).uid);
        // The rule is stored before the activity is built, so the IP page finds it when it first
        // loads.
        new FirewallDatabase(RuntimeEnvironment.getApplication()).updateIpFirewall(new ArrayList<>(Arrays.asList(rule)), true);
        // Empty URL and IP arrays with a single country leave the geo page exactly one entry to
        // show at position 0.
        Profile profile = new Profile();
        profile.setName("blocked");
        profile.setUrl(new String[0]);
        profile.setIp(new String[0]);
        profile.setCountry(new String[]{"KP"});
        DLPPolicy dlp = new DLPPolicy();
        dlp.setProfiles(new Profile[]{profile});
        DLPDriver.SaveDBDLPPolicy(dlp);

        // setup drives the activity through create, start and resume; settle then lets its list
        // loading finish.
        Activity activity = Robolectric.buildActivity(FirewallActivity.class).setup().get();
        AppStart.settle();
        ViewPager pager = view(activity, R.id.firewall_pager, ViewPager.class);
        // Three tabs, one for each of the three lists checked below.
        assertEquals(3, view(activity, R.id.firewall_tab, TabLayout.class).getTabCount());
        int[] lists = {R.id.ip_firewall_list, R.id.app_firewall_list, R.id.geo_firewall_list};
        // rows[page] pairs by index with lists[page]: 0 is the IP page, 1 the app page and 2 the
        // geo page.
        Object[][] rows = {
                {R.id.ip_, TextView.class, R.id.ip_app_name, TextView.class, R.id.ip_app_icon, ImageView.class, R.id.firewall_ip_switch_, Switch.class},
                {R.id.firewall_app_icon_, ImageView.class, R.id.firewall_name_app_, TextView.class,
                        R.id.firewall_data_consumption_size, TextView.class, R.id.firewall_switch_, Switch.class},
                {R.id.firewall_country_flag, ImageView.class, R.id.firewall_country_name, TextView.class,
                        R.id.firewall_data_consumption_size_geo, TextView.class, R.id.firewall_geo_switch_, Switch.class}};
        for (int page = 0; page < lists.length; page++) {
            // Each page is selected and settled before its list is looked up, because a ViewPager
            // only keeps pages near the current one created.
            pager.setCurrentItem(page);
            AppStart.settle();
            row(view(activity, lists[page], RecyclerView.class), 0, rows[page]);
        }
    }

    @Test
    public void appListsInflate() throws Exception {
        // The camera permission gives the app something for the permission list to show.
        AppStart.install("com.example.notes", "Notes", android.Manifest.permission.CAMERA);
        Activity security = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AppSecurityActivity.class)
                .putExtra(AppSecurityActivity.SHOW_APPS_EXTRA, true));
        RecyclerView apps = view(security, R.id.app_security_list, RecyclerView.class);
        // Position 0 is a header whose item view type is its layout id, so the first app row is at
        // position 1.
        assertEquals(R.layout.app_sec_header_row, apps.findViewHolderForAdapterPosition(0).getItemViewType());
        row(apps, 1, R.id.application_security_container, View.class, R.id.malicious_indicator, TextView.class,
                R.id.app_sec_name, TextView.class, R.id.app_sec_data_size, TextView.class, R.id.circle_status, View.class,
                R.id.safety_status_label, TextView.class);
        Activity permissions = Robolectric.buildActivity(AppsPermissionActivity.class).setup().get();
        AppStart.settle();
        row(view(permissions, R.id.app_permission_list, RecyclerView.class), 0, R.id.app_perm_icon, ImageView.class,
                R.id.name_app_, TextView.class, R.id.version_app_, TextView.class, R.id.permission_info, TextView.class);
    }

    @Test
    public void signInScreensInflate() throws Exception {
        Activity social = Robolectric.buildActivity(SocialAuthActivity.class).setup().get();
        view(social, R.id.guest_sign_in, Button.class);
        view(social, R.id.sign_in_button, SignInButton.class);
        // Google sign-in, with no Google Play services here (the tap lands on the sign-in button's own button)
        ((android.view.ViewGroup) social.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        AppStart.settle();
        // The toast is the only outcome checked for this click.
        assertEquals("Unable to Sign In", ShadowToast.getTextOfLatestToast());
        ((SocialAuthActivity) social).onConnected(null); // Google Play services connects the account
        // onConnected stores the authenticated type and starts MainActivity.
        assertEquals(AuthTypePreference.AuthType.AUTHENTICATED, AuthTypePreference.getAuthType(social));
        assertEquals(MainActivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
        social.findViewById(R.id.guest_sign_in).performClick(); // The guest path (nothing starts this screen)
        assertTrue(AuthTypePreference.isGuest(social));
        // getNextStartedActivity takes intents off the queue, so this second call sees the start
        // from the guest click and not the one left by onConnected.
        assertEquals(MainActivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
        Activity intune = Robolectric.buildActivity(IntuneConfigurationActivity.class).setup().get();
        // For this screen only the toolbar's id and type are checked.
        view(intune, R.id.toolbar, Toolbar.class);
    }

    @Test
    public void floatingWindowShowsTheGauge() throws Exception {
        // Only create is run; the floating window is expected to be added by then.
        FloatingThreatWindowService service = Robolectric.buildService(FloatingThreatWindowService.class).create().get();
        AppStart.settle();
        // The shadow window manager records every view added to it; index 0 is the first one,
        // which is the service's floating window.
        View window = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews().get(0);
        assertTrue(window.findViewById(R.id.floating_risk_gauge) instanceof RiskGaugeView);
    }
}
