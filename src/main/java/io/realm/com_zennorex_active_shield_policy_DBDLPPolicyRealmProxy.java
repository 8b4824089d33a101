/*
 * Maps the DBDLPPolicy model onto a Realm table holding a string primary key id, three link lists
 * (dns and maliciousIps point to DBIP rows, profiles to DBDLPProfile rows), three booleans and an
 * integer. Instance accessors read and write the bound Row through proxyState and columnInfo. Both
 * are taken by realm$injectObjectContext from a thread-local object context, which callers fill
 * just before constructing a proxy and clear afterwards. Static entry points bring data in from a
 * JSONObject, a streaming JsonReader, an unmanaged object (copyOrUpdate, which routes to copy or
 * update) or direct native inserts (insert, insertOrUpdate); createDetachedCopy goes the other
 * way. The recursive paths share an identity cache keyed by source object and filled before any
 * list is walked, so an object reached twice maps to one row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zennorex.active.shield.policy.DBDLPPolicy;
import com.zennorex.active.shield.policy.DBDLPProfile;
import com.zennorex.active.shield.policy.DBIP;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subclass of DBDLPPolicy whose accessors go to a database row instead of Java fields. Every
 * accessor dereferences proxyState and columnInfo, so an instance built without an object context
 * in place cannot read or write anything. Equality and hashing follow the row's identity, not its
 * field values.
 */
