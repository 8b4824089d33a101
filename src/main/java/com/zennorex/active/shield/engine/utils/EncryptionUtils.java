package com.zennorex.active.shield.engine.utils;

import android.util.Base64;

import com.calveria.log.KLog;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Wraps RSA public-key encryption. One method turns PEM text into a PublicKey and the other
 * encrypts bytes with it into Base64 text. Both log failures and return null rather than throw
 * checked exceptions.
 */
public class EncryptionUtils {

    /**
     * Get public key of string representation.
     * @param publicKey
     * @return public key
     */
    public static PublicKey GetPublicKeyFromString(String publicKey)
    {
        // The header is removed only when a newline follows it, while the footer is removed
        // wherever it appears.
        String publicKeyBase64 = publicKey.replace("-----BEGIN PUBLIC KEY-----\n", "");
        publicKeyBase64 = publicKeyBase64.replace("-----END PUBLIC KEY-----", "");
        byte[] encodedPublicKey = Base64.decode(publicKeyBase64, Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedPublicKey);
        PublicKey key = null;
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            if(kf!=null)
                key = kf.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            KLog.e(e);
        }

        // Null when the decoded bytes do not form a valid X.509 RSA key.
        return key;
    }

    /**
     * Encrypt data with public key using RSA encryption.
     * @param key
     * @param input
     * @return data encrypted
     */
    public static String EncryptWithPublicKey(PublicKey key, byte[] input)
    {
        try {
            // PKCS#1 v1.5 padding limits input to the key length minus 11 bytes, for example 245
            // bytes with a 2048-bit key. Longer input, or a null key, throws, which the catch
            // turns into null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherText = cipher.doFinal(input);
            // DEFAULT encoding inserts line breaks every 76 characters and a trailing newline.
            return Base64.encodeToString(cipherText, Base64.DEFAULT);
        }
        catch (Exception ex){
            KLog.e(ex);
            return null;
        }
    }
}
