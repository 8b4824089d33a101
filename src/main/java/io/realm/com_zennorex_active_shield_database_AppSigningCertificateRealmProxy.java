/*
 * Stores AppSigningCertificate objects, each holding one nullable string, in a Realm table and
 * keeps managed objects in step with their rows. The nested ColumnInfo resolves that string's
 * column key from the live schema. Each proxy instance reads and writes its row through
 * ProxyState, which realm$injectObjectContext fills from a thread-local context that
 * newProxyInstance sets just before construction. Static helpers turn JSON, unmanaged objects and
 * iterators into rows, recording each source object in a cache. createDetachedCopy goes the other
 * way and builds unmanaged copies, and proxy identity rests on Realm path, table name and row
 * index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zennorex.active.shield.database.AppSigningCertificate;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class com_zennorex_active_shield_database_AppSigningCertificateRealmProxy extends AppSigningCertificate
    implements RealmObjectProxy, com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface {

    /**
     * Holds the column key of signingCertificate and the table's largest column index, both read
     * from the opened schema. copy later passes the largest index to OsObjectBuilder.
     */
    static final class AppSigningCertificateColumnInfo extends ColumnInfo {
        long maxColumnIndexValue;
        long signingCertificateIndex;

        AppSigningCertificateColumnInfo(OsSchemaInfo schemaInfo) {
            // The base class is sized for the one persisted property that this info tracks.
            super(1);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("AppSigningCertificate");
            this.signingCertificateIndex = addColumnDetails("signingCertificate", "signingCertificate", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor reached through copy(boolean), which lets the base class snapshot this
         * info; both fields are taken from src by the copy call below.
         */
        AppSigningCertificateColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override // io.realm.internal.ColumnInfo
        protected final ColumnInfo copy(boolean mutable) {
            return new AppSigningCertificateColumnInfo(this, mutable);
        }

        @Override // io.realm.internal.ColumnInfo
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts assume the arguments are this same subclass, so passing info for another
            // model class throws ClassCastException.
            AppSigningCertificateColumnInfo src = (AppSigningCertificateColumnInfo) rawSrc;
            AppSigningCertificateColumnInfo dst = (AppSigningCertificateColumnInfo) rawDst;
            dst.signingCertificateIndex = src.signingCertificateIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and describes the table as this code expects it: one string
     * column that is not a primary key, not indexed and not required, so it may hold null.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    private AppSigningCertificateColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs; every accessor below dereferences it.
     */
    private ProxyState<AppSigningCertificate> proxyState;

    /**
     * The body uses proxyState directly, so realm$injectObjectContext must already have run with a
     * context set by newProxyInstance, or this throws NullPointerException.
     */
    com_zennorex_active_shield_database_AppSigningCertificateRealmProxy() {
        this.proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Makes injection happen only once, so a second call cannot swap the row or Realm under a
        // live proxy.
        if (this.proxyState != null) {
            return;
        }
        // Reads the per-thread context that newProxyInstance filled in just before calling the
        // constructor, so it only holds the right row on that same thread.
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        this.columnInfo = (AppSigningCertificateColumnInfo) realmObjectContext.getColumnInfo();
        this.proxyState = new ProxyState<>(this);
        this.proxyState.setRealm$realm(realmObjectContext.getRealm());
        this.proxyState.setRow$realm(realmObjectContext.getRow());
        this.proxyState.setAcceptDefaultValue$realm(realmObjectContext.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(realmObjectContext.getExcludeFields());
    }

    @Override
    public String realmGet$signingCertificate() {
        // Checks that the Realm can still be used from here before reading the row.
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.signingCertificateIndex);
    }

    @Override
    public void realmSet$signingCertificate(String value) {
        // Setter calls made while the proxy is still being constructed only take effect when the
        // context allowed default values. They are then written with the default flag set to true.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.signingCertificateIndex, row.getIndex(), true);
                return;
            } else {
                row.getTable().setString(this.columnInfo.signingCertificateIndex, row.getIndex(), value, true);
                return;
            }
        }
        // After construction, a write checks Realm validity first. Null goes through setNull,
        // which is allowed because the column is not required.
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.signingCertificateIndex);
        } else {
            this.proxyState.getRow$realm().setString(this.columnInfo.signingCertificateIndex, value);
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("AppSigningCertificate", 1, 0);
        builder.addPersistedProperty("signingCertificate", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static AppSigningCertificateColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new AppSigningCertificateColumnInfo(schemaInfo);
    }

    /**
     * Creates a fresh row for each call, then copies only the signingCertificate key. Other keys
     * are ignored, and when the key is absent the new row's column is left as created. A JSON null
     * stores null.
     */
    public static AppSigningCertificate createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        AppSigningCertificate obj = (AppSigningCertificate) realm.createObjectInternal(AppSigningCertificate.class, true, Collections.emptyList());
        com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface objProxy = (com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) obj;
        if (json.has("signingCertificate")) {
            if (json.isNull("signingCertificate")) {
                objProxy.realmSet$signingCertificate((String) null);
            } else {
                objProxy.realmSet$signingCertificate(json.getString("signingCertificate"));
            }
        }
        return obj;
    }

    /**
     * Fills an unmanaged object from the stream first and only then copies it into the Realm, so a
     * read error leaves no half-written row. Unknown names are skipped.
     */
    public static AppSigningCertificate createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        AppSigningCertificate obj = new AppSigningCertificate();
        com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface objProxy = (com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (!name.equals("signingCertificate")) {
                reader.skipValue();
            } else if (reader.peek() != JsonToken.NULL) {
                objProxy.realmSet$signingCertificate(reader.nextString());
            } else {
                // The null token has to be consumed before moving on, or the next nextName call
                // would find a value instead of a name.
                reader.skipValue();
                objProxy.realmSet$signingCertificate((String) null);
            }
        }
        reader.endObject();
        return (AppSigningCertificate) realm.copyToRealm(obj);
    }

    /**
     * Sets the thread-local context, constructs the proxy so it binds to row, then clears the
     * context so a later construction on this thread cannot bind to the same row.
     * acceptDefaultValue is false, so setter calls during construction are dropped.
     */
    private static com_zennorex_active_shield_database_AppSigningCertificateRealmProxy newProxyInstance(BaseRealm baseRealm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(baseRealm, row, baseRealm.getSchema().getColumnInfo(AppSigningCertificate.class), false, Collections.emptyList());
        com_zennorex_active_shield_database_AppSigningCertificateRealmProxy obj = new com_zennorex_active_shield_database_AppSigningCertificateRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * A proxy already managed by this Realm's file is returned as is. A managed object from
     * another thread throws, even when the file is the same, because the thread test comes first.
     * Anything else is looked up in the cache before copy builds a new row.
     */
    public static AppSigningCertificate copyOrUpdate(Realm realm, AppSigningCertificateColumnInfo columnInfo, AppSigningCertificate object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm baseRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                if (baseRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (baseRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedProxy = cache.get(object);
        return cachedProxy != null ? (AppSigningCertificate) cachedProxy : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Builds the new row with OsObjectBuilder from the source's one field and wraps it in a proxy.
     * It then caches the proxy under the source, so a source seen again in the same operation maps
     * to the same row.
     */
    public static AppSigningCertificate copy(Realm realm, AppSigningCertificateColumnInfo columnInfo, AppSigningCertificate newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy realmObjectProxy = cache.get(newObject);
        if (realmObjectProxy != null) {
            return (AppSigningCertificate) realmObjectProxy;
        }
        com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface realmObjectSource = (com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) newObject;
        Table table = realm.getTable(AppSigningCertificate.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.addString(columnInfo.signingCertificateIndex, realmObjectSource.realmGet$signingCertificate());
        com_zennorex_active_shield_database_AppSigningCertificateRealmProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        cache.put(newObject, realmObjectCopy);
        return realmObjectCopy;
    }

    /**
     * Returns the existing row index for an object already managed by this Realm's file. Otherwise
     * it creates a row, records its index in the cache and writes the string; a null string is not
     * written, leaving whatever createRow stored.
     */
    public static long insert(Realm realm, AppSigningCertificate object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(AppSigningCertificate.class);
        long tableNativePtr = table.getNativePtr();
        AppSigningCertificateColumnInfo columnInfo = (AppSigningCertificateColumnInfo) realm.getSchema().getColumnInfo(AppSigningCertificate.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, Long.valueOf(rowIndex));
        String signingCertificate = ((com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) object).realmGet$signingCertificate();
        if (signingCertificate != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.signingCertificateIndex, rowIndex, signingCertificate, false);
        }
        return rowIndex;
    }

    /**
     * Looks the table and column info up once for the whole batch. Objects already in the cache
     * are skipped, so an object listed twice gets one row.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> it, Map<RealmModel, Long> cache) {
        long rowIndex;
        Table table = realm.getTable(AppSigningCertificate.class);
        long tableNativePtr = table.getNativePtr();
        AppSigningCertificateColumnInfo columnInfo = (AppSigningCertificateColumnInfo) realm.getSchema().getColumnInfo(AppSigningCertificate.class);
        while (it.hasNext()) {
            AppSigningCertificate object = (AppSigningCertificate) it.next();
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // An object already managed by this file adds only its existing row index
                        // to the cache and gets no new row.
                        cache.put(object, Long.valueOf(realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex()));
                        continue;
                    }
                }
                rowIndex = OsObject.createRow(table);
                cache.put(object, Long.valueOf(rowIndex));
                String signingCertificate = ((com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) object).realmGet$signingCertificate();
                if (signingCertificate != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.signingCertificateIndex, rowIndex, signingCertificate, false);
                }
            }
        }
    }

    /**
     * Same as insert, except a null string is written explicitly with nativeSetNull. The model has
     * no primary key, so an unmanaged object still always gets a new row.
     */
    public static long insertOrUpdate(Realm realm, AppSigningCertificate object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(AppSigningCertificate.class);
        long tableNativePtr = table.getNativePtr();
        AppSigningCertificateColumnInfo columnInfo = (AppSigningCertificateColumnInfo) realm.getSchema().getColumnInfo(AppSigningCertificate.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, Long.valueOf(rowIndex));
        String signingCertificate = ((com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) object).realmGet$signingCertificate();
        if (signingCertificate != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.signingCertificateIndex, rowIndex, signingCertificate, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.signingCertificateIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same cache skipping as the batch insert, and null
     * written explicitly.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> it, Map<RealmModel, Long> cache) {
        long rowIndex;
        Table table = realm.getTable(AppSigningCertificate.class);
        long tableNativePtr = table.getNativePtr();
        AppSigningCertificateColumnInfo columnInfo = (AppSigningCertificateColumnInfo) realm.getSchema().getColumnInfo(AppSigningCertificate.class);
        while (it.hasNext()) {
            AppSigningCertificate object = (AppSigningCertificate) it.next();
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, Long.valueOf(realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex()));
                        continue;
                    }
                }
                rowIndex = OsObject.createRow(table);
                cache.put(object, Long.valueOf(rowIndex));
                String signingCertificate = ((com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) object).realmGet$signingCertificate();
                if (signingCertificate != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.signingCertificateIndex, rowIndex, signingCertificate, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.signingCertificateIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Returns null once currentDepth passes maxDepth or object is null. The cache records the
     * shallowest depth at which each object was copied. A hit at that depth or deeper returns the
     * cached copy. A hit at a shallower depth refills the same copy and lowers minDepth; for
     * example, cached at 2 and reached again at 1, 1 is below 2 so the field is copied again and
     * minDepth becomes 1.
     */
    public static AppSigningCertificate createDetachedCopy(AppSigningCertificate object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        AppSigningCertificate unmanagedObject;
        if (currentDepth > maxDepth || object == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(object);
        if (cachedObject == null) {
            unmanagedObject = new AppSigningCertificate();
            cache.put(object, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else if (currentDepth >= cachedObject.minDepth) {
            return (AppSigningCertificate) cachedObject.object;
        } else {
            unmanagedObject = (AppSigningCertificate) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        ((com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) unmanagedObject).realmSet$signingCertificate(((com_zennorex_active_shield_database_AppSigningCertificateRealmProxyInterface) object).realmGet$signingCertificate());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // Avoids reading a row that may be gone; a valid object with no value prints as
        // AppSigningCertificate = proxy[{signingCertificate:null}].
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AppSigningCertificate = proxy[");
        stringBuilder.append("{signingCertificate:");
        stringBuilder.append(realmGet$signingCertificate() != null ? realmGet$signingCertificate() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    /**
     * Mixes the same three values that equals compares, so equal proxies hash alike. The 64-bit
     * row index is folded by XOR of its high and low halves; for index 5 that term is 5.
     */
    @Override
    public int hashCode() {
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();
        int result = 17;
        result = (31 * result) + (realmName != null ? realmName.hashCode() : 0);
        result = (31 * result) + (tableName != null ? tableName.hashCode() : 0);
        return (31 * result) + ((int) (rowIndex ^ (rowIndex >>> 32)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison means a proxy never equals a plain unmanaged
        // AppSigningCertificate, even one with the same value.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        com_zennorex_active_shield_database_AppSigningCertificateRealmProxy other = (com_zennorex_active_shield_database_AppSigningCertificateRealmProxy) o;
        String path = this.proxyState.getRealm$realm().getPath();
        String otherPath = other.proxyState.getRealm$realm().getPath();
        if (path == null ? otherPath != null : !path.equals(otherPath)) {
            return false;
        }
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        String otherTableName = other.proxyState.getRow$realm().getTable().getName();
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) {
            return false;
        }
        return this.proxyState.getRow$realm().getIndex() == other.proxyState.getRow$realm().getIndex();
    }

    /**
     * The class name as stored in the schema. It must match the name used in
     * createExpectedObjectSchemaInfo and in the ColumnInfo lookup.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "AppSigningCertificate";
    }

    public static String getSimpleClassName() {
        return ClassNameHelper.INTERNAL_CLASS_NAME;
    }
}
