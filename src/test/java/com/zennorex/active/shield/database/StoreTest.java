/*
 * Tests the Realm-backed event store used through ActiveShieldEventRoutines and the policy store
 * reached through Shield. Before each test every DBEvent row is deleted in a transaction on the
 * default Realm, so counts and orders depend only on what that test adds. add builds an event with
 * a timestamp and a server conviction and stores it, returning the new event's id.
 */
package com.zennorex.active.shield.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.database.events.DBServerConviction;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.DBPolicy;
import com.zennorex.active.shield.policy.Shield;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's two stores as ActiveShieldApplication opens them: threat events and the agent policy. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noEventsYet() {
        // Realm only allows deletes inside a transaction; the instance opened here is closed once
        // the delete is committed.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(DBEvent.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Every conviction is marked as a successful server response, so only the convicted flag
     * decides whether listings include the event.
     */
    private String add(EventType type, long timestamp, boolean convictedByScorpion) {
        DBEvent event = new DBEvent(type);
        event.setTimestamp(timestamp);
        DBServerConviction conviction = new DBServerConviction();
        conviction.realmSet$serverRespondedSuccessfully(true);
        conviction.realmSet$convictedByScorpion(convictedByScorpion);
        return ActiveShieldEventRoutines.AddEvent(context, event, conviction);
    }

    /**
     * Keeps list order, so array equality also checks ordering.
     */
    private static String[] ids(ArrayList<ActiveShieldEvent> events) {
        return events.stream().map(ActiveShieldEvent::getEventId).toArray(String[]::new);
    }

    @Test
    public void eventsAreStoredFoundByIdAndTypeListedNewestFirstAndSoftDeleted() {
        // The third event is the newest at 3000 but not convicted, so it must stay out of every
        // listing below.
        String older = add(EventType.ROOT, 1000, true);
        String newer = add(EventType.NETWORK_MITM, 2000, true);
        add(EventType.ROOT, 3000, false);

        // only what the server convicted counts (convictedByServer.* link path), newest first
        assertArrayEquals(new String[]{newer, older}, ids(ActiveShieldEventRoutines.GetAllEvents(false)));
        // Lookup by id works for a listed, convicted event.
        assertNotNull(ActiveShieldEventRoutines.GetEventWithId(older));
        // Only the older ROOT event is returned; the unconvicted ROOT event at 3000 is excluded
        // here too.
        assertArrayEquals(new String[]{older}, ids(ActiveShieldEventRoutines.GetEventsByType(EventType.ROOT)));

        // Removal is soft: the event drops out of default listings and the type query, yet
        // GetAllEvents(true) still returns it.
        ActiveShieldEventRoutines.RemoveEvent(context, older, new Date());
        assertArrayEquals(new String[]{newer}, ids(ActiveShieldEventRoutines.GetAllEvents(false)));
        assertEquals(0, ActiveShieldEventRoutines.GetEventsByType(EventType.ROOT).size());
        // With removed events included, order stays newest first: the MITM event at 2000, then the
        // removed ROOT event at 1000.
        assertEquals(Arrays.asList(newer, older), Arrays.asList(ids(ActiveShieldEventRoutines.GetAllEvents(true))));
    }

    @Test
    public void savedPolicyIsTheOneShieldGives() throws InterruptedException {
        DBPolicy first = new DBPolicy("policy-1");
        first.setBlackListRule("none");
        first.setWhiteListedApps(new ArrayList<>(Arrays.asList("com.example.old")));
        Shield.getInstance().savePolicy(first);
        Thread.sleep(5); // a later save carries a later stamp
        DBPolicy second = new DBPolicy("policy-2");
        second.setBlackListRule("none");
        second.setWhiteListedApps(new ArrayList<>(Arrays.asList("com.example.mail", "com.example.chat")));
        Shield.getInstance().savePolicy(second);

        // getPolicy returns the later save, and its whitelist comes back in the order it was set.
        assertEquals("policy-2", Shield.getInstance().getPolicy().getId());
        assertArrayEquals(new String[]{"com.example.mail", "com.example.chat"},
                Shield.getInstance().getPolicy().getWhiteListedApps());
    }
}
