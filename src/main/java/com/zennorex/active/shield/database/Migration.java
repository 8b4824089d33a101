package com.zennorex.active.shield.database;

import com.zennorex.active.shield.DatabaseModules;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmModule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;

/**
 * Migration of the default realm. Whatever version the stored schema has, it adds each class
 * listed in DatabaseModules and each persisted field of those classes that the schema lacks, so
 * the schema matches the model classes as they stand. Nothing is removed or renamed.
 */
public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        Class<?>[] modelClasses = DatabaseModules.class.getAnnotation(RealmModule.class).classes();

        // Classes first, so that every link and list field below finds the class it points to.
        for (Class<?> modelClass : modelClasses) {
            if (schema.get(modelClass.getSimpleName()) == null) {
                schema.create(modelClass.getSimpleName());
            }
        }

        for (Class<?> modelClass : modelClasses) {
            RealmObjectSchema objectSchema = schema.get(modelClass.getSimpleName());
            for (Field field : modelClass.getDeclaredFields()) {
                // Static and transient fields are not persisted.
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || objectSchema.hasField(field.getName())) {
                    continue;
                }

                Class<?> type = field.getType();
                if (RealmObject.class.isAssignableFrom(type)) {
                    objectSchema.addRealmObjectField(field.getName(), schema.get(type.getSimpleName()));
                } else if (type == RealmList.class) {
                    Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    if (RealmObject.class.isAssignableFrom(elementType)) {
                        objectSchema.addRealmListField(field.getName(), schema.get(elementType.getSimpleName()));
                    } else {
                        objectSchema.addRealmListField(field.getName(), elementType);
                    }
                } else if (field.isAnnotationPresent(PrimaryKey.class)) {
                    objectSchema.addField(field.getName(), type, FieldAttribute.PRIMARY_KEY);
                } else {
                    objectSchema.addField(field.getName(), type);
                }
            }
        }
    }

    /**
     * Realm compares configurations, including their migration, when a file is opened again.
     * Treating every instance as equal, with a constant hash, keeps a fresh migration object from
     * counting as a different configuration.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Migration;
    }

    @Override
    public int hashCode() {
        return 31;
    }
}
