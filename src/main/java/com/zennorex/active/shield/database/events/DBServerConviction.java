/*
 * Holds the server's verdict on an event as a Realm record linked from DBEvent. It has three
 * verdict flags plus a flag for whether the server responded successfully. The fields are public
 * and can also be reached through realmGet$ and realmSet$ accessors, each of which reads or writes
 * exactly one field.
 */
package com.zennorex.active.shield.database.events;

import io.realm.RealmObject;
import io.realm.com_zennorex_active_shield_database_events_DBServerConvictionRealmProxyInterface;

public class DBServerConviction extends RealmObject implements com_zennorex_active_shield_database_events_DBServerConvictionRealmProxyInterface {
    public boolean convictedByScorpion;
    public boolean convictedByMl;
    public boolean suspicious;

    /**
     * All four flags default to false, so a record created before any response reads as an
     * unanswered, unconvicted event.
     */
    public boolean serverRespondedSuccessfully = false;

    @Override
    public boolean realmGet$convictedByMl() {
        return convictedByMl;
    }

    @Override
    public boolean realmGet$convictedByScorpion() {
        return convictedByScorpion;
    }

    @Override
    public boolean realmGet$serverRespondedSuccessfully() {
        return serverRespondedSuccessfully;
    }

    @Override
    public boolean realmGet$suspicious() {
        return suspicious;
    }

    @Override
    public void realmSet$convictedByMl(boolean convictedByMl) {
        this.convictedByMl = convictedByMl;
    }

    @Override
    public void realmSet$convictedByScorpion(boolean convictedByScorpion) {
        this.convictedByScorpion = convictedByScorpion;
    }

    @Override
    public void realmSet$serverRespondedSuccessfully(boolean serverRespondedSuccessfully) {
        this.serverRespondedSuccessfully = serverRespondedSuccessfully;
    }

    @Override
    public void realmSet$suspicious(boolean suspicious) {
        this.suspicious = suspicious;
    }
}
