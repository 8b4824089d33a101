/*
 * Realm model that holds only a country short code.
 */
package com.zennorex.active.shield.policy;

import io.realm.RealmObject;

public class DBCountry extends RealmObject {
    private String shortCode;

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }
}
