/*
 * Upgrades the threat database schema in place, one version at a time. Each block handles one
 * starting version and advances oldVersion, so a single migrate call runs every later step in
 * order. For example, starting at version 2 runs the steps for versions 2, 3 and 4.
 */
package com.zennorex.active.shield.engine;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class ThreatDatabaseMigration implements RealmMigration{

    /**
     * Consecutive schema versions 1 to 5; the blocks in migrate cover starting versions 0 through
     * 4.
     */
    static final int VERSION_1 = 1;
    static final int VERSION_2 = VERSION_1 + 1;
    static final int VERSION_3 = VERSION_2 + 1;
    static final int VERSION_4 = VERSION_3 + 1;
    static final int VERSION_5 = VERSION_4 + 1;

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if(oldVersion == 0){
            schema.get("DeviceThreatCache")
                    .addField("reason", String.class);
            oldVersion ++;
        }

        if(oldVersion == 1){
            schema.get("NetworkThreatCache")
                    .addRealmListField("httpsCertSHA1", String.class);
            oldVersion++;
        }

        if(oldVersion == 2){
            schema.get("AppThreatCache")
                    .addField("convictedBy", String.class);

            // Replaces the two separate conviction fields with one string field; values in the
            // removed fields are not carried over.
            RealmObjectSchema malwareCache = schema.get("MalwareCache");
            malwareCache
                    .removeField("convictedByML")
                    .removeField("convictedByAnalyst")
                    .addField("convictedBy", String.class);
            oldVersion++;
        }

        if(oldVersion == 3){
            RealmObjectSchema appStatus = schema.create("AppStatus");
            appStatus
                    .addField("fileSha256", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("appId", String.class)
                    .addField("packageName", String.class)
                    .addField("remoteUrl", String.class)
                    .addField("transferId", int.class);

            oldVersion++;
        }

        // Last step, so oldVersion is not advanced.
        if(oldVersion == 4){
            schema.get("NetworkThreatCache")
                    .addField("rawResponse", String.class);
        }

    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal and share hash 37, so separately created migrations are
        // treated as the same one.
        return obj instanceof ThreatDatabaseMigration;
    }

    @Override
    public int hashCode() {
        return 37;
    }
}
