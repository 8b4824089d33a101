/*
 * Checks enforcement scheduling for an active ROOT threat on an activated install. setUp activates
 * through ScreensTest.activated and tearDown stops the company server. Each test creates a threat
 * and calls EnforceHandler.Enforce. It then reads the enforce_schedule preferences, whose keys are
 * the threat UUID's hashCode as a string and whose values end with a comma and a delay. The first
 * test then runs the launcher service's looper past that delay to see Home relaunched.
 */
package com.zennorex.active.shield.enforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.ScreensTest;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.EventType;

import companyserver.CompanyServer;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An active threat whose policy action is "enforce" schedules the relaunch of the app. */
@RunWith(RobolectricTestRunner.class)
public class EnforceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ScreensTest.activated();
    }

    @After
    public void tearDown() {
        CompanyServer.stop();
    }

    @Test
    public void enforcedThreatRelaunchesHomeWithEnforcementDialog() throws Exception {
        // The returned id must be a UUID string, because the schedule key is derived from
        // UUID.fromString.
        String id = ScreensTest.threat(EventType.ROOT, null);

        EnforceHandler.Enforce(app, true);

        // The key is the decimal string of the UUID's hashCode, which may be negative.
        String alarm = String.valueOf(UUID.fromString(id).hashCode());
        String entry = app.getSharedPreferences("enforce_schedule", 0).getString(alarm, "");
        // The entry must end with ,120000, the delay idled past below; a missing entry reads as
        // the empty string and fails with it as the message.
        assertTrue(entry, entry.endsWith(",120000"));
        // Running the started services creates EnforceLauncherService so its instance can be
        // fetched from AppStart.SERVICES.
        AppStart.runStartedServices();
        EnforceLauncherService service = (EnforceLauncherService) AppStart.SERVICES.get(
                new ComponentName(app, EnforceLauncherService.class)).get();
        // Advancing the service handler's looper by 121 seconds, one second beyond 120000 ms, lets
        // the scheduled relaunch run.
        shadowOf(((android.os.Handler) service.mServiceHandler).getLooper()).idleFor(Duration.ofSeconds(121));

        // The relaunch must target Home and carry the alarm key under ENFORCE_ALARM_ID.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(alarm, relaunch.getStringExtra(HomeActivity.ENFORCE_ALARM_ID));
        // Building Home from the relaunch intent must show a dialog whose collected text contains
        // the enforcement_message string.
        Robolectric.buildActivity(HomeActivity.class, relaunch).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StringBuilder text = new StringBuilder();
        AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue(text.toString(), text.toString().contains(app.getString(com.zennorex.active.shield.R.string.enforcement_message)));
    }

    /** A risk the user accepted stays accepted through the policy's override interval, at which it is enforced. */
    @Test
    public void acceptedRiskIsEnforcedAtTheOverrideInterval() throws Exception {
        String id = ScreensTest.threat(EventType.ROOT, null);
        // Marking the threat suppressed before enforcing stands for the user accepting the risk.
        ActiveShieldEventRoutines.UpdateSuppressStatus(id, true, new Date());

        EnforceHandler.Enforce(app, true);

        // Enforcing keeps the suppressed flag and schedules with 3600000 instead of 120000.
        assertTrue(ActiveShieldEventRoutines.GetSuppressStatus(id));
        String entry = app.getSharedPreferences("enforce_schedule", 0).getString(String.valueOf(UUID.fromString(id).hashCode()), "");
        assertTrue(entry, entry.endsWith(",3600000"));
    }

    @Test
    public void stopPurgesSchedule() throws Exception {
        ScreensTest.threat(EventType.ROOT, null);
        EnforceHandler.Enforce(app, true);

        // Enforce with false must leave no entry at all in enforce_schedule.
        EnforceHandler.Enforce(app, false);

        assertTrue(app.getSharedPreferences("enforce_schedule", 0).getAll().isEmpty());
    }
}
