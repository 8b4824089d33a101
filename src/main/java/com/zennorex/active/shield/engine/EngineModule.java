/*
 * Declares a library Realm module covering the engine's six cached model classes and builds the
 * configuration for the engine's own database file, which uses only that module.
 */
package com.zennorex.active.shield.engine;

import com.zennorex.active.shield.engine.app.AppStatus;
import com.zennorex.active.shield.engine.db.model.AppThreatCache;
import com.zennorex.active.shield.engine.db.model.BetterWiFi;
import com.zennorex.active.shield.engine.db.model.DeviceThreatCache;
import com.zennorex.active.shield.engine.db.model.MalwareCache;
import com.zennorex.active.shield.engine.db.model.NetworkThreatCache;

import io.realm.RealmConfiguration;
import io.realm.annotations.RealmModule;

@RealmModule(classes = { AppThreatCache.class, NetworkThreatCache.class, DeviceThreatCache.class, MalwareCache.class, BetterWiFi.class, AppStatus.class }, library = true)
public class EngineModule {

    // A higher schemaVersion needs a matching step in ThreatDatabaseMigration, which Realm runs
    // when the file on disk has an older version.
    public static RealmConfiguration GetConfiguration() {
        return new RealmConfiguration.Builder()
                .name("scan-engine.realm")
                .modules(new EngineModule())
                .migration(new ThreatDatabaseMigration())
                .schemaVersion(5)
                .build();
    }

}
