/*
 * Routes Realm operations for six model classes to static methods on each class's matching proxy
 * class, so the library can handle this group of models through one object. Each dispatching
 * method compares a Class with equals against the six model classes. That Class is either passed
 * in or taken from an object. When nothing matches, the method throws the exception built by
 * getMissingProxyClassException. getModelClasses and getExpectedObjectSchemaInfoMap describe the
 * same six classes that every dispatch chain tests, so adding a model means editing all of them
 * together. The only state here is the static read-only class set, apart from
 * BaseRealm.objectContext, which newInstance fills before building a proxy and clears afterwards.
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
 * A RealmProxyMediator for the given RealmModel classes.
 */
@RealmModule
class EngineModuleMediator extends RealmProxyMediator {

    /**
     * The fixed set of model classes this mediator accepts, built once during class
     * initialization. A class listed here but left out of a dispatch chain would reach
     * getMissingProxyClassException in that method.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Initial capacity 6 with the default 0.75 load factor rounds up to a table of 8 with a
        // resize threshold of 6, so the six adds below fit without rehashing.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(6);
        // Order of the adds does not matter: a HashSet keeps no order, and the dispatch methods
        // test classes through their own equals chains, not through this set.
        modelClasses.add(com.zennorex.active.shield.engine.db.model.MalwareCache.class);
        modelClasses.add(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class);
        modelClasses.add(com.zennorex.active.shield.engine.app.AppStatus.class);
        modelClasses.add(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class);
        modelClasses.add(com.zennorex.active.shield.engine.db.model.BetterWiFi.class);
        modelClasses.add(com.zennorex.active.shield.engine.db.model.AppThreatCache.class);
        // Only the read-only view is published and the local set is not kept elsewhere, so callers
        // of getModelClasses cannot add or remove entries after initialization.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on every call, pairing each model class with the schema description its
     * proxy reports; nothing is cached, so each caller gets its own mutable HashMap.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Sized like the class set: capacity 6 becomes a table of 8 with threshold 6, which holds
        // the six puts without a resize.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(6);
        // Keys are the model classes themselves, the same six held in MODEL_CLASSES, not the proxy
        // classes that supply the values.
        infoMap.put(com.zennorex.active.shield.engine.db.model.MalwareCache.class, com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class, com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.engine.app.AppStatus.class, com_zennorex_active_shield_engine_app_AppStatusRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class, com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.engine.db.model.BetterWiFi.class, com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.zennorex.active.shield.engine.db.model.AppThreatCache.class, com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Gets the column metadata for one model class by handing the supplied OsSchemaInfo to that
     * class's proxy and returning whatever it builds.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs before the chain, so a class the base class rejects never reaches the branches
        // below.
        checkClass(clazz);

        // Each test is equals on the exact Class, so only the model class itself matches; passing
        // a proxy class or any other subclass falls through to the exception.
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            return com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            return com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            return com_zennorex_active_shield_engine_app_AppStatusRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            return com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            return com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            return com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached only when clazz is none of the six; getMissingProxyClassException builds the
        // exception and this method throws it.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Maps a model class to a fixed name string, e.g. MalwareCache.class yields "MalwareCache".
     * The strings are literals, not read through getSimpleName, so they stay the same if a class
     * is renamed.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            return "MalwareCache";
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            return "DeviceThreatCache";
        }
        if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            return "AppStatus";
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            return "NetworkThreatCache";
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            return "BetterWiFi";
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            return "AppThreatCache";
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Builds a new proxy for the requested class. The proxy constructors take no arguments, so
     * this method hands over the realm, row, column info, default-value flag and excluded fields
     * only through the shared object context.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetched once before the try so the very same context object is filled in the try and
        // cleared in the finally.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Filled before checkClass, so even a rejected class has the context set; the finally
            // block undoes that on the error path too.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
                // clazz.cast returns the new proxy typed as E with a runtime type check, rather
                // than an unchecked generic cast.
                return clazz.cast(new com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy());
            }
            if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
                return clazz.cast(new com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy());
            }
            if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
                return clazz.cast(new com_zennorex_active_shield_engine_app_AppStatusRealmProxy());
            }
            if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
                return clazz.cast(new com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy());
            }
            if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
                return clazz.cast(new com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy());
            }
            if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
                return clazz.cast(new com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy());
            }
            // Thrown from inside the try, so the finally still clears the context before the
            // exception leaves this method.
            throw getMissingProxyClassException(clazz);
        } finally {
            // Runs on every exit, whether by return or by exception, so the values set for this
            // construction do not stay in the context for a later caller.
            objectContext.clear();
        }
    }

    /**
     * Returns the same read-only set on every call; no copy is made.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into the realm, or updates the stored object when update is true, by routing to
     * the proxy of its model class along with that class's column info from the realm's schema.
     * The cache and flags reach the proxy unchanged. Unlike createColumnInfo, there is no
     * checkClass call; a null obj fails with a NullPointerException at getClass before any branch.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // The class was taken from obj. When obj is a RealmObjectProxy its superclass is used, so
        // a proxy holding a MalwareCache resolves to MalwareCache. A plain MalwareCache instance
        // resolves to itself, and both reach this branch.
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            // The column info is looked up on each call through realm.getSchema() and downcast to
            // the per-model ColumnInfo type that this proxy method takes.
            return clazz.cast(com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.MalwareCacheColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.engine.db.model.MalwareCache.class), (com.zennorex.active.shield.engine.db.model.MalwareCache) obj, update, cache, flags));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.DeviceThreatCacheColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class), (com.zennorex.active.shield.engine.db.model.DeviceThreatCache) obj, update, cache, flags));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_app_AppStatusRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_engine_app_AppStatusRealmProxy.AppStatusColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.engine.app.AppStatus.class), (com.zennorex.active.shield.engine.app.AppStatus) obj, update, cache, flags));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.NetworkThreatCacheColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class), (com.zennorex.active.shield.engine.db.model.NetworkThreatCache) obj, update, cache, flags));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.BetterWiFiColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.engine.db.model.BetterWiFi.class), (com.zennorex.active.shield.engine.db.model.BetterWiFi) obj, update, cache, flags));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.AppThreatCacheColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.engine.db.model.AppThreatCache.class), (com.zennorex.active.shield.engine.db.model.AppThreatCache) obj, update, cache, flags));
        }
        // Reached when the resolved class is none of the six model classes.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Writes one object through the insert method of its model class's proxy, passing the caller's
     * cache map through. The class is resolved from the object as in copyOrUpdate. A null object
     * throws at getClass, since instanceof is false for null.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // An else-if chain, so at most one proxy insert runs, and the final else throws for any
        // unknown class.
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.MalwareCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.DeviceThreatCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            com_zennorex_active_shield_engine_app_AppStatusRealmProxy.insert(realm, (com.zennorex.active.shield.engine.app.AppStatus) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.NetworkThreatCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.BetterWiFi) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.AppThreatCache) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection using one shared cache map, choosing the proxy from the class of
     * the first element only. For a list of three AppStatus objects, the first is written through
     * the single-object insert. The remaining two go to the AppStatus proxy's iterator overload,
     * and both calls use the same cache. Every later element goes to the proxy chosen for the
     * first.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Sized to the whole collection up front; with an empty collection the map is created but
        // never used.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection returns here with no insert and no exception.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element is written on its own through the single-object overload, which
            // takes a concrete object cast to its model type.
            if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
                com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.MalwareCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
                com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.DeviceThreatCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
                com_zennorex_active_shield_engine_app_AppStatusRealmProxy.insert(realm, (com.zennorex.active.shield.engine.app.AppStatus) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
                com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.NetworkThreatCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
                com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.BetterWiFi) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
                com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.insert(realm, (com.zennorex.active.shield.engine.db.model.AppThreatCache) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already moved past the first element, so the bulk overload sees
            // only the rest; a single-element collection skips this block entirely.
            if (iterator.hasNext()) {
                // Repeats the same class test rather than keeping the chosen branch, so this chain
                // and the one above must list the same classes.
                if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
                    // Receives the same cache map that the first element's insert used.
                    com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
                    com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
                    com_zennorex_active_shield_engine_app_AppStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
                    com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
                    com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
                    com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single-object insert, but each branch calls the proxy's insertOrUpdate;
     * the class comes from the object, with no checkClass call.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.MalwareCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.DeviceThreatCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            com_zennorex_active_shield_engine_app_AppStatusRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.app.AppStatus) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.NetworkThreatCache) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.BetterWiFi) object, cache);
        } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.AppThreatCache) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert. The first element picks the proxy and is written alone, then
     * the iterator carries the rest to that proxy's bulk insertOrUpdate. Both calls share one
     * cache sized to the collection. A collection mixing model types is still routed entirely by
     * its first element's class.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection causes no write and no exception.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
                com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.MalwareCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
                com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.DeviceThreatCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
                com_zennorex_active_shield_engine_app_AppStatusRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.app.AppStatus) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
                com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.NetworkThreatCache) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
                com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.BetterWiFi) object, cache);
            } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
                com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.insertOrUpdate(realm, (com.zennorex.active.shield.engine.db.model.AppThreatCache) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Skipped when the collection held exactly one object, since the iterator is then
            // exhausted.
            if (iterator.hasNext()) {
                if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
                    // The rest of the collection reaches the proxy through the same iterator and
                    // the same cache map used for the first element.
                    com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
                    com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
                    com_zennorex_active_shield_engine_app_AppStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
                    com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
                    com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
                    com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Turns a JSONObject into an object of clazz through the matching proxy and passes the update
     * flag through; any JSONException from the proxy reaches the caller unchanged.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Validates the requested class before any proxy is touched, as createColumnInfo does.
        checkClass(clazz);

        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            // clazz.cast rechecks the proxy's result against the requested type at run time before
            // returning it as E.
            return clazz.cast(com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_app_AppStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Reads one object of clazz from the JsonReader through the matching proxy; unlike the
     * JSONObject variant, no update flag is passed, and an IOException from reading reaches the
     * caller.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Class validation happens before the reader is passed to any proxy.
        checkClass(clazz);

        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_app_AppStatusRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            return clazz.cast(com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.createUsingJsonStream(realm, reader));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Makes a copy of a realm object by routing to its proxy's createDetachedCopy with the
     * caller's maxDepth and cache. The class is always taken as the object's superclass, with no
     * RealmObjectProxy test. The object is therefore expected to be a proxy whose parent is the
     * model class: a MalwareCache proxy yields MalwareCache and takes the first branch.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because realmObject is either generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.zennorex.active.shield.engine.db.model.MalwareCache.class)) {
            // The literal 0 is the starting depth handed to the proxy, with maxDepth as the limit
            // it is measured against.
            return (E) clazz.cast(com_zennorex_active_shield_engine_db_model_MalwareCacheRealmProxy.createDetachedCopy((com.zennorex.active.shield.engine.db.model.MalwareCache) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.DeviceThreatCache.class)) {
            return (E) clazz.cast(com_zennorex_active_shield_engine_db_model_DeviceThreatCacheRealmProxy.createDetachedCopy((com.zennorex.active.shield.engine.db.model.DeviceThreatCache) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.app.AppStatus.class)) {
            return (E) clazz.cast(com_zennorex_active_shield_engine_app_AppStatusRealmProxy.createDetachedCopy((com.zennorex.active.shield.engine.app.AppStatus) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.NetworkThreatCache.class)) {
            return (E) clazz.cast(com_zennorex_active_shield_engine_db_model_NetworkThreatCacheRealmProxy.createDetachedCopy((com.zennorex.active.shield.engine.db.model.NetworkThreatCache) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.BetterWiFi.class)) {
            return (E) clazz.cast(com_zennorex_active_shield_engine_db_model_BetterWiFiRealmProxy.createDetachedCopy((com.zennorex.active.shield.engine.db.model.BetterWiFi) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.zennorex.active.shield.engine.db.model.AppThreatCache.class)) {
            return (E) clazz.cast(com_zennorex_active_shield_engine_db_model_AppThreatCacheRealmProxy.createDetachedCopy((com.zennorex.active.shield.engine.db.model.AppThreatCache) realmObject, 0, maxDepth, cache));
        }
        // Reached when the object's superclass is none of the six model classes.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns a constant true; the answer depends on no argument and no state of this mediator.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }

}
