// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

/**
 * Base class of the model classes. Their non-static, non-transient fields are what a realm stores.
 */
public abstract class RealmObject {
}
