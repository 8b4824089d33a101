// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
