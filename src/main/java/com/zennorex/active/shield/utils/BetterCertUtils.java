/*
 * Sets up one device identity as three files in the app's files directory. generateCSR writes them
 * in this order: private key, then public key, then CSR. getCSR reads back only the CSR file.
 */
package com.zennorex.active.shield.utils;

import android.content.Context;

import com.calveria.log.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The device's key pair and its certificate signing request, kept in the app's files directory:
 * generateCSR makes a new RSA pair and CSR (GenerateCSR) and saves them (KeyFileUtils); getCSR
 * gives the saved CSR, or null before the first generateCSR.
 */
public class BetterCertUtils {
    /**
     * Package-visible, so other classes in this package can share the algorithm name and the
     * private key file name.
     */
    static final String KEY_ALGORITHM = "RSA";
    static final String PRIVATE_KEY_FILE = "device_private.key";
    private static final String PUBLIC_KEY_FILE = "device_public.key";
    private static final String CSR_FILE = "device.csr";

    private final Context mContext;

    public BetterCertUtils(Context context) {
        // Holds the application context, not the one passed in, so a long-lived instance does not
        // pin a shorter-lived context such as an activity.
        mContext = context.getApplicationContext();
    }

    public void generateCSR() {
        // Any exception from key generation or from any of the three writes is logged and dropped.
        // The caller is not told, and files written before the failure stay as they are.
        try {
            GenerateCSR generator = new GenerateCSR(KEY_ALGORITHM);
            String csr = generator.generate();
            KeyFileUtils.SavePrivateKey(generator.getPrivateKey(), new File(mContext.getFilesDir(), PRIVATE_KEY_FILE));
            KeyFileUtils.SavePublicKey(generator.getPublicKey(), new File(mContext.getFilesDir(), PUBLIC_KEY_FILE));
            try (FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), CSR_FILE))) {
                out.write(csr.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            KLog.e(e);
        }
    }

    public String getCSR() {
        File csr = new File(mContext.getFilesDir(), CSR_FILE);
        if (!csr.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(csr)) {
            byte[] bytes = new byte[(int) csr.length()];
            // Reads until the buffer is full or the stream ends. If the stream ends early, only
            // the bytes read are decoded; 900 bytes of a 1000-byte file give a 900-byte string.
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            KLog.e(e);
            return null;
        }
    }
}
