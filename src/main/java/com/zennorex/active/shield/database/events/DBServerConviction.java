package com.zennorex.active.shield.database.events;

import io.realm.RealmObject;

public class DBServerConviction extends RealmObject {
    public boolean convictedByScorpion;
    public boolean convictedByMl;
    public boolean suspicious;

    /**
     * Stays false until it is explicitly set after creation.
     */
    public boolean serverRespondedSuccessfully = false;
}
