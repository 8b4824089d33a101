/*
 * Realm proxy for DBIP, whose only stored field is the nullable string ip. A proxy is tied to a
 * table row through ProxyState. newProxyInstance fills BaseRealm.objectContext,
 * realm$injectObjectContext reads that context to bind the proxy, and the accessors then use the
 * column index held in DBIPColumnInfo. Static helpers bring data in from JSON, copy unmanaged
 * objects into rows, or write native rows directly with insert and insertOrUpdate.
 * createDetachedCopy takes data back out into a plain DBIP.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zennorex.active.shield.policy.DBIP;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmObjectProxy.CacheData;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DBIP, so it can stand wherever a DBIP is expected, but its overridden
 * realmGet$/realmSet$ accessors work on the bound database row instead.
 */
public class com_zennorex_active_shield_policy_DBIPRealmProxy extends DBIP
    implements RealmObjectProxy, com_zennorex_active_shield_policy_DBIPRealmProxyInterface {

    /**
     * The same "DBIP" class name is used by the schema builder, the column lookup and
     * getSimpleClassName.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "DBIP";
    }

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo returns this same instance on
     * every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Assigned only in realm$injectObjectContext, so the accessors need that call to have run
     * first.
     */
    private DBIPColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; it then holds the owning Realm, the bound row,
     * the accept-default-values flag and the excluded fields.
     */
    private ProxyState<DBIP> proxyState;

    //region CONSTRUCTEUR

    com_zennorex_active_shield_policy_DBIPRealmProxy() {
        // proxyState must already be set up by realm$injectObjectContext, or this line throws.
        // Marking construction finished sends later realmSet$ip calls through the checked write
        // path instead of the default-value path.
        proxyState.setConstructionFinished();
    }
    //endregion

    //region OVERRIDE
    @Override
    public void realm$injectObjectContext() {
        // Binding happens only once; a second call leaves the existing state and column info
        // untouched.
        if (proxyState != null) {
            return;
        }

        // The context must have been filled beforehand, as newProxyInstance does, because the
        // realm, row, column info and flags are all taken from it.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (DBIPColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<DBIP>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public String realmGet$ip() {
        // The Realm instance is validated before the row is touched, so an unusable instance fails
        // here rather than during the read.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.ipIndex);
    }

    @Override
    public void realmSet$ip(String value) {
        // During construction the write is skipped unless default values are accepted.
        // newProxyInstance passes false, so proxies it builds keep the value already stored in the
        // row.
        if (proxyState.isUnderConstruction()) {
            // default value of the field.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Defaults are written through the table with the row index, and the trailing true
            // marks the value as a default.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ipIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.ipIndex, row.getIndex(), value, true);
            return;
        }

        // After construction every write validates the Realm first. Null clears the column, which
        // the schema allows because ip is not marked as required.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ipIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.ipIndex, value);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
    //endregion

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The builder is sized for one persisted property and no computed ones, which matches the
        // single addPersistedProperty call.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("DBIP", 1, 0);
        // not primary key, not indexed, not required
        builder.addPersistedProperty("ip", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static DBIPColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DBIPColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "DBIP";
    }

    /**
     * Maps the ip field to its column index in the live schema; super(1) reserves room for its one
     * column.
     */
    static final class DBIPColumnInfo extends ColumnInfo {
        long ipIndex;
        long maxColumnIndexValue;

        DBIPColumnInfo(OsSchemaInfo schemaInfo) {
            super(1);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("DBIP");
            this.ipIndex = addColumnDetails("ip", "ip", objectSchemaInfo);
            // copy uses this value to size the OsObjectBuilder for new rows.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * The base class copies its shared state, and copy(src, this) then fills the two index
         * fields.
         */
        DBIPColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new DBIPColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final DBIPColumnInfo src = (DBIPColumnInfo) rawSrc;
            final DBIPColumnInfo dst = (DBIPColumnInfo) rawDst;
            dst.ipIndex = src.ipIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Creates a new managed object and copies ip from the JSON. A missing key leaves ip as
     * created, a JSON null stores null, and any other value is read with getString.
     */
    public static DBIP createOrUpdateUsingJsonObject(Realm realm, JSONObject json,
                                                     boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.emptyList();
        DBIP obj = realm.createObjectInternal(DBIP.class, true, excludeFields);
        final com_zennorex_active_shield_policy_DBIPRealmProxyInterface objProxy = (com_zennorex_active_shield_policy_DBIPRealmProxyInterface) obj;
        if (json.has("ip")) {
            if (json.isNull("ip")) {
                objProxy.realmSet$ip(null);
            }
            else {
                objProxy.realmSet$ip((String) json.getString("ip"));
            }
        }

        return obj;
    }

    /**
     * Reads into an unmanaged DBIP first and only then copies it into the Realm with copyToRealm.
     * The reader must be positioned at the start of an object. Keys other than ip are skipped, so
     * {"ip":"a","x":1} stores ip "a" and ignores x.
     */
    public static DBIP createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        final DBIP obj = new DBIP();
        final
        com_zennorex_active_shield_policy_DBIPRealmProxyInterface objProxy = (com_zennorex_active_shield_policy_DBIPRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("ip")) {
                // The null token is consumed with skipValue before storing null; otherwise the
                // next nextName call would find the reader still on the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$ip(null);
                }
                else {
                    objProxy.realmSet$ip((String) reader.nextString());
                }
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    /**
     * Fills the shared context with the row, its column info and acceptDefaultValue set to false,
     * then constructs the proxy. The context is cleared afterwards so the next proxy built does
     * not bind to this row.
     */
    private static com_zennorex_active_shield_policy_DBIPRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(DBIP.class), false, Collections.<String>emptyList());
        com_zennorex_active_shield_policy_DBIPRealmProxy obj = new com_zennorex_active_shield_policy_DBIPRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * An object already managed by a Realm at the same path is returned unchanged. An object from
     * a Realm with a different threadId is rejected. Anything else yields its cached copy or a new
     * one from copy.
     */
    public static DBIP copyOrUpdate(Realm realm, DBIPColumnInfo columnInfo, DBIP object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // The thread check runs before the path check, so an object from another thread
                // throws even when both Realms share a path.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source already copied during this operation maps to its earlier copy, so repeated
        // references give a single row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        return cachedRealmObject != null
            ? (DBIP) cachedRealmObject
            : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Stages ip in an OsObjectBuilder and creates the row with createNewObject. The result is a
     * proxy wrapping that row, cached under the source object.
     */
    public static DBIP copy(Realm realm, DBIPColumnInfo columnInfo, DBIP newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        // This repeats the copyOrUpdate lookup because copy is public and can be called on its
        // own.
        if (cachedRealmObject != null) {
            return (DBIP) cachedRealmObject;
        }

        com_zennorex_active_shield_policy_DBIPRealmProxyInterface realmObjectSource = (com_zennorex_active_shield_policy_DBIPRealmProxyInterface) newObject;

        Table table = realm.getTable(DBIP.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.ipIndex, realmObjectSource.realmGet$ip());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();

        com_zennorex_active_shield_policy_DBIPRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes straight to the native table without creating a proxy, and returns the row index. An
     * object already managed at the same Realm path is not copied; its own row index is returned.
     * A null ip is not written, so the new row keeps the column's initial value.
     */
    public static long insert(Realm realm, DBIP object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBIP.class);
        long tableNativePtr = table.getNativePtr();
        DBIPColumnInfo columnInfo = (DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class);
        long rowIndex = OsObject.createRow(table);

        // The new row is cached under the source object before its field is set.
        cache.put(object, rowIndex);

        String realmGet$id = ((com_zennorex_active_shield_policy_DBIPRealmProxyInterface) object).realmGet$ip();

        if (realmGet$id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ipIndex, rowIndex, realmGet$id, false);
        }

        return rowIndex;
    }

    /**
     * Follows the single insert, with two extra steps: objects already in the cache are skipped,
     * and managed objects from the same path are cached under their existing row. For an iterator
     * yielding a, b, a, two rows are created and the second a is skipped.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(DBIP.class);
        long tableNativePtr = table.getNativePtr();
        DBIPColumnInfo columnInfo = (DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class);
        DBIP object = null;

        while (objects.hasNext()) {
            object = (DBIP) objects.next();

            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }

            long rowIndex = OsObject.createRow(table);

            cache.put(object, rowIndex);

            String realmGet$ip = ((com_zennorex_active_shield_policy_DBIPRealmProxyInterface) object).realmGet$ip();

            if (realmGet$ip != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.ipIndex, rowIndex, realmGet$ip, false);
            }
        }
    }

    /**
     * The only difference from insert is the null case: a null ip is written explicitly with
     * nativeSetNull.
     */
    public static long insertOrUpdate(Realm realm, DBIP object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBIP.class);
        long tableNativePtr = table.getNativePtr();
        DBIPColumnInfo columnInfo = (DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class);
        long rowIndex = OsObject.createRow(table);

        cache.put(object, rowIndex);

        String realmGet$id = ((com_zennorex_active_shield_policy_DBIPRealmProxyInterface) object).realmGet$ip();

        if (realmGet$id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ipIndex, rowIndex, realmGet$id, false);
        }
        else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ipIndex, rowIndex, false);
        }

        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate, with the same cache skip and same-path shortcut as the bulk
     * insert.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(DBIP.class);
        long tableNativePtr = table.getNativePtr();
        DBIPColumnInfo columnInfo = (DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class);
        DBIP object = null;

        while (objects.hasNext()) {
            object = (DBIP) objects.next();

            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }

            long rowIndex = OsObject.createRow(table);

            cache.put(object, rowIndex);

            String realmGet$ip = ((com_zennorex_active_shield_policy_DBIPRealmProxyInterface) object).realmGet$ip();

            if (realmGet$ip != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.ipIndex, rowIndex, realmGet$ip, false);
            }
            else {
                Table.nativeSetNull(tableNativePtr, columnInfo.ipIndex, rowIndex, false);
            }
        }
    }

    /**
     * Returns an unmanaged DBIP holding the ip of a managed one. A null input, or currentDepth
     * above maxDepth, yields null; for example depth 2 with maxDepth 1 returns null. The cache
     * records each result with the smallest depth at which it was reached.
     */
    public static DBIP createDetachedCopy(DBIP realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        DBIP unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new DBIP();
            cache.put(realmObject, new CacheData(currentDepth, unmanagedObject));
        }
        else {
            // Example: an entry cached at minDepth 2 is returned as is when reached at depth 3.
            // When reached at depth 1, it is reused, minDepth drops to 1, and ip is copied again.
            if (currentDepth >= cachedObject.minDepth) {
                return (DBIP) cachedObject.object;
            }
            else {
                unmanagedObject = (DBIP) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }

        ((com_zennorex_active_shield_policy_DBIPRealmProxyInterface) unmanagedObject).realmSet$ip(((com_zennorex_active_shield_policy_DBIPRealmProxyInterface) realmObject).realmGet$ip());

        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid object prints "Invalid object". Otherwise ip "abc" prints DBIP =
        // proxy[{ip:abc}], and a null ip prints {ip:null}.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DBIP = proxy[");
        stringBuilder.append("{ip:");
        stringBuilder.append(realmGet$ip() != null ? realmGet$ip() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash uses the Realm path, table name and row index, the same values equals compares,
        // so equal proxies hash alike. Example: rowIndex 5 folds to 5 because its upper 32 bits
        // are zero, and is then mixed in after the two string hashes.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality means the same class, the same Realm path, the same table name and the same row
        // index. Field values are not compared, so two different rows with equal ip are not equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_zennorex_active_shield_policy_DBIPRealmProxy aDBIP = (com_zennorex_active_shield_policy_DBIPRealmProxy) o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDBIP.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBIP.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
            return false;

        if (proxyState.getRow$realm().getIndex() != aDBIP.proxyState.getRow$realm().getIndex())
            return false;

        return true;
    }
}
