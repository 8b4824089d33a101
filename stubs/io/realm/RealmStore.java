// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One realm file: the objects stored in it, per model class, and its schema and version. Every
 * Realm opened on the same file name in this process shares the store. Stored objects are the
 * model objects themselves, so what a query returns is the stored object and a change made to it
 * is a change to the store.
 */
final class RealmStore {
    /**
     * The stores live only in this map, so every stored object is lost when the process ends;
     * Realm writes each realm to its file and keeps it across runs.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /**
     * Held from beginTransaction to commitTransaction, so one write runs at a time.
     */
    final ReentrantLock writeLock = new ReentrantLock();

    private final String name;
    private final RealmSchema schema = new RealmSchema();
    private long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Set<RealmObject> stored = Collections.newSetFromMap(new IdentityHashMap<>());

    private RealmStore(RealmConfiguration configuration) {
        this.name = configuration.realmFileName;
        this.schemaVersion = configuration.schemaVersion;
        if (configuration.modelClasses != null) {
            for (Class<?> modelClass : configuration.modelClasses) {
                schema.create(modelClass.getSimpleName());
            }
            for (Class<?> modelClass : configuration.modelClasses) {
                RealmObjectSchema objectSchema = schema.get(modelClass.getSimpleName());
                for (Field field : fields(modelClass)) {
                    Class<?> type = field.getType();
                    if (RealmObject.class.isAssignableFrom(type)) {
                        objectSchema.addRealmObjectField(field.getName(), classSchema(type));
                    } else if (type == RealmList.class) {
                        Class<?> element = elementType(field);
                        if (RealmObject.class.isAssignableFrom(element)) {
                            objectSchema.addRealmListField(field.getName(), classSchema(element));
                        } else {
                            objectSchema.addRealmListField(field.getName(), element);
                        }
                    } else if (field.isAnnotationPresent(PrimaryKey.class)) {
                        objectSchema.addField(field.getName(), type, FieldAttribute.PRIMARY_KEY);
                    } else {
                        objectSchema.addField(field.getName(), type);
                    }
                }
            }
        }
    }

    private RealmObjectSchema classSchema(Class<?> modelClass) {
        RealmObjectSchema objectSchema = schema.get(modelClass.getSimpleName());
        return objectSchema != null ? objectSchema : schema.create(modelClass.getSimpleName());
    }

    /**
     * A new file starts empty at the configured version; an older one is migrated up to it.
     */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        // A store is looked up by realmFileName alone. Realm identifies a realm by its full file
        // path, so two configurations that differ only in directory share one store here.
        RealmStore store = STORES.get(configuration.realmFileName);
        if (store == null) {
            store = new RealmStore(configuration);
            STORES.put(configuration.realmFileName, store);
        } else if (store.schemaVersion > configuration.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                    + " is less than last set version " + store.schemaVersion + " of " + store.name);
        } else if (store.schemaVersion < configuration.schemaVersion) {
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required for " + store.name + " from version "
                        + store.schemaVersion + " to " + configuration.schemaVersion + " but none is configured");
            }
            synchronized (store) {
                // The migration's DynamicRealm is given only the schema, not the stored objects,
                // so it can change class and field definitions but cannot read or rewrite existing
                // rows, as a Realm migration can. Objects already stored keep their Java fields
                // whatever the migration changes.
                configuration.migration.migrate(new DynamicRealm(store.schema), store.schemaVersion, configuration.schemaVersion);
                store.schemaVersion = configuration.schemaVersion;
            }
        }
        return store;
    }

    synchronized <E> List<E> objects(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        List<E> rows = new ArrayList<>();
        if (table != null) {
            for (RealmObject object : table) {
                rows.add(clazz.cast(object));
            }
        }
        return rows;
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz) {
        E object = newObject(clazz);
        add(object);
        return object;
    }

    synchronized void deleteAll(Class<?> clazz) {
        List<RealmObject> table = tables.remove(clazz);
        if (table != null) {
            stored.removeAll(table);
        }
    }

    /**
     * Stores a copy of the object and of every object it links to, and returns the stored copy.
     * Objects already stored are kept as they are. An object whose primary key is already stored
     * updates that stored object when update is set and is refused otherwise.
     */
    synchronized <E extends RealmObject> E copy(E object, boolean update, Map<Object, Object> copied) {
        if (stored.contains(object)) {
            return object;
        }
        @SuppressWarnings("unchecked")
        E target = (E) copied.get(object);
        if (target != null) {
            return target;
        }
        Field primaryKey = primaryKey(object.getClass());
        if (primaryKey != null) {
            Object key = get(object, primaryKey);
            target = find(object.getClass(), primaryKey, key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + object.getClass().getSimpleName());
            }
        }
        if (target == null) {
            @SuppressWarnings("unchecked")
            Class<E> clazz = (Class<E>) object.getClass();
            target = newObject(clazz);
            add(target);
        }
        copied.put(object, target);
        for (Field field : fields(object.getClass())) {
            Object value = get(object, field);
            Object current = get(target, field);
            if (value instanceof RealmList && current instanceof RealmList && value != current) {
                // The stored object keeps its own list; its content is replaced.
                RealmList<Object> list = cast(current);
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value) {
                    items.add(item instanceof RealmObject ? copy((RealmObject) item, update, copied) : item);
                }
                list.clear();
                list.addAll(items);
            } else if (value instanceof RealmObject) {
                set(target, field, copy((RealmObject) value, update, copied));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? copy((RealmObject) item, update, copied) : item);
                }
                set(target, field, list);
            } else {
                set(target, field, plainCopy(value));
            }
        }
        return target;
    }

    /**
     * An unstored copy of the object and of every object it links to.
     */
    synchronized <E extends RealmObject> E detach(E object, Map<Object, Object> copied) {
        @SuppressWarnings("unchecked")
        E target = (E) copied.get(object);
        if (target != null) {
            return target;
        }
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        target = newObject(clazz);
        copied.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = get(object, field);
            if (value instanceof RealmObject) {
                set(target, field, detach((RealmObject) value, copied));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? detach((RealmObject) item, copied) : item);
                }
                set(target, field, list);
            } else {
                set(target, field, plainCopy(value));
            }
        }
        return target;
    }

    private void add(RealmObject object) {
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        stored.add(object);
    }

    private <E> E find(Class<?> clazz, Field primaryKey, Object key) {
        List<RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject object : table) {
                if (sameValue(get(object, primaryKey), key)) {
                    @SuppressWarnings("unchecked")
                    E found = (E) object;
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object object) {
        return (T) object;
    }

    private static Object plainCopy(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /**
     * Equal values; whole numbers compare by value whatever their boxed type.
     */
    static boolean sameValue(Object stored, Object value) {
        if (isWholeNumber(stored) && isWholeNumber(value)) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return stored == null ? value == null : stored.equals(value);
    }

    private static boolean isWholeNumber(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
    }

    /**
     * The stored fields of a model class: every non-static, non-transient field up to RealmObject.
     */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> type = c; type != null && type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    /**
     * The stored field of that name, or null.
     */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Class<?> elementType(Field listField) {
        return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newObject(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an object of " + clazz.getName()
                    + "; model classes need a no-argument constructor", e);
        }
    }
}
