// Stand-in for Realm's native engine (io.realm), which cannot load on the JVM: an in-memory store.
package io.realm;

import io.realm.annotations.RealmModule;

/**
 * Which store a realm opens (by file name), the schema version and migration it expects, and the
 * model classes it may hold. Stores live in memory only, so the encryption key is kept but has
 * nothing to encrypt.
 */
public class RealmConfiguration {
    final String realmFileName;
    final long schemaVersion;
    final RealmMigration migration;
    final Class<?>[] modelClasses;
    final byte[] encryptionKey;

    private RealmConfiguration(Builder builder) {
        this.realmFileName = builder.fileName;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
        this.modelClasses = builder.modelClasses;
        this.encryptionKey = builder.key;
    }

    /**
     * A configuration without modules holds every model class.
     */
    boolean isInSchema(Class<?> clazz) {
        if (modelClasses == null) {
            return true;
        }
        for (Class<?> modelClass : modelClasses) {
            if (modelClass == clazz) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private String fileName = "default.realm";
        private long schemaVersion = 0;
        private RealmMigration migration;
        private Class<?>[] modelClasses;
        private byte[] key;

        public Builder() {
        }

        public Builder name(String filename) {
            this.fileName = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            this.key = key;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder modules(Object module) {
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(module.getClass().getName() + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            this.modelClasses = annotation.classes();
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
