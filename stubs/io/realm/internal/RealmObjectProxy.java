// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm.internal;

/**
 * Type of the objects Realm's generated code makes to read stored rows. This in-memory stand-in
 * stores the model objects themselves and makes no such proxies, so model constructors never
 * find themselves to be one.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
