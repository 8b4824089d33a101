/*
 * Routes each per-model operation of a Realm database to the static helpers of the proxy class for
 * one of sixteen model classes: schema description, column lookup, proxy construction, copy,
 * insert, insert-or-update, JSON import and detached copy. Most methods first settle on a Class,
 * either passed in or read from the object, then test it with equals against the sixteen classes
 * in a fixed order and call the matching proxy method. When nothing matches, they throw the
 * exception built by getMissingProxyClassException. The only state is the unmodifiable
 * MODEL_CLASSES set, filled once at class load, plus the thread's object context, which
 * newInstance sets and clears around each proxy construction. The set, the schema map and every
 * dispatch chain keep separate lists of classes, so a model added to one and not the others is
 * served by some methods and rejected by the rest.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RealmProxyMediator and answers each of its operations with an equals chain over the same
 * sixteen model classes. The class is package-private, so only code in the io.realm package can
 * refer to it by name.
 */
@RealmModule
class DatabaseModulesMediator extends RealmProxyMediator {

    /**
     * Fixed set of the sixteen model classes this mediator serves. It is built once when the class
     * loads and then handed out by every getModelClasses call.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A mutable HashSet is filled first and wrapped only afterwards, so the public view is
        // never seen half-built. HashSet keeps no insertion order, so anything that iterates the
        // result must not rely on the order of the add calls below.
        Set<Class<? extends RealmModel>> modelClasses =
            new HashSet<Class<? extends RealmModel>>(16);
        // The order of these adds has no effect on membership tests. It does match the order of
        // every dispatch chain below, which makes it easy to check that each class appears in all
        // of them.
        modelClasses.add(com.zennorex.active.shield.policy.DBCertificate.class);
        modelClasses.add(com.zennorex.active.shield.database.MaliciousAppCache.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBIP.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBDLPProfile.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBPolicy.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBThreat.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBDomain.class);
        modelClasses.add(com.zennorex.active.shield.database.BetterWiFi.class);
        modelClasses.add(com.zennorex.active.shield.database.AppSigningCertificate.class);
        modelClasses.add(com.zennorex.active.shield.database.events.DBServerConviction.class);
        modelClasses.add(com.zennorex.active.shield.database.events.DBEvent.class);
        modelClasses.add(com.zennorex.active.shield.database.RepackagedAppCache.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBApp.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBCountry.class);
        modelClasses.add(com.zennorex.active.shield.policy.DBDLPPolicy.class);
        // Collections.unmodifiableSet makes add, remove and clear on the returned set throw
        // UnsupportedOperationException, so the set shared by all getModelClasses callers cannot
        // be altered through it.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a fresh map on every call, pairing each model class with the schema description that
     * its proxy reports. Nothing here keeps a reference to the map, so a caller's changes to it do
     * not affect later calls.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Keys are the model classes themselves, not their proxy classes, which matches the
        // members of MODEL_CLASSES. A key put twice would keep only the last value, and each class
        // below is put once.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(16);
        // Each value comes from the proxy's static getExpectedObjectSchemaInfo. A class present in
        // MODEL_CLASSES but left out of this list would simply have no entry, and this method
        // would raise no error for it.
        infoMap.put(com.zennorex.active.shield.policy.DBCertificate.class, com_zennorex_active_shield_policy_DBCertificateRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.database.MaliciousAppCache.class, com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBIP.class, com_zennorex_active_shield_policy_DBIPRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBDLPProfile.class, com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBPolicy.class, com_zennorex_active_shield_policy_DBPolicyRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBThreat.class, com_zennorex_active_shield_policy_DBThreatRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class, com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBDomain.class, com_zennorex_active_shield_policy_DBDomainRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.database.BetterWiFi.class, com_zennorex_active_shield_database_BetterWiFiRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.database.AppSigningCertificate.class, com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.database.events.DBServerConviction.class, com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.database.events.DBEvent.class, com_zennorex_active_shield_database_events_DBEventRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.database.RepackagedAppCache.class, com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBApp.class, com_zennorex_active_shield_policy_DBAppRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBCountry.class, com_zennorex_active_shield_policy_DBCountryRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.policy.DBDLPPolicy.class, com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.getExpectedObjectSchemaInfo());
        // Returned as a plain mutable HashMap, unlike the wrapped set that getModelClasses
        // returns.
        return infoMap;
    }

    /**
     * Returns the column description for one model class, built by that class's proxy from the
     * given schemaInfo. Class.equals compares identity, so only the exact model class matches;
     * passing a proxy class here matches no branch and ends at the exception.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs the inherited check on clazz before any branch is tried, so any failure it raises
        // comes before getMissingProxyClassException is reached.
        checkClass(clazz);

        // Branches are tried in order, so cost grows with position: DBCertificate matches on the
        // first comparison, while DBDLPPolicy, last in the chain, matches only after fifteen
        // failed ones.
        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            // The result is the proxy's own ColumnInfo subtype. copyOrUpdate later casts
            // realm.getSchema().getColumnInfo back to that subtype, so the object built here and
            // that cast must come from the same proxy.
            return com_zennorex_active_shield_policy_DBCertificateRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            return com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            return com_zennorex_active_shield_policy_DBIPRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            return com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            return com_zennorex_active_shield_policy_DBPolicyRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            return com_zennorex_active_shield_policy_DBThreatRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            return com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            return com_zennorex_active_shield_policy_DBDomainRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            return com_zennorex_active_shield_database_BetterWiFiRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            return com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            return com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            return com_zennorex_active_shield_database_events_DBEventRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            return com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            return com_zennorex_active_shield_policy_DBAppRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            return com_zennorex_active_shield_policy_DBCountryRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            // Last branch. A class added to MODEL_CLASSES without a branch here would fall through
            // to the else below, even though the set lists it.
            return com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached only when clazz is none of the sixteen listed classes. The exception is
            // built by the inherited helper and thrown here, so this method never returns null.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps each model class to a fixed name string. The strings are literals rather than values
     * read from Class.getSimpleName, so renaming a model class leaves its returned name unchanged
     * until the literal is edited as well.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // The check runs before the chain, as it does in createColumnInfo, so both methods reject
        // a bad class in the same order.
        checkClass(clazz);

        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            // Each literal equals the simple name of the class it is paired with. All sixteen
            // literals differ, so within this mediator a returned name points back to exactly one
            // class.
            return "DBCertificate";
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            return "MaliciousAppCache";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            return "DBIP";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            return "DBDLPProfile";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            return "DBPolicy";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            return "DBThreat";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            return "DBWiFiAccessPoint";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            return "DBDomain";
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            return "BetterWiFi";
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            return "AppSigningCertificate";
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            return "DBServerConviction";
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            return "DBEvent";
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            return "RepackagedAppCache";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            return "DBApp";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            return "DBCountry";
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            // Example: DBDLPPolicy reaches this branch only after fifteen failed comparisons and
            // then returns "DBDLPPolicy".
            return "DBDLPPolicy";
        } else {
            // An unknown class throws rather than getting a fallback name, so no caller ever
            // receives a name for a class outside the sixteen.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates the proxy object for a row of one model class. The realm, row, column info,
     * default-value flag and excluded field list are stored on the current thread's object context
     * before the no-argument proxy constructor runs. The finally block clears them whatever the
     * outcome.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {

        // The context is fetched once per call and used for both set and clear, so the clear in
        // finally empties the same object that set filled.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // This must come before any constructor call. The constructors below take no
            // arguments, and this context is the only place in this method where these values are
            // stored. The cast of baseRealm to BaseRealm happens inside the try, so a wrong type
            // still reaches the clear in finally.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // The check runs after the context is set but still inside the try, so if it throws,
            // finally still clears the context.
            checkClass(clazz);

            // Example: for DBThreat, five comparisons fail, then the sixth constructs the DBThreat
            // proxy and returns it after clazz.cast.
            if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
                // clazz.cast converts the proxy to E with a run-time check instead of an unchecked
                // generic cast. It succeeds only if the new proxy is an instance of the requested
                // class.
                return clazz.cast(new com_zennorex_active_shield_policy_DBCertificateRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
                return clazz.cast(new com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBIPRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBDLPProfileRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBPolicyRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBThreatRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBDomainRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
                return clazz.cast(new com_zennorex_active_shield_database_BetterWiFiRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
                return clazz.cast(new com_zennorex_active_shield_database_AppSigningCertificateRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
                return clazz.cast(new com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
                return clazz.cast(new com_zennorex_active_shield_database_events_DBEventRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
                return clazz.cast(new com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBAppRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBCountryRealmProxy());
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
                return clazz.cast(new com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy());
            } else {
                // Thrown inside the try, so even for an unknown class the context set above is
                // cleared before the exception leaves the method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing here means one construction's realm, row and column info are not left on
            // the thread for whatever runs on it next. This holds on success, on a thrown
            // exception and on the missing-proxy path alike.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call. A caller that needs a changed set must copy
     * it first.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies or updates an object through the proxy of its model class and returns the proxy's
     * result, passing update, cache and flags through unchanged. Unlike createColumnInfo, it makes
     * no checkClass call, so an object of an unlisted class goes straight to
     * getMissingProxyClassException.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy)
            ? (Class<E>) obj.getClass().getSuperclass()
            : (Class<E>) obj.getClass();


        // Worked case: a managed DBDomain proxy resolves to DBDomain through getSuperclass, and an
        // unmanaged DBDomain resolves to its own class. Both therefore take this chain's DBDomain
        // branch.
        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            // The column info is looked up in the realm's schema by model class and cast to the
            // proxy's ColumnInfo subtype. If the schema held a different subtype for that class,
            // the cast would throw ClassCastException before any copying starts.
            return clazz.cast(com_zennorex_active_shield_policy_DBCertificateRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBCertificateRealmProxy.DBCertificateColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBCertificate.class), (com.zennorex.active.shield.policy.DBCertificate) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.MaliciousAppCacheColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.database.MaliciousAppCache.class), (com.zennorex.active.shield.database.MaliciousAppCache) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBIPRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBIPRealmProxy.DBIPColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBIP.class), (com.zennorex.active.shield.policy.DBIP) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.DBDLPProfileColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDLPProfile.class), (com.zennorex.active.shield.policy.DBDLPProfile) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBPolicyRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBPolicyRealmProxy.DBPolicyColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBPolicy.class), (com.zennorex.active.shield.policy.DBPolicy) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBThreatRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBThreatRealmProxy.DBThreatColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBThreat.class), (com.zennorex.active.shield.policy.DBThreat) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.DBWiFiAccessPointColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class), (com.zennorex.active.shield.policy.DBWiFiAccessPoint) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDomainRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBDomainRealmProxy.DBDomainColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDomain.class), (com.zennorex.active.shield.policy.DBDomain) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            return clazz.cast(com_zennorex_active_shield_database_BetterWiFiRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_database_BetterWiFiRealmProxy.BetterWiFiColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.database.BetterWiFi.class), (com.zennorex.active.shield.database.BetterWiFi) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            return clazz.cast(com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.AppSigningCertificateColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.database.AppSigningCertificate.class), (com.zennorex.active.shield.database.AppSigningCertificate) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.DBServerConvictionColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.database.events.DBServerConviction.class), (com.zennorex.active.shield.database.events.DBServerConviction) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBEventRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_database_events_DBEventRealmProxy.DBEventColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.database.events.DBEvent.class), (com.zennorex.active.shield.database.events.DBEvent) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.RepackagedAppCacheColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.database.RepackagedAppCache.class), (com.zennorex.active.shield.database.RepackagedAppCache) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBAppRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBAppRealmProxy.DBAppColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBApp.class), (com.zennorex.active.shield.policy.DBApp) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBCountryRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBCountryRealmProxy.DBCountryColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBCountry.class), (com.zennorex.active.shield.policy.DBCountry) obj, update, cache, flags));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            // Each branch casts obj to its model type before the proxy call. The cast matches
            // because clazz was read from obj itself: obj is either that class or a proxy whose
            // superclass it is.
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.DBDLPPolicyColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDLPPolicy.class), (com.zennorex.active.shield.policy.DBDLPPolicy) obj, update, cache, flags));
        } else {
            // clazz is already the resolved model class here, so the exception is built from the
            // model class rather than from a proxy class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its model's proxy and shares the caller's cache map with it. As
     * in copyOrUpdate, the model class is read from the object, proxies are mapped to their
     * superclass, and no checkClass is called.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy)
            ? (Class<RealmModel>) object.getClass().getSuperclass()
            : (Class<RealmModel>) object.getClass();

        // Class.equals on Class objects compares identity, so only the exact model class, or a
        // proxy whose superclass it is, can match. An unmanaged subclass of a model class would
        // match no branch.
        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            // The cache is passed by reference, so whatever the proxy records in it during this
            // insert remains in the caller's map after the call returns.
            com_zennorex_active_shield_policy_DBCertificateRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBCertificate) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.insert(realm, (com.zennorex.active.shield.database.MaliciousAppCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBIP) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBDLPProfile) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            com_zennorex_active_shield_policy_DBPolicyRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBPolicy) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            com_zennorex_active_shield_policy_DBThreatRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBThreat) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBWiFiAccessPoint) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            com_zennorex_active_shield_policy_DBDomainRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBDomain) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            com_zennorex_active_shield_database_BetterWiFiRealmProxy.insert(realm, (com.zennorex.active.shield.database.BetterWiFi) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.insert(realm, (com.zennorex.active.shield.database.AppSigningCertificate) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.insert(realm, (com.zennorex.active.shield.database.events.DBServerConviction) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            com_zennorex_active_shield_database_events_DBEventRealmProxy.insert(realm, (com.zennorex.active.shield.database.events.DBEvent) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.insert(realm, (com.zennorex.active.shield.database.RepackagedAppCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            com_zennorex_active_shield_policy_DBAppRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBApp) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            com_zennorex_active_shield_policy_DBCountryRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBCountry) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBDLPPolicy) object, cache);
        } else {
            // No proxy insert has been called on this path, so the exception is thrown before
            // anything is written by this call.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a collection whose elements are expected to share the first element's model class.
     * An empty collection does nothing. Otherwise the first element is inserted on its own and the
     * rest of the same iterator is handed to that proxy's bulk insert.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // The first-element insert and the bulk insert share this one iterator. The bulk call
        // therefore starts just after the first element, and each element is visited once.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache, sized to the collection, serves both the first-element insert and the bulk
        // insert. Anything recorded for the first element is still present while the rest are
        // inserted.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // For an empty collection, hasNext is false: no class is resolved, no proxy is called, no
        // exception is thrown, and the new cache is simply dropped.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy)
                    ? (Class<RealmModel>) object.getClass().getSuperclass()
                    : (Class<RealmModel>) object.getClass();

            // Routing happens twice with the same clazz: here for the first element alone, and
            // again below for all the remaining ones.
            if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
                com_zennorex_active_shield_policy_DBCertificateRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBCertificate) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
                com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.insert(realm, (com.zennorex.active.shield.database.MaliciousAppCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
                com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBIP) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
                com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBDLPProfile) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
                com_zennorex_active_shield_policy_DBPolicyRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBPolicy) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
                com_zennorex_active_shield_policy_DBThreatRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBThreat) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
                com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBWiFiAccessPoint) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
                com_zennorex_active_shield_policy_DBDomainRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBDomain) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
                com_zennorex_active_shield_database_BetterWiFiRealmProxy.insert(realm, (com.zennorex.active.shield.database.BetterWiFi) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
                com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.insert(realm, (com.zennorex.active.shield.database.AppSigningCertificate) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
                com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.insert(realm, (com.zennorex.active.shield.database.events.DBServerConviction) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
                com_zennorex_active_shield_database_events_DBEventRealmProxy.insert(realm, (com.zennorex.active.shield.database.events.DBEvent) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
                com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.insert(realm, (com.zennorex.active.shield.database.RepackagedAppCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
                com_zennorex_active_shield_policy_DBAppRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBApp) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
                com_zennorex_active_shield_policy_DBCountryRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBCountry) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
                com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.insert(realm, (com.zennorex.active.shield.policy.DBDLPPolicy) object, cache);
            } else {
                // If the first element's class is unlisted, the method throws before anything is
                // inserted, and later elements are never examined.
                throw getMissingProxyClassException(clazz);
            }

            // Worked case: for three DBApp objects a, b and c, a was inserted above and the
            // iterator now sits before b, so the DBApp bulk insert consumes b and c. A one-element
            // collection skips this block entirely.
            if (iterator.hasNext()) {
                // The remaining elements are routed by the type of the first one.
                if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
                    // The bulk insert receives the partly consumed iterator, not the collection,
                    // so it continues from the second element and never sees the first one again.
                    com_zennorex_active_shield_policy_DBCertificateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
                    com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
                    com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
                    com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
                    com_zennorex_active_shield_policy_DBPolicyRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
                    com_zennorex_active_shield_policy_DBThreatRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
                    com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
                    com_zennorex_active_shield_policy_DBDomainRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
                    com_zennorex_active_shield_database_BetterWiFiRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
                    com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
                    com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
                    com_zennorex_active_shield_database_events_DBEventRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
                    com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
                    com_zennorex_active_shield_policy_DBAppRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
                    com_zennorex_active_shield_policy_DBCountryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
                    com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Uses the same class resolution and dispatch as the single-object insert, except that each
     * branch calls the proxy's insertOrUpdate with the shared cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (obj instanceof RealmObjectProxy)
            ? (Class<RealmModel>) obj.getClass().getSuperclass()
            : (Class<RealmModel>) obj.getClass();

        // Example: an unmanaged DBCertificate resolves to itself and matches here on the first
        // comparison. A DBCertificate proxy resolves to the same class through getSuperclass and
        // matches here too.
        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            com_zennorex_active_shield_policy_DBCertificateRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBCertificate) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.MaliciousAppCache) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBIP) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBDLPProfile) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            com_zennorex_active_shield_policy_DBPolicyRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBPolicy) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            com_zennorex_active_shield_policy_DBThreatRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBThreat) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBWiFiAccessPoint) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            com_zennorex_active_shield_policy_DBDomainRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBDomain) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            com_zennorex_active_shield_database_BetterWiFiRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.BetterWiFi) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.AppSigningCertificate) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.events.DBServerConviction) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            com_zennorex_active_shield_database_events_DBEventRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.events.DBEvent) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.RepackagedAppCache) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            com_zennorex_active_shield_policy_DBAppRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBApp) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            com_zennorex_active_shield_policy_DBCountryRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBCountry) obj, cache);
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBDLPPolicy) obj, cache);
        } else {
            // Thrown before any proxy call, so for an unknown class this call writes nothing.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert: one cache sized to the collection, the first element routed
     * on its own, and the remaining iterator passed to the same proxy's bulk insertOrUpdate.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // objects.size() is only a capacity hint, so an empty collection still gets a valid empty
        // map.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection runs nothing and raises no exception.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy)
                    ? (Class<RealmModel>) object.getClass().getSuperclass()
                    : (Class<RealmModel>) object.getClass();

            // The first element is dispatched here, and an unlisted type throws before any element
            // is written.
            if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
                com_zennorex_active_shield_policy_DBCertificateRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBCertificate) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
                com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.MaliciousAppCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
                com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBIP) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
                com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBDLPProfile) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
                com_zennorex_active_shield_policy_DBPolicyRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBPolicy) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
                com_zennorex_active_shield_policy_DBThreatRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBThreat) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
                com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBWiFiAccessPoint) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
                com_zennorex_active_shield_policy_DBDomainRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBDomain) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
                com_zennorex_active_shield_database_BetterWiFiRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.BetterWiFi) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
                com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.AppSigningCertificate) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
                com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.events.DBServerConviction) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
                com_zennorex_active_shield_database_events_DBEventRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.events.DBEvent) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
                com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.database.RepackagedAppCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
                com_zennorex_active_shield_policy_DBAppRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBApp) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
                com_zennorex_active_shield_policy_DBCountryRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBCountry) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
                com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.policy.DBDLPPolicy) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }

            // Skipped when the collection held one element. Otherwise the iterator continues from
            // the second element.
            if (iterator.hasNext()) {
                // The remaining elements are routed by the type of the first one.
                if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
                    // Receives the same cache that the first element's call used, so both halves
                    // of the work see the same recorded entries.
                    com_zennorex_active_shield_policy_DBCertificateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
                    com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
                    com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
                    com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
                    com_zennorex_active_shield_policy_DBPolicyRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
                    com_zennorex_active_shield_policy_DBThreatRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
                    com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
                    com_zennorex_active_shield_policy_DBDomainRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
                    com_zennorex_active_shield_database_BetterWiFiRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
                    com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
                    com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
                    com_zennorex_active_shield_database_events_DBEventRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
                    com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
                    com_zennorex_active_shield_policy_DBAppRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
                    com_zennorex_active_shield_policy_DBCountryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
                    com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates an object of the requested model class from a JSONObject by delegating to
     * that class's proxy, with update passed through. The declared JSONException lets errors
     * raised by the proxies while reading json pass to the caller unchanged.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Here the class comes from the caller rather than from an object, so it is checked before
        // the chain runs.
        checkClass(clazz);

        // Example: requesting DBIP fails two comparisons, matches the third, and returns the DBIP
        // proxy's result cast to E.
        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBCertificateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBIPRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBPolicyRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBThreatRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDomainRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            return clazz.cast(com_zennorex_active_shield_database_BetterWiFiRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            return clazz.cast(com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBEventRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBAppRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBCountryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // Reached for any class outside the sixteen, before json is read at all.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the requested model class from an android.util.JsonReader through its
     * proxy. The proxy advances the shared reader, so on return the reader sits wherever that
     * proxy stopped. Any IOException from the reader passes straight through.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // The class is checked before the reader is handed to any proxy.
        checkClass(clazz);

        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBCertificateRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBIPRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBPolicyRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBThreatRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDomainRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            return clazz.cast(com_zennorex_active_shield_database_BetterWiFiRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            return clazz.cast(com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBEventRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBAppRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBCountryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            // As in every branch here, clazz.cast checks the proxy's result against the requested
            // class at run time instead of relying on an unchecked generic cast.
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // No proxy receives the reader on this path, so an unlisted class consumes no input
            // from the stream.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes a detached copy through the object's model proxy, passing 0 as the starting depth
     * together with the caller's maxDepth and cache. The class is always taken from the
     * superclass, so realmObject must be a proxy instance. An unmanaged model object would resolve
     * to its superclass rather than to itself and miss its own branch.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Example: a managed DBCountry proxy has DBCountry as its superclass and takes the
        // fifteenth branch of this chain.
        if (clazz.equals(com.zennorex.active.shield.policy.DBCertificate.class)) {
            // The literal 0 is the depth of the root object. maxDepth and cache are handed on
            // exactly as received.
            return clazz.cast(com_zennorex_active_shield_policy_DBCertificateRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBCertificate) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.database.MaliciousAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_MaliciousAppCacheRealmProxy.createDetachedCopy((com.zennorex.active.shield.database.MaliciousAppCache) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBIP.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBIPRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBIP) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPProfile.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBDLPProfile) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBPolicy.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBPolicyRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBPolicy) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBThreat.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBThreatRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBThreat) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBWiFiAccessPoint.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBWiFiAccessPointRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBWiFiAccessPoint) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDomain.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDomainRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBDomain) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.database.BetterWiFi.class)) {
            return clazz.cast(com_zennorex_active_shield_database_BetterWiFiRealmProxy.createDetachedCopy((com.zennorex.active.shield.database.BetterWiFi) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.database.AppSigningCertificate.class)) {
            return clazz.cast(com_zennorex_active_shield_database_AppSigningCertificateRealmProxy.createDetachedCopy((com.zennorex.active.shield.database.AppSigningCertificate) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBServerConviction.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBServerConvictionRealmProxy.createDetachedCopy((com.zennorex.active.shield.database.events.DBServerConviction) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.database.events.DBEvent.class)) {
            return clazz.cast(com_zennorex_active_shield_database_events_DBEventRealmProxy.createDetachedCopy((com.zennorex.active.shield.database.events.DBEvent) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.database.RepackagedAppCache.class)) {
            return clazz.cast(com_zennorex_active_shield_database_RepackagedAppCacheRealmProxy.createDetachedCopy((com.zennorex.active.shield.database.RepackagedAppCache) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBApp.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBAppRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBApp) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBCountry.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBCountryRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBCountry) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.zennorex.active.shield.policy.DBDLPPolicy.class)) {
            return clazz.cast(com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy.createDetachedCopy((com.zennorex.active.shield.policy.DBDLPPolicy) realmObject, 0, maxDepth, cache));
        } else {
            // Any object whose superclass is not one of the sixteen classes ends here with the
            // missing-proxy exception.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns true on every call. It takes no input and reads no state.
     */
    @Override
    public  boolean transformerApplied() {
        return true;
    }
}
