/*
 * Stores a profile record on a Realm table row. The record has a nullable string name and three
 * link lists, pointing to DBIP, DBDomain and DBCountry records. Getters and setters read and write
 * the stored row rather than Java fields. Column keys are resolved once per schema into
 * DBDLPProfileColumnInfo and injected into each proxy, with its realm and row, from a thread-local
 * context that newProxyInstance fills just before construction. Static helpers bring data in from
 * JSON objects, JSON streams, copy/copyOrUpdate and the native-level insert/insertOrUpdate.
 * createDetachedCopy takes data out into unmanaged objects. Every helper that writes links
 * delegates to the linked type's matching helper and shares one cache map with it, so an object
 * reached twice is written once.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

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
 * The proxy provides an "accessor" to its underlying Realm object.
 * The bridge is needed for wrapping the methods (setters & getter) and to contain any customizations.
 *
 * It is implemented as a wrapper and managed by {@link ProxyState <T extends RealmModel>} object.
 * All calls to the accessors (setters & getter) will forward through this ProxyState to the underlying Realm object methods.
 * A native interfaces is used to get/set values to the Realm object's properties.
 */
@SuppressWarnings("all")
public class com_zennorex_active_shield_policy_DBDLPProfileRealmProxy extends com.zennorex.active.shield.policy.DBDLPProfile
    implements RealmObjectProxy, com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface {

    /**
     * Holds the column keys of this table for one schema, so accessors address cells by key
     * instead of looking columns up by name on every call. The two copy overloads let the base
     * class clone an instance, with the mutable flag passed through to the base copy constructor.
     */
    static final class DBDLPProfileColumnInfo extends ColumnInfo {
        /**
         * Each key comes from addColumnDetails for the property of the same name. Every accessor
         * and the insert helpers read these keys.
         */
        long nameIndex;
        long ipIndex;
        long urlIndex;
        long countryIndex;
        /**
         * The schema's highest column index. copy passes it to OsObjectBuilder as the upper bound
         * of the column indexes it may be given.
         */
        long maxColumnIndexValue;

        DBDLPProfileColumnInfo(OsSchemaInfo schemaInfo) {
            // The count passed here is four, one for each addColumnDetails call below. Adding a
            // persisted property means changing both.
            super(4);
            // The table is found by the internal name "DBDLPProfile", the same string used by
            // createExpectedObjectSchemaInfo, getSimpleClassName and ClassNameHelper.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("DBDLPProfile");
            this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
            this.ipIndex = addColumnDetails("ip", "ip", objectSchemaInfo);
            this.urlIndex = addColumnDetails("url", "url", objectSchemaInfo);
            this.countryIndex = addColumnDetails("country", "country", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * The base constructor copies the shared state, then copy(src, this) fills in the four
         * keys and the max index that belong to this subclass.
         */
        DBDLPProfileColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Delegates to the copy constructor, so a clone gets the same keys and the requested
            // mutability.
            return new DBDLPProfileColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final DBDLPProfileColumnInfo src = (DBDLPProfileColumnInfo) rawSrc;
            final DBDLPProfileColumnInfo dst = (DBDLPProfileColumnInfo) rawDst;
            dst.nameIndex = src.nameIndex;
            dst.ipIndex = src.ipIndex;
            dst.urlIndex = src.urlIndex;
            dst.countryIndex = src.countryIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and shared by every caller of getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Set in realm$injectObjectContext from the object context and used by every accessor to find
     * cells.
     */
    private DBDLPProfileColumnInfo columnInfo;
    /**
     * Carries the realm, row, default-value flag and excluded field names for this proxy. It is
     * null until realm$injectObjectContext runs.
     */
    private ProxyState<com.zennorex.active.shield.policy.DBDLPProfile> proxyState;
    /**
     * Lazily built wrappers over the row's link columns. They are cached so repeated getter calls
     * return the same RealmList instance.
     */
    private RealmList<com.zennorex.active.shield.policy.DBIP> ipRealmList;
    private RealmList<com.zennorex.active.shield.policy.DBDomain> urlRealmList;
    private RealmList<com.zennorex.active.shield.policy.DBCountry> countryRealmList;

    com_zennorex_active_shield_policy_DBDLPProfileRealmProxy() {
        // The field has no initializer, so a value injected while the superclass constructor ran
        // is kept. If realm$injectObjectContext was not reached during superclass construction,
        // proxyState is still null here and this call throws NullPointerException. After this call
        // isUnderConstruction turns false, and setters switch from the default-value path to the
        // normal path.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Makes injection idempotent: a second call keeps the realm and row bound by the first.
        if (this.proxyState != null) {
            return;
        }

        // Reads the thread-local context that newProxyInstance filled just before the constructor
        // ran. The context supplies the realm, row, column info, the accept-default flag and the
        // excluded field names.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (DBDLPProfileColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.zennorex.active.shield.policy.DBDLPProfile>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$name() {
        // The realm is checked first, then the cell is read directly; a null cell yields null.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        // While the proxy is being built, assignments made by the model's own construction arrive
        // here. They are written only if the context allowed defaults. newProxyInstance disallows
        // them, so proxies created by copy ignore model defaults.
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the write goes through the table with a trailing true flag,
            // which marks the value as a default rather than an ordinary change.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
            return;
        }

        // On the normal path, null is stored with setNull. createExpectedObjectSchemaInfo declares
        // the name column as not required, so null cells are allowed.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<com.zennorex.active.shield.policy.DBIP> realmGet$ip() {
        // The realm is checked on every call, even when the cached list is returned.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (ipRealmList != null) {
            return ipRealmList;
        } else {
            // The OsList is a live view of the row's link column, so the cached RealmList reflects
            // later writes made through any path.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.ipIndex);
            ipRealmList = new RealmList<com.zennorex.active.shield.policy.DBIP>(com.zennorex.active.shield.policy.DBIP.class, osList, proxyState.getRealm$realm());
            return ipRealmList;
        }
    }

    @Override
    public void realmSet$ip(RealmList<com.zennorex.active.shield.policy.DBIP> value) {
        // During construction, the write is skipped if defaults are refused or if "ip" is an
        // excluded field. createOrUpdateUsingJsonObject excludes lists present in its JSON, so a
        // model default is not written and then replaced.
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("ip")) {
                return;
            }
            // Links can only point at stored rows, so each unmanaged element is copied into this
            // realm with copyToRealm. Null and already-managed elements are kept as they are. The
            // caller's list is not modified; a new list holding the converted elements replaces it
            // locally.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.zennorex.active.shield.policy.DBIP> original = value;
                value = new RealmList<com.zennorex.active.shield.policy.DBIP>();
                for (com.zennorex.active.shield.policy.DBIP item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Both the normal path and a construction path that accepted the default reach this point,
        // with any unmanaged elements already converted.
        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.ipIndex);
        // When the sizes match, each slot is overwritten in place with setRow and nothing is
        // removed. For example, stored [a,b] and new [b,c] set slot 0 to b and slot 1 to c. Every
        // other case clears the list and appends. checkValidObject runs on each element before the
        // cast to RealmObjectProxy and the row index read.
        if (value != null && value.size() == links.size()) {
            // For lists of equal lengths, we need to set each element directly
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.zennorex.active.shield.policy.DBIP linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Otherwise, the easiest and slowest. way is to clear the list and add it again.
            links.removeAll();
            // A null value leaves the link list emptied rather than storing null.
            if (value == null) {
                return;
            }

            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.zennorex.active.shield.policy.DBIP linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Same caching as realmGet$ip, applied to the url link column.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<com.zennorex.active.shield.policy.DBDomain> realmGet$url() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (urlRealmList != null) {
            return urlRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.urlIndex);
            urlRealmList = new RealmList<com.zennorex.active.shield.policy.DBDomain>(com.zennorex.active.shield.policy.DBDomain.class, osList, proxyState.getRealm$realm());
            return urlRealmList;
        }
    }

    /**
     * Follows realmSet$ip step for step on the url column, including the "url" exclusion check,
     * the conversion of unmanaged DBDomain elements and the in-place overwrite when sizes match.
     */
    @Override
    public void realmSet$url(RealmList<com.zennorex.active.shield.policy.DBDomain> value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("url")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.zennorex.active.shield.policy.DBDomain> original = value;
                value = new RealmList<com.zennorex.active.shield.policy.DBDomain>();
                for (com.zennorex.active.shield.policy.DBDomain item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.urlIndex);
        // Equal lengths overwrite slots in place; other lengths, or null, clear the list first.
        if (value != null && value.size() == links.size()) {
            // For lists of equal lengths, we need to set each element directly
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.zennorex.active.shield.policy.DBDomain linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Otherwise, the easiest and slowest. way is to clear the list and add it again.
            links.removeAll();
            // Null leaves the url links empty.
            if (value == null) {
                return;
            }

            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.zennorex.active.shield.policy.DBDomain linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Same caching as realmGet$ip, applied to the country link column.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<com.zennorex.active.shield.policy.DBCountry> realmGet$country() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (countryRealmList != null) {
            return countryRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.countryIndex);
            countryRealmList = new RealmList<com.zennorex.active.shield.policy.DBCountry>(com.zennorex.active.shield.policy.DBCountry.class, osList, proxyState.getRealm$realm());
            return countryRealmList;
        }
    }

    /**
     * Follows realmSet$ip step for step on the country column, with the "country" exclusion check
     * and conversion of unmanaged DBCountry elements.
     */
    @Override
    public void realmSet$country(RealmList<com.zennorex.active.shield.policy.DBCountry> value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("country")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.zennorex.active.shield.policy.DBCountry> original = value;
                value = new RealmList<com.zennorex.active.shield.policy.DBCountry>();
                for (com.zennorex.active.shield.policy.DBCountry item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.countryIndex);
        // Equal lengths overwrite slots in place; other lengths, or null, clear the list first.
        if (value != null && value.size() == links.size()) {
            // For lists of equal lengths, we need to set each element directly
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.zennorex.active.shield.policy.DBCountry linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Otherwise, the easiest and slowest. way is to clear the list and add it again.
            links.removeAll();
            // Null leaves the country links empty.
            if (value == null) {
                return;
            }

            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.zennorex.active.shield.policy.DBCountry linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares the table with room for four persisted properties and no computed ones. The
        // order and names here must match the addColumnDetails calls in DBDLPProfileColumnInfo.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("DBDLPProfile", 4, 0);
        // The name column is a string that is not a primary key, not indexed and not required, so
        // it accepts null.
        builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, false);
        // Each of the three list properties links to the table named by its last argument.
        builder.addPersistedLinkProperty("ip", RealmFieldType.LIST, "DBIP");
        builder.addPersistedLinkProperty("url", RealmFieldType.LIST, "DBDomain");
        builder.addPersistedLinkProperty("country", RealmFieldType.LIST, "DBCountry");
        return builder.build();
    }

    /**
     * Returns the schema built once at class load, not a new copy.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves the column keys of this table against the given schema.
     */
    public static DBDLPProfileColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DBDLPProfileColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "DBDLPProfile";
    }

    /**
     * Exposes the internal table name as a constant.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "DBDLPProfile";
    }

    /**
     * Always creates a new managed object; update is only passed on to the linked types' helpers.
     * Keys absent from the JSON keep their defaults. A present null clears that list, and a
     * present array replaces it. For example, {"name":"x","ip":[{},{}]} puts "ip" in
     * excludeFields, sets name to "x" and links two DBIP objects built by the DBIP helper.
     */
    public static com.zennorex.active.shield.policy.DBDLPProfile createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The capacity of three matches the three list keys that may be excluded.
        final List<String> excludeFields = new ArrayList<String>(3);
        if (json.has("ip")) {
            excludeFields.add("ip");
        }
        if (json.has("url")) {
            excludeFields.add("url");
        }
        if (json.has("country")) {
            excludeFields.add("country");
        }
        // The true argument accepts default values except for the listed fields, so lists that the
        // JSON will supply are not first filled with defaults.
        com.zennorex.active.shield.policy.DBDLPProfile obj = realm.createObjectInternal(com.zennorex.active.shield.policy.DBDLPProfile.class, true, excludeFields);

        final com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface objProxy = (com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) obj;
        if (json.has("name")) {
            // A JSON null stores null in name; a missing key leaves name untouched.
            if (json.isNull("name")) {
                objProxy.realmSet$name(null);
            } else {
                objProxy.realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("ip")) {
            if (json.isNull("ip")) {
                objProxy.realmSet$ip(null);
            } else {
                // The list is cleared before appending, so after this block it holds exactly the
                // array's elements in array order.
                objProxy.realmGet$ip().clear();
                JSONArray array = json.getJSONArray("ip");
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException if an element is not an object, for
                    // example a string or a JSON null inside the array.
                    com.zennorex.active.shield.policy.DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$ip().add(item);
                }
            }
        }
        if (json.has("url")) {
            if (json.isNull("url")) {
                objProxy.realmSet$url(null);
            } else {
                // Same replace-in-order handling as for ip, with DBDomain elements.
                objProxy.realmGet$url().clear();
                JSONArray array = json.getJSONArray("url");
                for (int i = 0; i < array.length(); i++) {
                    com.zennorex.active.shield.policy.DBDomain item = com_zennorex_active_shield_policy_DBDomainRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$url().add(item);
                }
            }
        }
        if (json.has("country")) {
            if (json.isNull("country")) {
                objProxy.realmSet$country(null);
            } else {
                // Same replace-in-order handling as for ip, with DBCountry elements.
                objProxy.realmGet$country().clear();
                JSONArray array = json.getJSONArray("country");
                for (int i = 0; i < array.length(); i++) {
                    com.zennorex.active.shield.policy.DBCountry item = com_zennorex_active_shield_policy_DBCountryRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$country().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Builds a plain unmanaged object while reading, accepts keys in any order, skips unknown
     * keys, and only at the end copies the result into the realm. Because obj is not a proxy, the
     * setters here just assign fields, and realmGet$ip returns the list that was just set.
     */
    @SuppressWarnings("cast")
    public static com.zennorex.active.shield.policy.DBDLPProfile createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final com.zennorex.active.shield.policy.DBDLPProfile obj = new com.zennorex.active.shield.policy.DBDLPProfile();
        final com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface objProxy = (com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name")) {
                // peek sees the null token, and skipValue consumes it before null is stored.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                } else {
                    objProxy.realmSet$name((String) reader.nextString());
                }
            } else if (name.equals("ip")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$ip(null);
                } else {
                    // A fresh list is installed before reading, so the add calls below have a
                    // target. An empty JSON array gives an empty list rather than null.
                    objProxy.realmSet$ip(new RealmList<com.zennorex.active.shield.policy.DBIP>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // The linked helper reads one element from the shared reader, leaving it
                        // positioned at the next element or at the array end.
                        com.zennorex.active.shield.policy.DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$ip().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("url")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$url(null);
                } else {
                    objProxy.realmSet$url(new RealmList<com.zennorex.active.shield.policy.DBDomain>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        com.zennorex.active.shield.policy.DBDomain item = com_zennorex_active_shield_policy_DBDomainRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$url().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("country")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$country(null);
                } else {
                    objProxy.realmSet$country(new RealmList<com.zennorex.active.shield.policy.DBCountry>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        com.zennorex.active.shield.policy.DBCountry item = com_zennorex_active_shield_policy_DBCountryRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$country().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // skipValue consumes the whole value of an unknown key, including nested arrays or
                // objects, so the reader stays aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The managed copy is returned; obj itself stays unmanaged.
        return realm.copyToRealm(obj);
    }

    /**
     * Binds a new proxy to an existing row. The context is filled with acceptDefaultValue false
     * and no exclusions, then the proxy is constructed. The context is then cleared, so a later
     * construction on this thread cannot pick up this realm or row.
     */
    private static com_zennorex_active_shield_policy_DBDLPProfileRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDLPProfile.class), false, Collections.<String> emptyList());
        com_zennorex_active_shield_policy_DBDLPProfileRealmProxy obj = new com_zennorex_active_shield_policy_DBDLPProfileRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns the object as it is when it is already a proxy of a realm with the same path on the
     * same thread. A proxy from another thread throws IllegalArgumentException. Anything else is
     * looked up in the cache and otherwise copied. Unmanaged objects, and proxies whose realm is
     * null, go straight to the cache lookup.
     */
    public static com.zennorex.active.shield.policy.DBDLPProfile copyOrUpdate(Realm realm, DBDLPProfileColumnInfo columnInfo, com.zennorex.active.shield.policy.DBDLPProfile object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // Thread ids are compared before paths, so an object from another thread is
                // rejected even if it belongs to the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // A proxy of a different file on the same thread falls through and is copied into
                // this realm as a new row.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.zennorex.active.shield.policy.DBDLPProfile) cachedRealmObject;
        }
        return copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row, copies name, binds a proxy to it and caches it, then fills the three link
     * lists. A null source list leaves that list of the new row empty. The cache check is repeated
     * because copy can be called directly, not only through copyOrUpdate.
     */
    public static com.zennorex.active.shield.policy.DBDLPProfile copy(Realm realm, DBDLPProfileColumnInfo columnInfo, com.zennorex.active.shield.policy.DBDLPProfile newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.zennorex.active.shield.policy.DBDLPProfile) cachedRealmObject;
        }

        com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface realmObjectSource = (com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) newObject;

        Table table = realm.getTable(com.zennorex.active.shield.policy.DBDLPProfile.class);
        // The builder collects values by column key and writes them when createNewObject is
        // called. flags are passed through unchanged.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.nameIndex, realmObjectSource.realmGet$name());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // The proxy is built with defaults refused, so constructing it writes nothing over the
        // values just stored.
        com_zennorex_active_shield_policy_DBDLPProfileRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<com.zennorex.active.shield.policy.DBIP> ipList = realmObjectSource.realmGet$ip();
        if (ipList != null) {
            RealmList<com.zennorex.active.shield.policy.DBIP> ipRealmList = realmObjectCopy.realmGet$ip();
            // The target is the live list of the new row, reached through the new proxy.
            ipRealmList.clear();
            for (int i = 0; i < ipList.size(); i++) {
                com.zennorex.active.shield.policy.DBIP ipItem = ipList.get(i);
                // A cache hit reuses an earlier copy. If the linked type's copy records its result
                // in the shared cache as copy does here, a source list [x, x] yields two links to
                // one row rather than two rows.
                com.zennorex.active.shield.policy.DBIP cacheip = (com.zennorex.active.shield.policy.DBIP) cache.get(ipItem);
                if (cacheip != null) {
                    ipRealmList.add(cacheip);
                } else {
                    ipRealmList.add(com_zennorex_active_shield_policy_DBIPRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBIPRealmProxy.DBIPColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBIP.class), ipItem, update, cache, flags));
                }
            }
        }

        // Same cache-or-copy pattern for url, using the DBDomain helper and its column info.
        RealmList<com.zennorex.active.shield.policy.DBDomain> urlList = realmObjectSource.realmGet$url();
        if (urlList != null) {
            RealmList<com.zennorex.active.shield.policy.DBDomain> urlRealmList = realmObjectCopy.realmGet$url();
            urlRealmList.clear();
            for (int i = 0; i < urlList.size(); i++) {
                com.zennorex.active.shield.policy.DBDomain urlItem = urlList.get(i);
                com.zennorex.active.shield.policy.DBDomain cacheurl = (com.zennorex.active.shield.policy.DBDomain) cache.get(urlItem);
                if (cacheurl != null) {
                    urlRealmList.add(cacheurl);
                } else {
                    urlRealmList.add(com_zennorex_active_shield_policy_DBDomainRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBDomainRealmProxy.DBDomainColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDomain.class), urlItem, update, cache, flags));
                }
            }
        }

        // Same cache-or-copy pattern for country, using the DBCountry helper and its column info.
        RealmList<com.zennorex.active.shield.policy.DBCountry> countryList = realmObjectSource.realmGet$country();
        if (countryList != null) {
            RealmList<com.zennorex.active.shield.policy.DBCountry> countryRealmList = realmObjectCopy.realmGet$country();
            countryRealmList.clear();
            for (int i = 0; i < countryList.size(); i++) {
                com.zennorex.active.shield.policy.DBCountry countryItem = countryList.get(i);
                com.zennorex.active.shield.policy.DBCountry cachecountry = (com.zennorex.active.shield.policy.DBCountry) cache.get(countryItem);
                if (cachecountry != null) {
                    countryRealmList.add(cachecountry);
                } else {
                    countryRealmList.add(com_zennorex_active_shield_policy_DBCountryRealmProxy.copyOrUpdate(realm, (com_zennorex_active_shield_policy_DBCountryRealmProxy.DBCountryColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBCountry.class), countryItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes one object through native table calls without creating a proxy, and returns its row
     * index. An object already stored in a realm with the same path returns its row index and
     * nothing is written. Otherwise a row is added and recorded in the cache before the lists, so
     * linked inserts that reach this object find it there. Name is written only when non-null, and
     * a null list is skipped entirely.
     */
    public static long insert(Realm realm, com.zennorex.active.shield.policy.DBDLPProfile object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.zennorex.active.shield.policy.DBDLPProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPProfileColumnInfo columnInfo = (DBDLPProfileColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDLPProfile.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$name = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface)object).realmGet$name();
        if (realmGet$name != null) {
            // The trailing false marks this as an ordinary value rather than a default.
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }

        RealmList<com.zennorex.active.shield.policy.DBIP> ipList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$ip();
        if (ipList != null) {
            // The OsList wraps the new row's link column; addRow appends the linked row index.
            OsList ipOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ipIndex);
            for (com.zennorex.active.shield.policy.DBIP ipItem : ipList) {
                // The cache maps objects to row indexes, so an item met earlier in this call, or
                // in the same batch, is linked and not inserted again.
                Long cacheItemIndexip = cache.get(ipItem);
                if (cacheItemIndexip == null) {
                    cacheItemIndexip = com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, ipItem, cache);
                }
                ipOsList.addRow(cacheItemIndexip);
            }
        }

        // Same cache-or-insert pattern for url, using the DBDomain helper.
        RealmList<com.zennorex.active.shield.policy.DBDomain> urlList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$url();
        if (urlList != null) {
            OsList urlOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.urlIndex);
            for (com.zennorex.active.shield.policy.DBDomain urlItem : urlList) {
                Long cacheItemIndexurl = cache.get(urlItem);
                if (cacheItemIndexurl == null) {
                    cacheItemIndexurl = com_zennorex_active_shield_policy_DBDomainRealmProxy.insert(realm, urlItem, cache);
                }
                urlOsList.addRow(cacheItemIndexurl);
            }
        }

        // Same cache-or-insert pattern for country, using the DBCountry helper.
        RealmList<com.zennorex.active.shield.policy.DBCountry> countryList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$country();
        if (countryList != null) {
            OsList countryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.countryIndex);
            for (com.zennorex.active.shield.policy.DBCountry countryItem : countryList) {
                Long cacheItemIndexcountry = cache.get(countryItem);
                if (cacheItemIndexcountry == null) {
                    cacheItemIndexcountry = com_zennorex_active_shield_policy_DBCountryRealmProxy.insert(realm, countryItem, cache);
                }
                countryOsList.addRow(cacheItemIndexcountry);
            }
        }

        return rowIndex;
    }

    /**
     * Bulk form of insert. The table, native pointer and column info are fetched once outside the
     * loop, and each object then goes through the same steps.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.zennorex.active.shield.policy.DBDLPProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPProfileColumnInfo columnInfo = (DBDLPProfileColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDLPProfile.class);
        com.zennorex.active.shield.policy.DBDLPProfile object = null;
        while (objects.hasNext()) {
            object = (com.zennorex.active.shield.policy.DBDLPProfile) objects.next();
            // Objects already in the cache were written earlier in this batch, possibly as linked
            // items of another object, so they are skipped.
            if(cache.containsKey(object)) {
                continue;
            }
            // An object already stored under the same path is only recorded with its existing row
            // index, so later links to it resolve without writing.
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            String realmGet$name = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface)object).realmGet$name();
            if (realmGet$name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
            }

            RealmList<com.zennorex.active.shield.policy.DBIP> ipList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$ip();
            if (ipList != null) {
                OsList ipOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ipIndex);
                for (com.zennorex.active.shield.policy.DBIP ipItem : ipList) {
                    Long cacheItemIndexip = cache.get(ipItem);
                    if (cacheItemIndexip == null) {
                        cacheItemIndexip = com_zennorex_active_shield_policy_DBIPRealmProxy.insert(realm, ipItem, cache);
                    }
                    ipOsList.addRow(cacheItemIndexip);
                }
            }

            RealmList<com.zennorex.active.shield.policy.DBDomain> urlList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$url();
            if (urlList != null) {
                OsList urlOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.urlIndex);
                for (com.zennorex.active.shield.policy.DBDomain urlItem : urlList) {
                    Long cacheItemIndexurl = cache.get(urlItem);
                    if (cacheItemIndexurl == null) {
                        cacheItemIndexurl = com_zennorex_active_shield_policy_DBDomainRealmProxy.insert(realm, urlItem, cache);
                    }
                    urlOsList.addRow(cacheItemIndexurl);
                }
            }

            RealmList<com.zennorex.active.shield.policy.DBCountry> countryList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$country();
            if (countryList != null) {
                OsList countryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.countryIndex);
                for (com.zennorex.active.shield.policy.DBCountry countryItem : countryList) {
                    Long cacheItemIndexcountry = cache.get(countryItem);
                    if (cacheItemIndexcountry == null) {
                        cacheItemIndexcountry = com_zennorex_active_shield_policy_DBCountryRealmProxy.insert(realm, countryItem, cache);
                    }
                    countryOsList.addRow(cacheItemIndexcountry);
                }
            }

        }
    }

    /**
     * Like insert, but name is always written, with null stored by nativeSetNull, and each link
     * list is always opened and reconciled. A null source list empties it. Linked items go through
     * their insertOrUpdate helpers. No existing row is searched for; a new row is always created
     * unless the object is already stored under the same path.
     */
    public static long insertOrUpdate(Realm realm, com.zennorex.active.shield.policy.DBDLPProfile object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.zennorex.active.shield.policy.DBDLPProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPProfileColumnInfo columnInfo = (DBDLPProfileColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDLPProfile.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$name = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface)object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
        }

        // If the newly created row starts with an empty list, the setRow branch is taken only for
        // an empty source list and then does nothing; every other case goes through removeAll and
        // addRow.
        OsList ipOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ipIndex);
        RealmList<com.zennorex.active.shield.policy.DBIP> ipList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$ip();
        // For equal sizes, each slot is overwritten in place. Otherwise the list is emptied and
        // rebuilt in source order.
        if (ipList != null && ipList.size() == ipOsList.size()) {
            int objectsCount = ipList.size();
            for (int i = 0; i < objectsCount; i++) {
                com.zennorex.active.shield.policy.DBIP ipItem = ipList.get(i);
                Long cacheItemIndexip = cache.get(ipItem);
                if (cacheItemIndexip == null) {
                    cacheItemIndexip = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, ipItem, cache);
                }
                ipOsList.setRow(i, cacheItemIndexip);
            }
        } else {
            ipOsList.removeAll();
            if (ipList != null) {
                for (com.zennorex.active.shield.policy.DBIP ipItem : ipList) {
                    Long cacheItemIndexip = cache.get(ipItem);
                    if (cacheItemIndexip == null) {
                        cacheItemIndexip = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, ipItem, cache);
                    }
                    ipOsList.addRow(cacheItemIndexip);
                }
            }
        }

        // Same reconcile steps for url, using the DBDomain insertOrUpdate helper.
        OsList urlOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.urlIndex);
        RealmList<com.zennorex.active.shield.policy.DBDomain> urlList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$url();
        if (urlList != null && urlList.size() == urlOsList.size()) {
            int objectsCount = urlList.size();
            for (int i = 0; i < objectsCount; i++) {
                com.zennorex.active.shield.policy.DBDomain urlItem = urlList.get(i);
                Long cacheItemIndexurl = cache.get(urlItem);
                if (cacheItemIndexurl == null) {
                    cacheItemIndexurl = com_zennorex_active_shield_policy_DBDomainRealmProxy.insertOrUpdate(realm, urlItem, cache);
                }
                urlOsList.setRow(i, cacheItemIndexurl);
            }
        } else {
            urlOsList.removeAll();
            if (urlList != null) {
                for (com.zennorex.active.shield.policy.DBDomain urlItem : urlList) {
                    Long cacheItemIndexurl = cache.get(urlItem);
                    if (cacheItemIndexurl == null) {
                        cacheItemIndexurl = com_zennorex_active_shield_policy_DBDomainRealmProxy.insertOrUpdate(realm, urlItem, cache);
                    }
                    urlOsList.addRow(cacheItemIndexurl);
                }
            }
        }

        // Same reconcile steps for country, using the DBCountry insertOrUpdate helper.
        OsList countryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.countryIndex);
        RealmList<com.zennorex.active.shield.policy.DBCountry> countryList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$country();
        if (countryList != null && countryList.size() == countryOsList.size()) {
            int objectsCount = countryList.size();
            for (int i = 0; i < objectsCount; i++) {
                com.zennorex.active.shield.policy.DBCountry countryItem = countryList.get(i);
                Long cacheItemIndexcountry = cache.get(countryItem);
                if (cacheItemIndexcountry == null) {
                    cacheItemIndexcountry = com_zennorex_active_shield_policy_DBCountryRealmProxy.insertOrUpdate(realm, countryItem, cache);
                }
                countryOsList.setRow(i, cacheItemIndexcountry);
            }
        } else {
            countryOsList.removeAll();
            if (countryList != null) {
                for (com.zennorex.active.shield.policy.DBCountry countryItem : countryList) {
                    Long cacheItemIndexcountry = cache.get(countryItem);
                    if (cacheItemIndexcountry == null) {
                        cacheItemIndexcountry = com_zennorex_active_shield_policy_DBCountryRealmProxy.insertOrUpdate(realm, countryItem, cache);
                    }
                    countryOsList.addRow(cacheItemIndexcountry);
                }
            }
        }

        return rowIndex;

    }

    /**
     * Bulk form of insertOrUpdate. It uses the same cache skip and same-realm shortcut as bulk
     * insert, then the per-object steps of the single insertOrUpdate.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.zennorex.active.shield.policy.DBDLPProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBDLPProfileColumnInfo columnInfo = (DBDLPProfileColumnInfo) realm.getSchema().getColumnInfo(com.zennorex.active.shield.policy.DBDLPProfile.class);
        com.zennorex.active.shield.policy.DBDLPProfile object = null;
        while (objects.hasNext()) {
            object = (com.zennorex.active.shield.policy.DBDLPProfile) objects.next();
            // Objects already handled in this batch, directly or as linked items, are skipped.
            if(cache.containsKey(object)) {
                continue;
            }
            // An object already stored under the same path is recorded with its row index and left
            // unwritten.
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            String realmGet$name = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface)object).realmGet$name();
            if (realmGet$name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
            }

            // Reconciles the ip links as in the single insertOrUpdate: in place for equal sizes,
            // otherwise cleared and refilled.
            OsList ipOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ipIndex);
            RealmList<com.zennorex.active.shield.policy.DBIP> ipList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$ip();
            if (ipList != null && ipList.size() == ipOsList.size()) {
                int objectsCount = ipList.size();
                for (int i = 0; i < objectsCount; i++) {
                    com.zennorex.active.shield.policy.DBIP ipItem = ipList.get(i);
                    Long cacheItemIndexip = cache.get(ipItem);
                    if (cacheItemIndexip == null) {
                        cacheItemIndexip = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, ipItem, cache);
                    }
                    ipOsList.setRow(i, cacheItemIndexip);
                }
            } else {
                ipOsList.removeAll();
                if (ipList != null) {
                    for (com.zennorex.active.shield.policy.DBIP ipItem : ipList) {
                        Long cacheItemIndexip = cache.get(ipItem);
                        if (cacheItemIndexip == null) {
                            cacheItemIndexip = com_zennorex_active_shield_policy_DBIPRealmProxy.insertOrUpdate(realm, ipItem, cache);
                        }
                        ipOsList.addRow(cacheItemIndexip);
                    }
                }
            }

            // Reconciles the url links the same way with the DBDomain helper.
            OsList urlOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.urlIndex);
            RealmList<com.zennorex.active.shield.policy.DBDomain> urlList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$url();
            if (urlList != null && urlList.size() == urlOsList.size()) {
                int objectsCount = urlList.size();
                for (int i = 0; i < objectsCount; i++) {
                    com.zennorex.active.shield.policy.DBDomain urlItem = urlList.get(i);
                    Long cacheItemIndexurl = cache.get(urlItem);
                    if (cacheItemIndexurl == null) {
                        cacheItemIndexurl = com_zennorex_active_shield_policy_DBDomainRealmProxy.insertOrUpdate(realm, urlItem, cache);
                    }
                    urlOsList.setRow(i, cacheItemIndexurl);
                }
            } else {
                urlOsList.removeAll();
                if (urlList != null) {
                    for (com.zennorex.active.shield.policy.DBDomain urlItem : urlList) {
                        Long cacheItemIndexurl = cache.get(urlItem);
                        if (cacheItemIndexurl == null) {
                            cacheItemIndexurl = com_zennorex_active_shield_policy_DBDomainRealmProxy.insertOrUpdate(realm, urlItem, cache);
                        }
                        urlOsList.addRow(cacheItemIndexurl);
                    }
                }
            }

            // Reconciles the country links the same way with the DBCountry helper.
            OsList countryOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.countryIndex);
            RealmList<com.zennorex.active.shield.policy.DBCountry> countryList = ((com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) object).realmGet$country();
            if (countryList != null && countryList.size() == countryOsList.size()) {
                int objectsCount = countryList.size();
                for (int i = 0; i < objectsCount; i++) {
                    com.zennorex.active.shield.policy.DBCountry countryItem = countryList.get(i);
                    Long cacheItemIndexcountry = cache.get(countryItem);
                    if (cacheItemIndexcountry == null) {
                        cacheItemIndexcountry = com_zennorex_active_shield_policy_DBCountryRealmProxy.insertOrUpdate(realm, countryItem, cache);
                    }
                    countryOsList.setRow(i, cacheItemIndexcountry);
                }
            } else {
                countryOsList.removeAll();
                if (countryList != null) {
                    for (com.zennorex.active.shield.policy.DBCountry countryItem : countryList) {
                        Long cacheItemIndexcountry = cache.get(countryItem);
                        if (cacheItemIndexcountry == null) {
                            cacheItemIndexcountry = com_zennorex_active_shield_policy_DBCountryRealmProxy.insertOrUpdate(realm, countryItem, cache);
                        }
                        countryOsList.addRow(cacheItemIndexcountry);
                    }
                }
            }

        }
    }

    /**
     * Copies a managed object into an unmanaged one, following links down to maxDepth. The cache
     * is keyed by the managed object and holds its unmanaged copy with the shallowest depth it was
     * built at. At currentDepth == maxDepth the lists are set to null rather than emptied. For
     * example, maxDepth 0 copies name and leaves all three lists null.
     */
    public static com.zennorex.active.shield.policy.DBDLPProfile createDetachedCopy(com.zennorex.active.shield.policy.DBDLPProfile realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Beyond the depth limit, or for a null element, the result is null, which callers add to
        // their list as a null entry.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.zennorex.active.shield.policy.DBDLPProfile unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.zennorex.active.shield.policy.DBDLPProfile();
            // The copy is cached before the lists are filled, so a link that leads back to this
            // object finds it instead of recursing without end.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.zennorex.active.shield.policy.DBDLPProfile)cachedObject.object;
            }
            unmanagedObject = (com.zennorex.active.shield.policy.DBDLPProfile)cachedObject.object;
            // The object is refilled with the deeper lists allowed from this shallower depth. The
            // lowered minDepth makes later encounters at this depth or deeper reuse it.
            cachedObject.minDepth = currentDepth;
        }
        com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface unmanagedCopy = (com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) unmanagedObject;
        com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface realmSource = (com_zennorex_active_shield_policy_DBDLPProfileRealmProxyInterface) realmObject;
        // Name is a plain value, copied whatever the depth.
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());

        // Deep copy of ip
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$ip(null);
        } else {
            RealmList<com.zennorex.active.shield.policy.DBIP> managedipList = realmSource.realmGet$ip();
            RealmList<com.zennorex.active.shield.policy.DBIP> unmanagedipList = new RealmList<com.zennorex.active.shield.policy.DBIP>();
            unmanagedCopy.realmSet$ip(unmanagedipList);
            // Because currentDepth is below maxDepth on this branch, nextDepth never exceeds
            // maxDepth, so the linked helper cuts nothing off by depth at its own top level.
            int nextDepth = currentDepth + 1;
            int size = managedipList.size();
            for (int i = 0; i < size; i++) {
                com.zennorex.active.shield.policy.DBIP item = com_zennorex_active_shield_policy_DBIPRealmProxy.createDetachedCopy(managedipList.get(i), nextDepth, maxDepth, cache);
                unmanagedipList.add(item);
            }
        }

        // Deep copy of url
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$url(null);
        } else {
            // Same depth handling as ip, with DBDomain elements.
            RealmList<com.zennorex.active.shield.policy.DBDomain> managedurlList = realmSource.realmGet$url();
            RealmList<com.zennorex.active.shield.policy.DBDomain> unmanagedurlList = new RealmList<com.zennorex.active.shield.policy.DBDomain>();
            unmanagedCopy.realmSet$url(unmanagedurlList);
            int nextDepth = currentDepth + 1;
            int size = managedurlList.size();
            for (int i = 0; i < size; i++) {
                com.zennorex.active.shield.policy.DBDomain item = com_zennorex_active_shield_policy_DBDomainRealmProxy.createDetachedCopy(managedurlList.get(i), nextDepth, maxDepth, cache);
                unmanagedurlList.add(item);
            }
        }

        // Deep copy of country
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$country(null);
        } else {
            // Same depth handling as ip, with DBCountry elements.
            RealmList<com.zennorex.active.shield.policy.DBCountry> managedcountryList = realmSource.realmGet$country();
            RealmList<com.zennorex.active.shield.policy.DBCountry> unmanagedcountryList = new RealmList<com.zennorex.active.shield.policy.DBCountry>();
            unmanagedCopy.realmSet$country(unmanagedcountryList);
            int nextDepth = currentDepth + 1;
            int size = managedcountryList.size();
            for (int i = 0; i < size; i++) {
                com.zennorex.active.shield.policy.DBCountry item = com_zennorex_active_shield_policy_DBCountryRealmProxy.createDetachedCopy(managedcountryList.get(i), nextDepth, maxDepth, cache);
                unmanagedcountryList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Lists show only their size. For example, a name "x" with two ip, no url and one country
     * links gives DBDLPProfile =
     * proxy[{name:x},{ip:RealmList<DBIP>[2]},{url:RealmList<DBDomain>[0]},{country:RealmList<DBCountry>[1]}].
     */
    @Override
    public String toString() {
        // The validity check comes first, so reading the row is skipped when the object is not
        // valid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DBDLPProfile = proxy[");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ip:");
        stringBuilder.append("RealmList<DBIP>[").append(realmGet$ip().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        stringBuilder.append("RealmList<DBDomain>[").append(realmGet$url().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{country:");
        stringBuilder.append("RealmList<DBCountry>[").append(realmGet$country().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns null until realm$injectObjectContext has run.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Identity comes from the realm path, table name and row index, which are the same fields
     * equals compares, so equal proxies hash alike. The long row index is folded into an int by
     * XOR-ing its high and low halves; for example, row 5 contributes 5 ^ 0 = 5.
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
     * Two distinct proxy instances bound to the same row of the same table in the same file
     * compare equal. The exact-class check means a plain unmanaged DBDLPProfile never equals a
     * proxy, even with identical field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_zennorex_active_shield_policy_DBDLPProfileRealmProxy aDBDLPProfile = (com_zennorex_active_shield_policy_DBDLPProfileRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDBDLPProfile.proxyState.getRealm$realm().getPath();
        // Null paths are handled explicitly: two null paths match, and a single null path does
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBDLPProfile.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after the path and table name already match.
        if (proxyState.getRow$realm().getIndex() != aDBDLPProfile.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
