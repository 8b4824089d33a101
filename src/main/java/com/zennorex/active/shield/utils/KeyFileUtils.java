/*
 * Writes keys to files as their raw encoded bytes and reads them back through a KeyFactory:
 * private keys as PKCS#8 and public keys as X.509. A key saved here loads with the matching Load
 * method as long as the same algorithm name, for example "RSA", is given to the factory.
 */
package com.zennorex.active.shield.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyFileUtils
{
    /**
     * Private Key
     */
    public static boolean SavePrivateKey(PrivateKey key, final File privateKeyPath) throws IOException
    {
        if (key != null && privateKeyPath != null)
        {
            // The spec only wraps key.getEncoded(), so the bytes written are exactly the key's own
            // encoding; the key must report PKCS#8 format for LoadPrivateKey to read it back.
            final PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(key.getEncoded());
            final FileOutputStream fos = new FileOutputStream(privateKeyPath);
            try
            {
                fos.write(pkcs8EncodedKeySpec.getEncoded());
            }
            finally
            {
                fos.close();
            }
            return true;
        }
        // Returns false only for a null key or path; write errors surface as IOException after the
        // stream is closed.
        return false;
    }

    public static PrivateKey LoadPrivateKey(final File privateKeyPath, String keyFactoryAlgorithm) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        PrivateKey key = null;

        // A missing file gives null rather than an exception, while a null path fails on the
        // exists() call.
        if (privateKeyPath.exists())
        {
            final FileInputStream fis = new FileInputStream(privateKeyPath);
            // The buffer is sized to the file length cast to int, and the whole file is taken as
            // one encoded key.
            final byte[] encodedKey = new byte[(int)privateKeyPath.length()];
            try
            {
                fis.read(encodedKey);
            }
            finally
            {
                fis.close();
            }

            final KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm);
            final PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(encodedKey);
            // Bytes that are not a valid PKCS#8 key for the named algorithm raise
            // InvalidKeySpecException.
            key = keyFactory.generatePrivate(privateSpec);
        }

        return key;
    }

    /**
     * Public Key
     */
    public static boolean SavePublicKey(PublicKey key, final File publicKeyPath) throws IOException
    {
        if (key != null && publicKeyPath != null)
        {
            // The spec only wraps key.getEncoded(), so the file holds the key's own X.509
            // encoding.
            final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(key.getEncoded());
            final FileOutputStream fos = new FileOutputStream(publicKeyPath);
            try
            {
                fos.write(x509EncodedKeySpec.getEncoded());
            }
            finally
            {
                fos.close();
            }
            return true;
        }
        return false;
    }

    public static PublicKey LoadPublicKey(final File publicKeyPath, String keyFactoryAlgorithm) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        PublicKey key = null;

        // This method checks for a null path rather than for existence, so a missing file raises
        // FileNotFoundException from the stream constructor.
        if (publicKeyPath != null)
        {
            final FileInputStream fis = new FileInputStream(publicKeyPath);
            final byte[] encodedKey = new byte[(int)publicKeyPath.length()];
            try
            {
                fis.read(encodedKey);
            }
            finally
            {
                fis.close();
            }

            final KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm);
            final X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(encodedKey);
            // Bytes that are not a valid X.509 key for the named algorithm raise
            // InvalidKeySpecException.
            key = keyFactory.generatePublic(publicSpec);
        }

        return key;
    }
}
