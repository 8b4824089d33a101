// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions on the stored objects of one class, by field name. A name may be a path through
 * link fields ("convictedByServer.convictedByScorpion"); through a list field it matches when any
 * element matches. Conditions are joined with and; or() starts an alternative, and
 * beginGroup()/endGroup() bracket a set of alternatives as one condition.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    /**
     * Open groups, innermost first; a group is its alternatives, an alternative its conditions.
     */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, stored -> RealmStore.sameValue(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, stored -> RealmStore.sameValue(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, stored -> RealmStore.sameValue(stored, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, stored -> !RealmStore.sameValue(stored, value));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        current().add(object -> matches(group, object));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, matching());
    }

    /**
     * The first matching object, or null when none matches.
     */
    public E findFirst() {
        List<E> rows = matching();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<E> matching() {
        realm.checkIfValid();
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        List<List<Predicate<Object>>> group = groups.peek();
        List<E> rows = new ArrayList<>();
        for (E object : realm.store.objects(clazz)) {
            if (matches(group, object)) {
                rows.add(object);
            }
        }
        return rows;
    }

    /**
     * True when all conditions of one alternative hold. Empty alternatives (a trailing or())
     * count only when the group has nothing else, so an empty query matches everything.
     */
    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        boolean anyConditions = false;
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.isEmpty()) {
                continue;
            }
            anyConditions = true;
            boolean all = true;
            for (Predicate<Object> condition : alternative) {
                if (!condition.test(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return !anyConditions;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private List<Predicate<Object>> current() {
        List<List<Predicate<Object>>> group = groups.peek();
        return group.get(group.size() - 1);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        checkPath(path);
        current().add(object -> anyValue(object, path, 0, test));
        return this;
    }

    /**
     * Every step of the path must name a stored field, and every step but the last a link or a
     * list of model objects.
     */
    private void checkPath(String[] path) {
        Class<?> type = clazz;
        for (int i = 0; i < path.length; i++) {
            Field field = RealmStore.field(type, path[i]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + path[i] + "' not found in class '" + type.getSimpleName() + "'.");
            }
            if (i < path.length - 1) {
                if (RealmObject.class.isAssignableFrom(field.getType())) {
                    type = field.getType();
                } else if (field.getType() == RealmList.class && RealmObject.class.isAssignableFrom(RealmStore.elementType(field))) {
                    type = RealmStore.elementType(field);
                } else {
                    throw new IllegalArgumentException("Invalid query: field '" + path[i] + "' in class '" + type.getSimpleName() + "' is not a link.");
                }
            }
        }
    }

    /**
     * A null link matches nothing.
     */
    private static boolean anyValue(Object object, String[] path, int step, Predicate<Object> test) {
        Object value = RealmStore.get(object, RealmStore.field(object.getClass(), path[step]));
        if (step == path.length - 1) {
            return test.test(value);
        }
        if (value instanceof RealmList) {
            for (Object element : (RealmList<?>) value) {
                if (element != null && anyValue(element, path, step + 1, test)) {
                    return true;
                }
            }
            return false;
        }
        return value != null && anyValue(value, path, step + 1, test);
    }
}
