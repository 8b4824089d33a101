// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

/**
 * The realm as a migration sees it: its schema, by class and field name.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
