/*
 * Declares a Realm schema module whose classes cover policy, DLP profile, app cache, Wi-Fi,
 * signing certificate and event data. A Realm configured with this module contains exactly these
 * model classes. Any new model class used with such a Realm has to be listed here as well, or
 * Realm rejects queries and writes on it because the class is not part of the schema.
 */
package com.zennorex.active.shield;

import com.zennorex.active.shield.database.AppSigningCertificate;
import com.zennorex.active.shield.database.BetterWiFi;
import com.zennorex.active.shield.database.MaliciousAppCache;
import com.zennorex.active.shield.database.RepackagedAppCache;
import com.zennorex.active.shield.database.events.DBEvent;
import com.zennorex.active.shield.database.events.DBServerConviction;
import com.zennorex.active.shield.policy.DBApp;
import com.zennorex.active.shield.policy.DBCertificate;
import com.zennorex.active.shield.policy.DBCountry;
import com.zennorex.active.shield.policy.DBDLPPolicy;
import com.zennorex.active.shield.policy.DBDLPProfile;
import com.zennorex.active.shield.policy.DBDomain;
import com.zennorex.active.shield.policy.DBIP;
import com.zennorex.active.shield.policy.DBPolicy;
import com.zennorex.active.shield.policy.DBThreat;
import com.zennorex.active.shield.policy.DBWiFiAccessPoint;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        DBPolicy.class,
        DBApp.class,
        DBCertificate.class,
        DBIP.class,
        DBThreat.class,
        DBWiFiAccessPoint.class,
        DBEvent.class,
        DBServerConviction.class,
        DBDLPPolicy.class,
        DBDLPProfile.class,
        DBCountry.class,
        DBDomain.class,
        RepackagedAppCache.class,
        MaliciousAppCache.class,
        BetterWiFi.class,
        AppSigningCertificate.class,
})
public class DatabaseModules {
}
