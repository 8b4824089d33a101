// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

/**
 * Attribute of a field added to a schema during a migration.
 */
public enum FieldAttribute {
    PRIMARY_KEY
}
