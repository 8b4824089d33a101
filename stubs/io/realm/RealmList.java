// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list field of a model class: a plain list of model objects or values, in insertion order.
 */
public class RealmList<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        items.add(location, object);
        modCount++;
    }

    @Override
    public E remove(int location) {
        modCount++;
        return items.remove(location);
    }

    /**
     * Lists are plain memory here that nothing frees while they are reachable, so a list stays
     * valid.
     */
    public boolean isValid() {
        return true;
    }
}
