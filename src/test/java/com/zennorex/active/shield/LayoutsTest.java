package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.tabs.TabLayout;
import com.zennorex.active.shield.activation.IntuneConfigurationActivity;
import com.zennorex.active.shield.dlp.FirewallActivity;
import com.zennorex.active.shield.view.RiskGaugeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The layouts of the screens the other tests don't open (the firewall pages, the app security and
 * permission lists, the sign-in screens, the floating window), inflated by the real classes that use them, with the ids
 * those classes look up, of the types they cast to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Before
    public void host() throws Exception {
        AppStart.freshProcess();
        AppStart.device();
        AppStart.installProviders();
    }

    private static <T extends View> T view(Activity activity, int id, Class<T> type) {
        View view = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        assertTrue(type.isInstance(view));
        return type.cast(view);
    }

    @Test
    public void firewallPagesInflateTheirLists() throws Exception {
        Activity activity = Robolectric.buildActivity(FirewallActivity.class).setup().get();
        AppStart.settle();
        ViewPager pager = view(activity, R.id.firewall_pager, ViewPager.class);
        assertEquals(3, view(activity, R.id.firewall_tab, TabLayout.class).getTabCount());
        int[] lists = {R.id.ip_firewall_list, R.id.app_firewall_list, R.id.geo_firewall_list};
        for (int page = 0; page < lists.length; page++) {
            pager.setCurrentItem(page);
            AppStart.settle();
            view(activity, lists[page], RecyclerView.class);
        }
    }

    @Test
    public void appListsInflate() throws Exception {
        Activity security = Robolectric.buildActivity(AppSecurityActivity.class).setup().get();
        AppStart.settle();
        view(security, R.id.app_security_list, RecyclerView.class);
        Activity permissions = Robolectric.buildActivity(AppsPermissionActivity.class).setup().get();
        AppStart.settle();
        view(permissions, R.id.app_permission_list, RecyclerView.class);
    }

    @Test
    public void signInScreensInflate() throws Exception {
        Activity social = Robolectric.buildActivity(SocialAuthActivity.class).setup().get();
        view(social, R.id.guest_sign_in, Button.class);
        view(social, R.id.sign_in_button, SignInButton.class);
        social.findViewById(R.id.guest_sign_in).performClick(); // H13: the guest path (nothing starts this screen)
        assertTrue(AuthTypePreference.isGuest(social));
        assertEquals(MainActivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
        Activity intune = Robolectric.buildActivity(IntuneConfigurationActivity.class).setup().get();
        view(intune, R.id.toolbar, Toolbar.class);
    }

    @Test
    public void floatingWindowShowsTheGauge() throws Exception {
        FloatingThreatWindowService service = Robolectric.buildService(FloatingThreatWindowService.class).create().get();
        AppStart.settle();
        View window = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews().get(0);
        assertTrue(window.findViewById(R.id.floating_risk_gauge) instanceof RiskGaugeView);
    }
}