@SuppressWarnings("all")
public class com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy extends DBDLPPolicy
    implements RealmObjectProxy, com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface {

    /**
     * Resolved column indices for the DBDLPPolicy table in the open schema. Accessors and import
     * paths address row cells through these longs rather than by property name, so each field here
     * must line up with a property declared in createExpectedObjectSchemaInfo.
     */
    static final class DBDLPPolicyColumnInfo extends ColumnInfo {
        long idIndex;
        long dnsIndex;
        long maliciousIpsIndex;
        long sendTrafficIndex;
        long sendHeaderIndex;
        long sendBodyIndex;
        long netFlowRuleIndex;
        long profilesIndex;
        /**
         * Highest column index the schema reports. It is handed to every OsObjectBuilder in copy
         * and update alongside the table.
         */
        long maxColumnIndexValue;

        /**
         * Looks up each of the eight properties by name in the DBDLPPolicy object schema. The 8
         * given to super matches the number of addColumnDetails calls, so adding a property means
         * changing both this count and the copy method below.
         */
        DBDLPPolicyColumnInfo(OsSchemaInfo schemaInfo) {
            super(8);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("DBDLPPolicy");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.dnsIndex = addColumnDetails("dns", "dns", objectSchemaInfo);
            this.maliciousIpsIndex = addColumnDetails("maliciousIps", "maliciousIps", objectSchemaInfo);
            this.sendTrafficIndex = addColumnDetails("sendTraffic", "sendTraffic", objectSchemaInfo);
            this.sendHeaderIndex = addColumnDetails("sendHeader", "sendHeader", objectSchemaInfo);
            this.sendBodyIndex = addColumnDetails("sendBody", "sendBody", objectSchemaInfo);
            this.netFlowRuleIndex = addColumnDetails("netFlowRule", "netFlowRule", objectSchemaInfo);
            this.profilesIndex = addColumnDetails("profiles", "profiles", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Clone constructor. ColumnInfo takes care of the mutable flag, then copy(src, this) fills
         * the eight indices and maxColumnIndexValue from the source.
         */
        DBDLPPolicyColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a new instance with the same indices and the requested mutability, built through
         * the clone constructor above.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new DBDLPPolicyColumnInfo(this, mutable);
        }

        /**
         * Field-by-field transfer of every index. Both arguments are cast to this class, so
         * passing the ColumnInfo of another model throws ClassCastException. A newly added index
         * field must be copied here too, or copies leave it at 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final DBDLPPolicyColumnInfo src = (DBDLPPolicyColumnInfo) rawSrc;
            final DBDLPPolicyColumnInfo dst = (DBDLPPolicyColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.dnsIndex = src.dnsIndex;
            dst.maliciousIpsIndex = src.maliciousIpsIndex;
            dst.sendTrafficIndex = src.sendTrafficIndex;
            dst.sendHeaderIndex = src.sendHeaderIndex;
            dst.sendBodyIndex = src.sendBodyIndex;
            dst.netFlowRuleIndex = src.netFlowRuleIndex;
            dst.profilesIndex = src.profilesIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo hands out this same instance
     * each time.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both stay null until realm$injectObjectContext runs. Every getter and setter below
     * dereferences them, as do toString, hashCode and equals.
     */
    private DBDLPPolicyColumnInfo columnInfo;
    private ProxyState<DBDLPPolicy> proxyState;
    /**
     * Lazily created wrappers for the three link lists. Once built, a getter returns the same
     * RealmList object on later calls. Each wrapper sits on this row's OsList, so it shows later
     * changes to the stored links without being rebuilt.
     */
    private RealmList<DBIP> dnsRealmList;
    private RealmList<DBIP> maliciousIpsRealmList;
    private RealmList<DBDLPProfile> profilesRealmList;

    /**
     * Package-private. It calls setConstructionFinished on proxyState, so proxyState must already
     * be bound from the object context by the time this body runs. Until that call, setters take
     * their isUnderConstruction branches: those ignore id, may drop other values, and flag scalar
     * writes as defaults.
     */
    com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the realm, row, column info, default-value flag and excluded-field list
     * held in the thread-local object context. The early return keeps a second call from replacing
     * an existing binding. Callers therefore set the context before using new and clear it
     * afterwards, as newProxyInstance, copyOrUpdate and createOrUpdateUsingJsonObject do.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (DBDLPPolicyColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<DBDLPPolicy>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$id() {
        // The realm's validity check runs before the row is touched, so reading through a realm
        // that fails it throws here rather than inside the native read.
        proxyState.getRealm$realm().checkIfValid();
        // Can return null, because the schema declares id as not required.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    /**
     * The primary key is write-once. While under construction the value is dropped, since the row
     * already carries the key it was created with. After construction any call throws
     * RealmException, even one passing the current value.
     */
    @Override
    public void realmSet$id(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // The validity check comes first, so on an invalid realm that check throws instead of the
        // RealmException below.
        proxyState.getRealm$realm().checkIfValid();
        // This is the primary key check
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public RealmList<DBIP> realmGet$dns() {
        // The getter only builds the wrapper on first use; the wrapper stays tied to this proxy's
        // row.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (dnsRealmList != null) {
            return dnsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.dnsIndex);
            dnsRealmList = new RealmList<DBIP>(DBIP.class, osList, proxyState.getRealm$realm());
            return dnsRealmList;
        }
    }

    /**
     * Replaces the dns links with the elements of value, and a null value clears them. During
     * construction the call is ignored when defaults are not accepted, or when dns is in the
     * excluded list, which the JSON import uses because it fills the list itself. Otherwise an
     * unmanaged list is rebuilt before linking.
     */
    @Override
    public void realmSet$dns(RealmList<DBIP> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("dns")) {
                return;
            }
            // Only an unmanaged list needs converting. In the rebuilt list, null entries and
            // already-managed items pass through unchanged, and each unmanaged DBIP is replaced by
            // the managed copy that copyToRealm returns, keeping the original order.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DBIP> original = value;
                value = new RealmList<DBIP>();
                for (DBIP item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        // The stored list is fetched fresh from the row rather than from the cached dnsRealmList,
        // so it reflects the row as it is now.
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.dnsIndex);
        // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
        if (value == null || value.size() != links.size()) {
            // Size-mismatch path. The links are cleared, then each element's row index is appended
            // in order. For example, 2 stored links and a 3-item value end as exactly those 3
            // links. A null value stops after the clear, leaving the list empty.
            links.removeAll();
            if (value == null) {
                return;
            }
            for (DBIP linkedObject : value) {
                // Each element goes through checkValidObject before its row index is read. The
                // cast that follows requires a RealmObjectProxy, so an unmanaged element cannot be
                // linked on this path.
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Equal sizes: slot i is overwritten with element i. For example, stored [a, b, c] and
            // value [c, a, b] become c, a, b without passing through an empty list.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                DBIP linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Same caching as realmGet$dns, over the maliciousIps column.
     */
    @Override
    public RealmList<DBIP> realmGet$maliciousIps() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (maliciousIpsRealmList != null) {
            return maliciousIpsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.maliciousIpsIndex);
            maliciousIpsRealmList = new RealmList<DBIP>(DBIP.class, osList, proxyState.getRealm$realm());
            return maliciousIpsRealmList;
        }
    }

    /**
     * Same rules as realmSet$dns, applied to the maliciousIps column and checked against its own
     * exclude key, maliciousIps.
     */
    @Override
    public void realmSet$maliciousIps(RealmList<DBIP> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("maliciousIps")) {
                return;
            }
            // Unmanaged input is rebuilt with managed items, and unmanaged DBIP objects are copied
            // into the realm first, as in the dns setter.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DBIP> original = value;
                value = new RealmList<DBIP>();
                for (DBIP item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.maliciousIpsIndex);
        // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
        if (value == null || value.size() != links.size()) {
            // Different sizes or null: clear, then append in order; a null value leaves the list
            // empty.
            links.removeAll();
            if (value == null) {
                return;
            }
            for (DBIP linkedObject : value) {
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Equal sizes are rewritten slot by slot, so passing this column's own managed list
            // back in keeps its contents.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                DBIP linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$sendTraffic() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.sendTrafficIndex);
    }

    /**
     * While under construction, the value is either dropped because defaults are not accepted, or
     * written through the table with the final argument true, which flags it as a default-value
     * write. After construction it goes to the row once the realm passes its validity check.
     */
    @Override
    public void realmSet$sendTraffic(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Goes through the Table with an explicit row index because this path needs the extra
            // default flag, which the Row setter used below does not take.
            row.getTable().setBoolean(columnInfo.sendTrafficIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.sendTrafficIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$sendHeader() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.sendHeaderIndex);
    }

    /**
     * Same construction-time rules as realmSet$sendTraffic, applied to the sendHeader column.
     */
    @Override
    public void realmSet$sendHeader(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.sendHeaderIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.sendHeaderIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$sendBody() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.sendBodyIndex);
    }

    /**
     * Same construction-time rules as realmSet$sendTraffic, applied to the sendBody column.
     */
    @Override
    public void realmSet$sendBody(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.sendBodyIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.sendBodyIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$netFlowRule() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a long, and the int cast keeps only the low 32 bits. A stored
        // 4294967303 (2^32 + 7) would read back as 7. Values written through realmSet$netFlowRule
        // are ints, so they round-trip unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.netFlowRuleIndex);
    }

    /**
     * Same construction-time rules as the boolean setters; the int is widened to long for the
     * integer column, so any int value is stored exactly.
     */
    @Override
    public void realmSet$netFlowRule(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.netFlowRuleIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.netFlowRuleIndex, value);
    }

    /**
     * Same caching as realmGet$dns, typed to DBDLPProfile over the profiles column.
     */
    @Override
    public RealmList<DBDLPProfile> realmGet$profiles() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (profilesRealmList != null) {
            return profilesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.profilesIndex);
            profilesRealmList = new RealmList<DBDLPProfile>(DBDLPProfile.class, osList, proxyState.getRealm$realm());
            return profilesRealmList;
        }
    }

    /**
     * Same rules as realmSet$dns, applied to the profiles column with DBDLPProfile items and the
     * exclude key profiles. Unmanaged profiles are copied into the realm before linking during
     * construction.
     */
    @Override
    public void realmSet$profiles(RealmList<DBDLPProfile> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("profiles")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DBDLPProfile> original = value;
                value = new RealmList<DBDLPProfile>();
                for (DBDLPProfile item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.profilesIndex);
        // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
        if (value == null || value.size() != links.size()) {
            // Clear and re-append when sizes differ or value is null; a null value leaves the
            // profiles list empty.
            links.removeAll();
            if (value == null) {
                return;
            }
            for (DBDLPProfile linkedObject : value) {
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Positional overwrite for equal sizes. This keeps an identical source list intact,
            // where clearing first would have emptied it.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                DBDLPProfile linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Declares 8 persisted and 0 computed properties. The three booleans of addPersistedProperty
     * mean primary key, indexed and required. id is therefore an indexed, nullable string primary
     * key, which is why the lookups below handle a null key. The three flags and netFlowRule are
     * required, which matches the JSON paths rejecting null for them. The three lists link to the
     * DBIP and DBDLPProfile tables.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("DBDLPPolicy", 8, 0);
        builder.addPersistedProperty("id", RealmFieldType.STRING, true, true, false);
        builder.addPersistedLinkProperty("dns", RealmFieldType.LIST, "DBIP");
        builder.addPersistedLinkProperty("maliciousIps", RealmFieldType.LIST, "DBIP");
        builder.addPersistedProperty("sendTraffic", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("sendHeader", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("sendBody", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("netFlowRule", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedLinkProperty("profiles", RealmFieldType.LIST, "DBDLPProfile");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves real column indices against an opened schema. The result is what the static methods
     * below fetch through realm.getSchema().getColumnInfo.
     */
    public static DBDLPPolicyColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DBDLPPolicyColumnInfo(schemaInfo);
    }

    /**
     * Table name used internally; it matches the name given to the schema builder and the
     * ColumnInfo lookup.
     */
    public static String getSimpleClassName() {
        return "DBDLPPolicy";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "DBDLPPolicy";
    }

    /**
     * Imports one object from a JSONObject. With update true it first looks for a row whose id
     * matches the JSON. If none is found, or update is false, a new row is created with the JSON
     * id. Keys absent from the JSON leave fields as created or as already stored, while present
     * keys overwrite them. Nested list items are imported recursively with the same update flag.
     */
    @SuppressWarnings("cast")
    public static DBDLPPolicy createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // List keys present in the JSON are excluded from default values at creation, because the
        // code below sets them explicitly. The capacity of 3 covers the three list fields.
        List<String> excludeFields = new ArrayList<String>(3);
        if (json.has("dns")) {
            excludeFields.add("dns");
        }
        if (json.has("maliciousIps")) {
            excludeFields.add("maliciousIps");
        }
        if (json.has("profiles")) {
            excludeFields.add("profiles");
        }
        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(DBDLPPolicy.class);
            long pkColumnIndex = ((DBDLPPolicyColumnInfo) realm.getSchema().getColumnInfo(DBDLPPolicy.class)).idIndex;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is also true for a missing key. With no id at all, the lookup
            // therefore searches for a row whose id is null, and a match there is updated instead
            // of raising the missing-key error below.
            if (json.isNull("id")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }
            // A matching row is wrapped in a proxy bound to it. The finally block clears the
            // thread-local context even if construction throws.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The false flag means default values are not accepted, so any setter called
                    // during construction leaves the existing row untouched.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(DBDLPPolicy.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Reached when no existing row was matched. id is required as a key: present but null
            // creates a row with a null key, and absent throws IllegalArgumentException.
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy) realm.createObjectInternal(DBDLPPolicy.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy) realm.createObjectInternal(DBDLPPolicy.class, json.getString("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }

        if (json.has("dns")) {
            // An explicit null clears dns through the setter. An array replaces the contents: the
            // list is cleared first, then one imported DBIP per element is appended in array
            // order. An element that is not a JSON object makes getJSONObject throw JSONException
            // partway through, after earlier items were added.
            if (json.isNull("dns")) {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmSet$dns(null);
            } else {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmGet$dns().clear();
                JSONArray array = json.getJSONArray("dns");
                for (int i = 0; i < array.length(); i++) {
                    DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmGet$dns().add(item);
                }
            }
        }
        // Handled the same way as dns, using the maliciousIps key and column.
        if (json.has("maliciousIps")) {
            if (json.isNull("maliciousIps")) {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmSet$maliciousIps(null);
            } else {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmGet$maliciousIps().clear();
                JSONArray array = json.getJSONArray("maliciousIps");
                for (int i = 0; i < array.length(); i++) {
                    DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmGet$maliciousIps().add(item);
                }
            }
        }
        // Non-nullable scalars: an explicit null throws IllegalArgumentException, while an absent
        // key keeps the current or creation-time value.
        if (json.has("sendTraffic")) {
            if (json.isNull("sendTraffic")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'sendTraffic' to null.");
            } else {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmSet$sendTraffic((boolean) json.getBoolean("sendTraffic"));
            }
        }
        // Same null rule as sendTraffic.
        if (json.has("sendHeader")) {
            if (json.isNull("sendHeader")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'sendHeader' to null.");
            } else {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmSet$sendHeader((boolean) json.getBoolean("sendHeader"));
            }
        }
        // Same null rule as sendTraffic.
        if (json.has("sendBody")) {
            if (json.isNull("sendBody")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'sendBody' to null.");
            } else {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmSet$sendBody((boolean) json.getBoolean("sendBody"));
            }
        }
        // Same null rule as sendTraffic. The value is read with JSONObject.getInt.
        if (json.has("netFlowRule")) {
            if (json.isNull("netFlowRule")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'netFlowRule' to null.");
            } else {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmSet$netFlowRule((int) json.getInt("netFlowRule"));
            }
        }
        // Handled like dns, but items are imported through the DBDLPProfile proxy.
        if (json.has("profiles")) {
            if (json.isNull("profiles")) {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmSet$profiles(null);
            } else {
                ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmGet$profiles().clear();
                JSONArray array = json.getJSONArray("profiles");
                for (int i = 0; i < array.length(); i++) {
                    DBDLPProfile item = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj).realmGet$profiles().add(item);
                }
            }
        }
        // Returns the managed proxy in both cases, whether the row was found or newly created.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a plain DBDLPPolicy, then hands it to
     * copyToRealm. Unlike the JSONObject path, it does not look up an existing row to update.
     * Unknown keys are skipped. A non-nullable scalar given null throws after its value has been
     * consumed. The id key must appear, though its value may be null.
     */
    @SuppressWarnings("cast")
    public static DBDLPPolicy createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Records that the id key was seen, not that its value was non-null.
        boolean jsonHasPrimaryKey = false;
        // A plain, unmanaged model object. Its setters are reached through the proxy interface
        // cast on the next line.
        DBDLPPolicy obj = new DBDLPPolicy();
        final com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface objProxy = (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() != JsonToken.NULL) {
                    // On the unmanaged object this simply stores the id; the write-once rule
                    // applies only to managed proxies.
                    objProxy.realmSet$id((java.lang.String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$id(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("dns")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$dns(null);
                } else {
                    // A fresh list is installed before the array is read so items can be appended
                    // through the getter. An empty array yields an empty list, not null.
                    objProxy.realmSet$dns(new RealmList<DBIP>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Nested items are read from the current reader position, so each array
                        // element must be a JSON object that the DBIP proxy's stream reader can
                        // consume.
                        DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$dns().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("maliciousIps")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$maliciousIps(null);
                } else {
                    // Same array handling as dns, for maliciousIps.
                    objProxy.realmSet$maliciousIps(new RealmList<DBIP>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$maliciousIps().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("sendTraffic")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // skipValue consumes the null token before the throw, but the reader is left
                    // in the middle of the object.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'sendTraffic' to null.");
                } else {
                    objProxy.realmSet$sendTraffic((boolean) reader.nextBoolean());
                }
            } else if (name.equals("sendHeader")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'sendHeader' to null.");
                } else {
                    objProxy.realmSet$sendHeader((boolean) reader.nextBoolean());
                }
            } else if (name.equals("sendBody")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'sendBody' to null.");
                } else {
                    objProxy.realmSet$sendBody((boolean) reader.nextBoolean());
                }
            } else if (name.equals("netFlowRule")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'netFlowRule' to null.");
                } else {
                    // Read with JsonReader.nextInt; a null is rejected on the branch above.
                    objProxy.realmSet$netFlowRule((int) reader.nextInt());
                }
            } else if (name.equals("profiles")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$profiles(null);
                } else {
                    // Same array handling as dns, with items read by the DBDLPProfile proxy.
                    objProxy.realmSet$profiles(new RealmList<DBDLPProfile>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DBDLPProfile item = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$profiles().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Skips the whole value of an unknown key, including any nested object or array.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object has been consumed, so the reader is already past the
        // closing brace when this throws.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // The unmanaged object, including its nested list items, is passed to copyToRealm, and the
        // managed result is returned.
        return realm.copyToRealm(obj);
    }

    /**
     * Wraps an existing row. It fills the thread-local context, constructs the proxy, which pulls
     * the row and column info from that context, then clears the context so a later construction
     * on this thread does not pick it up. Default values are not accepted on this path.
     */
    private static com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(DBDLPPolicy.class), false, Collections.<String> emptyList());
        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy proxyObject = new com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy();
        objectContext.clear();
        return proxyObject;
    }

    /**
     * Returns a managed DBDLPPolicy for the given object. A managed object from the same realm
     * file is returned as is; one from another thread is rejected. A cached result from the same
     * operation is reused. With update true and an existing id, the row is overwritten; otherwise
     * a new row is created.
     */
    public static DBDLPPolicy copyOrUpdate(Realm realm, DBDLPPolicyColumnInfo columnInfo, DBDLPPolicy object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // The thread check comes before the path check, so even an object of the same file
            // throws when it belongs to another thread's instance. A managed object from a
            // different file on the same thread falls through and is copied like an unmanaged one.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed results within this one operation. A
        // policy reached twice, for example through a cycle, therefore yields a single row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (DBDLPPolicy) cachedRealmObject;
        }

        DBDLPPolicy realmObject = null;
        boolean canUpdate = update;
        // With update, the source id picks the target. A match routes to update; no match turns
        // canUpdate off so copy creates a new row. For example, id "p1" with no stored "p1" row
        // ends in copy even though update was requested.
        if (canUpdate) {
            Table table = realm.getTable(DBDLPPolicy.class);
            long pkColumnIndex = columnInfo.idIndex;
            String value = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$id();
            long rowIndex = Table.NO_MATCH;
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy();
                    // Cached before update runs, so nested references back to this object resolve
                    // to this proxy instead of recursing.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Note that copy still receives the original update flag, so nested items may be updated
        // even when this policy is newly created.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from an unmanaged or foreign object. The id and scalars go into a builder,
     * the row is created, and only then are the three lists filled. Uncached items recurse into
     * the item types' copyOrUpdate with the caller's update flag.
     */
    public static DBDLPPolicy copy(Realm realm, DBDLPPolicyColumnInfo columnInfo, DBDLPPolicy newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (DBDLPPolicy) cachedRealmObject;
        }

        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface realmObjectSource = (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) newObject;

        Table table = realm.getTable(DBDLPPolicy.class);
        // flags are the caller's import flags and are passed on unchanged to nested copies.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addBoolean(columnInfo.sendTrafficIndex, realmObjectSource.realmGet$sendTraffic());
        builder.addBoolean(columnInfo.sendHeaderIndex, realmObjectSource.realmGet$sendHeader());
        builder.addBoolean(columnInfo.sendBodyIndex, realmObjectSource.realmGet$sendBody());
        builder.addInteger(columnInfo.netFlowRuleIndex, realmObjectSource.realmGet$netFlowRule());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // The new proxy is cached under the source before any list is walked, so a cycle that
        // leads back to this source links to this row rather than creating another.
        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<DBIP> dnsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) newObject).realmGet$dns();
        // A null source list skips the column entirely, leaving the new row's list as created.
        if (dnsList != null) {
            RealmList<DBIP> dnsManagedCopy = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) realmObjectCopy).realmGet$dns();
            // Items are appended in source order. A duplicate in the source hits the cache the
            // second time and links the same managed item again, so duplicates stay duplicates.
            dnsManagedCopy.clear();
            for (int i = 0; i < dnsList.size(); i++) {
                DBIP dnsItem = dnsList.get(i);
                // A cached item was already copied in this operation, possibly elsewhere in the
                // graph, and is linked rather than copied again.
                DBIP cacheditdns = (DBIP) cache.get(dnsItem);
                if (cacheditdns != null) {
                    dnsManagedCopy.add(cacheditdns);
                } else {
                    dnsManagedCopy.add(com_zennorex_active_shield_policy_DBIPRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBIPRealmProxy.DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class), dnsItem, update, cache, flags));
                }
            }
        }

        // Same list handling as dns, for maliciousIps.
        RealmList<DBIP> maliciousIpsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) newObject).realmGet$maliciousIps();
        if (maliciousIpsList != null) {
            RealmList<DBIP> maliciousIpsManagedCopy = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) realmObjectCopy).realmGet$maliciousIps();
            maliciousIpsManagedCopy.clear();
            for (int i = 0; i < maliciousIpsList.size(); i++) {
                DBIP maliciousIpsItem = maliciousIpsList.get(i);
                DBIP cachedmaliciousIps = (DBIP) cache.get(maliciousIpsItem);
                if (cachedmaliciousIps != null) {
                    maliciousIpsManagedCopy.add(cachedmaliciousIps);
                } else {
                    maliciousIpsManagedCopy.add(com_zennorex_active_shield_policy_DBIPRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBIPRealmProxy.DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class), maliciousIpsItem, update, cache, flags));
                }
            }
        }

        // Same list handling as dns, with items copied through the DBDLPProfile proxy's
        // copyOrUpdate.
        RealmList<DBDLPProfile> profilesList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) newObject).realmGet$profiles();
        if (profilesList != null) {
            RealmList<DBDLPProfile> profilesManagedCopy = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) realmObjectCopy).realmGet$profiles();
            profilesManagedCopy.clear();
            for (int i = 0; i < profilesList.size(); i++) {
                DBDLPProfile profilesItem = profilesList.get(i);
                DBDLPProfile cachedprofiles = (DBDLPProfile) cache.get(profilesItem);
                if (cachedprofiles != null) {
                    profilesManagedCopy.add(cachedprofiles);
                } else {
                    profilesManagedCopy.add(com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.DBDLPProfileColumnInfo) realm.getSchema().getColumnInfo(DBDLPProfile.class), profilesItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes one object straight through native table calls, without building proxies, and returns
     * its row index. A managed object of the same realm file returns its current index untouched.
     * An existing row with the same id raises the duplicate-key exception, so this path is only
     * for new keys. Nested items not yet in the cache are inserted recursively by the DBIP and
     * DBDLPProfile proxies.
     */
    public static long insert(Realm realm, DBDLPPolicy object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBDLPPolicy.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPPolicyColumnInfo columnInfo = (DBDLPPolicyColumnInfo) realm.getSchema().getColumnInfo(DBDLPPolicy.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$id();
        // A null id is looked up with the null search, since the key column allows null.
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String)primaryKeyValue);
        }
        // With no stored row the key is used to create one; otherwise
        // throwDuplicatePrimaryKeyException is called with the key.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before the lists are written, so a nested object pointing back to this policy
        // reuses this row index.
        cache.put(object, rowIndex);
        RealmList<DBIP> dnsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$dns();
        if (dnsList != null) {
            // The row was created just above, so its list starts empty and addRow builds it up in
            // source order.
            OsList dnsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dnsIndex);
            for (DBIP dnsItem : dnsList) {
                // An item inserted earlier in the same operation is linked by its cached row index
                // instead of being inserted again.
                Long cacheItemIndexdns = cache.get(dnsItem);
                if (cacheItemIndexdns == null) {
                    cacheItemIndexdns = com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, dnsItem, cache);
                }
                dnsOsList.addRow(cacheItemIndexdns);
            }
        }

        RealmList<DBIP> maliciousIpsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$maliciousIps();
        if (maliciousIpsList != null) {
            OsList maliciousIpsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.maliciousIpsIndex);
            for (DBIP maliciousIpsItem : maliciousIpsList) {
                Long cacheItemIndexmaliciousIps = cache.get(maliciousIpsItem);
                if (cacheItemIndexmaliciousIps == null) {
                    cacheItemIndexmaliciousIps = com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, maliciousIpsItem, cache);
                }
                maliciousIpsOsList.addRow(cacheItemIndexmaliciousIps);
            }
        }

        // The final false marks these as regular writes, not default-value writes. Scalars are
        // written after the two DBIP lists and before profiles; the order does not matter because
        // they touch different columns.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sendTrafficIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendTraffic(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sendHeaderIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendHeader(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sendBodyIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendBody(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.netFlowRuleIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$netFlowRule(), false);

        // Same append pattern as dns, with DBDLPProfile items inserted recursively when uncached.
        RealmList<DBDLPProfile> profilesList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$profiles();
        if (profilesList != null) {
            OsList profilesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.profilesIndex);
            for (DBDLPProfile profilesItem : profilesList) {
                Long cacheItemIndexprofiles = cache.get(profilesItem);
                if (cacheItemIndexprofiles == null) {
                    cacheItemIndexprofiles = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insert(realm, profilesItem, cache);
                }
                profilesOsList.addRow(cacheItemIndexprofiles);
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insert. The table pointer and column info are resolved once for the whole
     * iterator. Objects already in the cache are skipped entirely, and managed objects of this
     * realm file only have their row index recorded. The rest follow the single-object steps,
     * including the duplicate-key exception.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DBDLPPolicy.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPPolicyColumnInfo columnInfo = (DBDLPPolicyColumnInfo) realm.getSchema().getColumnInfo(DBDLPPolicy.class);
        long pkColumnIndex = columnInfo.idIndex;
        DBDLPPolicy object = null;
        while (objects.hasNext()) {
            // The cast assumes the iterator yields only DBDLPPolicy objects; anything else throws
            // ClassCastException.
            object = (DBDLPPolicy) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String)primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // A duplicate key aborts the batch at this object; rows written for earlier
                    // objects in the iterator are not undone here.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Cached before the lists, as in the single-object insert.
                cache.put(object, rowIndex);
                RealmList<DBIP> dnsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$dns();
                if (dnsList != null) {
                    OsList dnsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dnsIndex);
                    for (DBIP dnsItem : dnsList) {
                        Long cacheItemIndexdns = cache.get(dnsItem);
                        if (cacheItemIndexdns == null) {
                            cacheItemIndexdns = com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, dnsItem, cache);
                        }
                        dnsOsList.addRow(cacheItemIndexdns);
                    }
                }

                RealmList<DBIP> maliciousIpsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$maliciousIps();
                if (maliciousIpsList != null) {
                    OsList maliciousIpsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.maliciousIpsIndex);
                    for (DBIP maliciousIpsItem : maliciousIpsList) {
                        Long cacheItemIndexmaliciousIps = cache.get(maliciousIpsItem);
                        if (cacheItemIndexmaliciousIps == null) {
                            cacheItemIndexmaliciousIps = com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, maliciousIpsItem, cache);
                        }
                        maliciousIpsOsList.addRow(cacheItemIndexmaliciousIps);
                    }
                }

                // Regular, non-default writes for the four scalar columns.
                Table.nativeSetBoolean(tableNativePtr, columnInfo.sendTrafficIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendTraffic(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.sendHeaderIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendHeader(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.sendBodyIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendBody(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.netFlowRuleIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$netFlowRule(), false);

                RealmList<DBDLPProfile> profilesList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$profiles();
                if (profilesList != null) {
                    OsList profilesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.profilesIndex);
                    for (DBDLPProfile profilesItem : profilesList) {
                        Long cacheItemIndexprofiles = cache.get(profilesItem);
                        if (cacheItemIndexprofiles == null) {
                            cacheItemIndexprofiles = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insert(realm, profilesItem, cache);
                        }
                        profilesOsList.addRow(cacheItemIndexprofiles);
                    }
                }

            }
        }
    }

    /**
     * Like insert, but a matching id reuses the existing row and overwrites it: scalars are
     * rewritten and each list is reconciled against the row's current list. A null source list
     * empties the stored list, and nested items are written with the item types' insertOrUpdate.
     */
    public static long insertOrUpdate(Realm realm, DBDLPPolicy object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBDLPPolicy.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPPolicyColumnInfo columnInfo = (DBDLPPolicyColumnInfo) realm.getSchema().getColumnInfo(DBDLPPolicy.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$id();
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String)primaryKeyValue);
        }
        // Only a missing key creates a row. Unlike insert, an existing key is not treated as an
        // error.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        // Equal lengths are rewritten slot by slot; otherwise the stored list is cleared and
        // rebuilt. For example, stored [a, b] and source [b] end as [b] through the
        // clear-and-append branch, while stored [a, b] and source [b, a] are swapped in place.
        OsList dnsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dnsIndex);
        RealmList<DBIP> dnsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$dns();
        if (dnsList != null && dnsList.size() == dnsOsList.size()) {
            // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
            int objects = dnsList.size();
            for (int i = 0; i < objects; i++) {
                DBIP dnsItem = dnsList.get(i);
                Long cacheItemIndexdns = cache.get(dnsItem);
                if (cacheItemIndexdns == null) {
                    cacheItemIndexdns = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, dnsItem, cache);
                }
                dnsOsList.setRow(i, cacheItemIndexdns);
            }
        } else {
            // Also reached when the source list is null, which leaves the stored dns list empty.
            dnsOsList.removeAll();
            if (dnsList != null) {
                for (DBIP dnsItem : dnsList) {
                    Long cacheItemIndexdns = cache.get(dnsItem);
                    if (cacheItemIndexdns == null) {
                        cacheItemIndexdns = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, dnsItem, cache);
                    }
                    dnsOsList.addRow(cacheItemIndexdns);
                }
            }
        }

        // Same reconciliation as dns, for maliciousIps.
        OsList maliciousIpsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.maliciousIpsIndex);
        RealmList<DBIP> maliciousIpsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$maliciousIps();
        if (maliciousIpsList != null && maliciousIpsList.size() == maliciousIpsOsList.size()) {
            // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
            int objects = maliciousIpsList.size();
            for (int i = 0; i < objects; i++) {
                DBIP maliciousIpsItem = maliciousIpsList.get(i);
                Long cacheItemIndexmaliciousIps = cache.get(maliciousIpsItem);
                if (cacheItemIndexmaliciousIps == null) {
                    cacheItemIndexmaliciousIps = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, maliciousIpsItem, cache);
                }
                maliciousIpsOsList.setRow(i, cacheItemIndexmaliciousIps);
            }
        } else {
            maliciousIpsOsList.removeAll();
            if (maliciousIpsList != null) {
                for (DBIP maliciousIpsItem : maliciousIpsList) {
                    Long cacheItemIndexmaliciousIps = cache.get(maliciousIpsItem);
                    if (cacheItemIndexmaliciousIps == null) {
                        cacheItemIndexmaliciousIps = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, maliciousIpsItem, cache);
                    }
                    maliciousIpsOsList.addRow(cacheItemIndexmaliciousIps);
                }
            }
        }

        // Scalars are rewritten unconditionally, so on an existing row every value is replaced by
        // the source's, including false and 0.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sendTrafficIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendTraffic(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sendHeaderIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendHeader(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sendBodyIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendBody(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.netFlowRuleIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$netFlowRule(), false);
        // Same reconciliation as dns, with DBDLPProfile items written through their proxy's
        // insertOrUpdate.
        OsList profilesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.profilesIndex);
        RealmList<DBDLPProfile> profilesList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$profiles();
        if (profilesList != null && profilesList.size() == profilesOsList.size()) {
            // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
            int objects = profilesList.size();
            for (int i = 0; i < objects; i++) {
                DBDLPProfile profilesItem = profilesList.get(i);
                Long cacheItemIndexprofiles = cache.get(profilesItem);
                if (cacheItemIndexprofiles == null) {
                    cacheItemIndexprofiles = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insertOrUpdate(realm, profilesItem, cache);
                }
                profilesOsList.setRow(i, cacheItemIndexprofiles);
            }
        } else {
            profilesOsList.removeAll();
            if (profilesList != null) {
                for (DBDLPProfile profilesItem : profilesList) {
                    Long cacheItemIndexprofiles = cache.get(profilesItem);
                    if (cacheItemIndexprofiles == null) {
                        cacheItemIndexprofiles = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insertOrUpdate(realm, profilesItem, cache);
                    }
                    profilesOsList.addRow(cacheItemIndexprofiles);
                }
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, sharing one table pointer and column info across the iterator.
     * Objects already in the cache are skipped, and managed objects of this realm file only have
     * their index recorded. The loop variable is named objectsSize so it does not shadow the
     * iterator parameter.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DBDLPPolicy.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPPolicyColumnInfo columnInfo = (DBDLPPolicyColumnInfo) realm.getSchema().getColumnInfo(DBDLPPolicy.class);
        long pkColumnIndex = columnInfo.idIndex;
        DBDLPPolicy object = null;
        while (objects.hasNext()) {
            object = (DBDLPPolicy) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String)primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    // Existing rows are reused silently; there is no duplicate-key exception on
                    // this path.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                OsList dnsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dnsIndex);
                RealmList<DBIP> dnsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$dns();
                if (dnsList != null && dnsList.size() == dnsOsList.size()) {
                    // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
                    int objectsSize = dnsList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        DBIP dnsItem = dnsList.get(i);
                        Long cacheItemIndexdns = cache.get(dnsItem);
                        if (cacheItemIndexdns == null) {
                            cacheItemIndexdns = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, dnsItem, cache);
                        }
                        dnsOsList.setRow(i, cacheItemIndexdns);
                    }
                } else {
                    // A size mismatch or a null source list clears the stored dns links before any
                    // re-append.
                    dnsOsList.removeAll();
                    if (dnsList != null) {
                        for (DBIP dnsItem : dnsList) {
                            Long cacheItemIndexdns = cache.get(dnsItem);
                            if (cacheItemIndexdns == null) {
                                cacheItemIndexdns = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, dnsItem, cache);
                            }
                            dnsOsList.addRow(cacheItemIndexdns);
                        }
                    }
                }

                OsList maliciousIpsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.maliciousIpsIndex);
                RealmList<DBIP> maliciousIpsList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$maliciousIps();
                if (maliciousIpsList != null && maliciousIpsList.size() == maliciousIpsOsList.size()) {
                    // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
                    int objectsSize = maliciousIpsList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        DBIP maliciousIpsItem = maliciousIpsList.get(i);
                        Long cacheItemIndexmaliciousIps = cache.get(maliciousIpsItem);
                        if (cacheItemIndexmaliciousIps == null) {
                            cacheItemIndexmaliciousIps = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, maliciousIpsItem, cache);
                        }
                        maliciousIpsOsList.setRow(i, cacheItemIndexmaliciousIps);
                    }
                } else {
                    // Clear and rebuild for maliciousIps when sizes differ or the source list is
                    // null.
                    maliciousIpsOsList.removeAll();
                    if (maliciousIpsList != null) {
                        for (DBIP maliciousIpsItem : maliciousIpsList) {
                            Long cacheItemIndexmaliciousIps = cache.get(maliciousIpsItem);
                            if (cacheItemIndexmaliciousIps == null) {
                                cacheItemIndexmaliciousIps = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, maliciousIpsItem, cache);
                            }
                            maliciousIpsOsList.addRow(cacheItemIndexmaliciousIps);
                        }
                    }
                }

                // Scalars are overwritten on both new and reused rows.
                Table.nativeSetBoolean(tableNativePtr, columnInfo.sendTrafficIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendTraffic(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.sendHeaderIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendHeader(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.sendBodyIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$sendBody(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.netFlowRuleIndex, rowIndex, ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$netFlowRule(), false);
                OsList profilesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.profilesIndex);
                RealmList<DBDLPProfile> profilesList = ((com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) object).realmGet$profiles();
                if (profilesList != null && profilesList.size() == profilesOsList.size()) {
                    // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
                    int objectsSize = profilesList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        DBDLPProfile profilesItem = profilesList.get(i);
                        Long cacheItemIndexprofiles = cache.get(profilesItem);
                        if (cacheItemIndexprofiles == null) {
                            cacheItemIndexprofiles = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insertOrUpdate(realm, profilesItem, cache);
                        }
                        profilesOsList.setRow(i, cacheItemIndexprofiles);
                    }
                } else {
                    // Clear and rebuild for profiles when sizes differ or the source list is null.
                    profilesOsList.removeAll();
                    if (profilesList != null) {
                        for (DBDLPProfile profilesItem : profilesList) {
                            Long cacheItemIndexprofiles = cache.get(profilesItem);
                            if (cacheItemIndexprofiles == null) {
                                cacheItemIndexprofiles = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.insertOrUpdate(realm, profilesItem, cache);
                            }
                            profilesOsList.addRow(cacheItemIndexprofiles);
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed policy down to maxDepth. At currentDepth == maxDepth
     * the id and scalars are copied but the lists become null; nested items are copied at
     * currentDepth + 1. Returns null when currentDepth exceeds maxDepth or the source is null.
     */
    public static DBDLPPolicy createDetachedCopy(DBDLPPolicy realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        DBDLPPolicy unmanagedObject;
        // The cache records each copy with the depth it was made at, so a shared or cyclic item
        // maps to one unmanaged instance.
        if (cachedObject == null) {
            unmanagedObject = new DBDLPPolicy();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (DBDLPPolicy)cachedObject.object;
            }
            unmanagedObject = (DBDLPPolicy) cachedObject.object;
            // Lowering minDepth before refilling lets a later visit at this depth or deeper reuse
            // the refilled copy.
            cachedObject.minDepth = currentDepth;
        }
        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface unmanagedCopy = (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) unmanagedObject;
        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface realmSource = (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());

        // Deep copy of dns
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$dns(null);
        } else {
            RealmList<DBIP> manageddnsList = realmSource.realmGet$dns();
            // The new list is attached before it is filled, and items are added in the source
            // list's order.
            RealmList<DBIP> unmanageddnsList = new RealmList<DBIP>();
            unmanagedCopy.realmSet$dns(unmanageddnsList);
            int nextDepth = currentDepth + 1;
            int size = manageddnsList.size();
            for (int i = 0; i < size; i++) {
                DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createDetachedCopy(manageddnsList.get(i), nextDepth, maxDepth, cache);
                unmanageddnsList.add(item);
            }
        }

        // Deep copy of maliciousIps
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$maliciousIps(null);
        } else {
            RealmList<DBIP> managedmaliciousIpsList = realmSource.realmGet$maliciousIps();
            RealmList<DBIP> unmanagedmaliciousIpsList = new RealmList<DBIP>();
            unmanagedCopy.realmSet$maliciousIps(unmanagedmaliciousIpsList);
            int nextDepth = currentDepth + 1;
            int size = managedmaliciousIpsList.size();
            for (int i = 0; i < size; i++) {
                DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createDetachedCopy(managedmaliciousIpsList.get(i), nextDepth, maxDepth, cache);
                unmanagedmaliciousIpsList.add(item);
            }
        }
        // Scalars are copied at every depth that is not cut off by the check at the top.
        unmanagedCopy.realmSet$sendTraffic(realmSource.realmGet$sendTraffic());
        unmanagedCopy.realmSet$sendHeader(realmSource.realmGet$sendHeader());
        unmanagedCopy.realmSet$sendBody(realmSource.realmGet$sendBody());
        unmanagedCopy.realmSet$netFlowRule(realmSource.realmGet$netFlowRule());

        // Deep copy of profiles
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$profiles(null);
        } else {
            RealmList<DBDLPProfile> managedprofilesList = realmSource.realmGet$profiles();
            RealmList<DBDLPProfile> unmanagedprofilesList = new RealmList<DBDLPProfile>();
            unmanagedCopy.realmSet$profiles(unmanagedprofilesList);
            int nextDepth = currentDepth + 1;
            int size = managedprofilesList.size();
            for (int i = 0; i < size; i++) {
                DBDLPProfile item = com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.createDetachedCopy(managedprofilesList.get(i), nextDepth, maxDepth, cache);
                unmanagedprofilesList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed row with the source object's values through one builder.
     * Lists are rebuilt entirely from the source, and uncached items go to the item types'
     * copyOrUpdate with update set to true. The id is added along with the other values. Returns
     * the target proxy passed in.
     */
    static DBDLPPolicy update(Realm realm, DBDLPPolicyColumnInfo columnInfo, DBDLPPolicy realmObject, DBDLPPolicy newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface realmObjectTarget = (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) realmObject;
        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface realmObjectSource = (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxyInterface) newObject;
        Table table = realm.getTable(DBDLPPolicy.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
        RealmList<DBIP> dnsList = realmObjectSource.realmGet$dns();
        if (dnsList != null) {
            RealmList<DBIP> dnsManagedCopy = new RealmList<DBIP>();
            for (int i = 0; i < dnsList.size(); i++) {
                DBIP dnsItem = dnsList.get(i);
                DBIP cachediptdns = (DBIP) cache.get(dnsItem);
                if (cachediptdns != null) {
                    dnsManagedCopy.add(cachediptdns);
                } else {
                    // Nested items are passed with update true regardless of the caller's flag, so
                    // existing DBIP rows with the same key are updated rather than duplicated.
                    dnsManagedCopy.add(com_zennorex_active_shield_policy_DBIPRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBIPRealmProxy.DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class), dnsItem, true, cache, flags));
                }
            }
            // The stored dns links are set from this list, in this order.
            builder.addObjectList(columnInfo.dnsIndex, dnsManagedCopy);
        } else {
            // A null source list is written as an empty list, which clears the stored links rather
            // than leaving them unchanged.
            builder.addObjectList(columnInfo.dnsIndex, new RealmList<DBIP>());
        }

        RealmList<DBIP> maliciousIpsList = realmObjectSource.realmGet$maliciousIps();
        if (maliciousIpsList != null) {
            RealmList<DBIP> maliciousIpsManagedCopy = new RealmList<DBIP>();
            for (int i = 0; i < maliciousIpsList.size(); i++) {
                DBIP maliciousIpsItem = maliciousIpsList.get(i);
                DBIP cachedipmaliciousIps = (DBIP) cache.get(maliciousIpsItem);
                if (cachedipmaliciousIps != null) {
                    maliciousIpsManagedCopy.add(cachedipmaliciousIps);
                } else {
                    // Same nested handling as dns: cached items are linked and others are copied
                    // or updated with update true.
                    maliciousIpsManagedCopy.add(com_zennorex_active_shield_policy_DBIPRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBIPRealmProxy.DBIPColumnInfo) realm.getSchema().getColumnInfo(DBIP.class), maliciousIpsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.maliciousIpsIndex, maliciousIpsManagedCopy);
        } else {
            // A null source list clears the stored maliciousIps links.
            builder.addObjectList(columnInfo.maliciousIpsIndex, new RealmList<DBIP>());
        }
        builder.addBoolean(columnInfo.sendTrafficIndex, realmObjectSource.realmGet$sendTraffic());
        builder.addBoolean(columnInfo.sendHeaderIndex, realmObjectSource.realmGet$sendHeader());
        builder.addBoolean(columnInfo.sendBodyIndex, realmObjectSource.realmGet$sendBody());
        builder.addInteger(columnInfo.netFlowRuleIndex, realmObjectSource.realmGet$netFlowRule());
        RealmList<DBDLPProfile> profilesList = realmObjectSource.realmGet$profiles();
        if (profilesList != null) {
            RealmList<DBDLPProfile> profilesManagedCopy = new RealmList<DBDLPProfile>();
            for (int i = 0; i < profilesList.size(); i++) {
                DBDLPProfile profilesItem = profilesList.get(i);
                DBDLPProfile cacheddlpProfilesprofiles = (DBDLPProfile) cache.get(profilesItem);
                if (cacheddlpProfilesprofiles != null) {
                    profilesManagedCopy.add(cacheddlpProfilesprofiles);
                } else {
                    // DBDLPProfile items follow the same rule, copied or updated with update true.
                    profilesManagedCopy.add(com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBDLPProfileRealmProxy.DBDLPProfileColumnInfo) realm.getSchema().getColumnInfo(DBDLPProfile.class), profilesItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.profilesIndex, profilesManagedCopy);
        } else {
            // A null source list clears the stored profiles links.
            builder.addObjectList(columnInfo.profilesIndex, new RealmList<DBDLPProfile>());
        }

        // Applies the collected values to the existing object; the builder holds them until this
        // call.
        builder.updateExistingObject();
        return realmObject;
    }

    /**
     * Returns "Invalid object" when RealmObject.isValid is false, instead of reading columns.
     * Lists are shown by size only, for example {dns:RealmList<DBIP>[2]}, and a null id prints as
     * null.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DBDLPPolicy = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dns:");
        // Calling realmGet$dns here also creates and caches dnsRealmList if it did not exist yet.
        stringBuilder.append("RealmList<DBIP>[").append(realmGet$dns().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maliciousIps:");
        stringBuilder.append("RealmList<DBIP>[").append(realmGet$maliciousIps().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sendTraffic:");
        stringBuilder.append(realmGet$sendTraffic());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sendHeader:");
        stringBuilder.append(realmGet$sendHeader());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sendBody:");
        stringBuilder.append(realmGet$sendBody());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{netFlowRule:");
        stringBuilder.append(realmGet$netFlowRule());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{profiles:");
        stringBuilder.append("RealmList<DBDLPProfile>[").append(realmGet$profiles().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Lets other proxies and the static paths reach this object's realm and row, as the copy and
     * insert methods do when handed a managed object.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines realm path, table name and row index, matching the fields equals compares. The row
     * index folds its high 32 bits into the low ones: 4294967299 (2^32 + 3) contributes 3 ^ 1 = 2.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they share class, realm file path, table name and row index.
     * Field values are not compared. A plain DBDLPPolicy is never equal to a proxy, because the
     * class check fails.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy aDBDLPPolicy = (com_zennorex_active_shield_policy_DBDLPPolicyRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDBDLPPolicy.proxyState.getRealm$realm().getPath();
        // Null-safe path comparison: two null paths count as equal, while one null and one
        // non-null do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBDLPPolicy.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Compared last; a proxy of the same table and file is still unequal if it points at
        // another row.
        if (proxyState.getRow$realm().getIndex() != aDBDLPPolicy.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
