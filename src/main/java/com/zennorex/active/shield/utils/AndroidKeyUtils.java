package com.zennorex.active.shield.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * The 64-byte encryption key of the app's database: made at random the first time and kept in the
 * app's no-backup storage, so it never leaves the device.
 */
public class AndroidKeyUtils {
    private static final String KEY_FILE = "realm.key";
    private static final int KEY_LENGTH = 64;

    public static synchronized byte[] GetKey(Context context) throws IOException {
        File file = new File(context.getNoBackupFilesDir(), KEY_FILE);
        byte[] key = new byte[KEY_LENGTH];
        if (file.length() == KEY_LENGTH) {
            try (FileInputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < KEY_LENGTH) {
                    int n = in.read(key, read, KEY_LENGTH - read);
                    if (n < 0) {
                        throw new IOException("short key file " + file);
                    }
                    read += n;
                }
            }
            return key;
        }
        new SecureRandom().nextBytes(key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(key);
        }
        return key;
    }
}
