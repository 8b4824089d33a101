/*
 * Creates a fresh key pair and a PKCS#10 certificate signing request for it, and returns the
 * request as the Base64 body of its PEM form. The constructor registers Bouncy Castle as the
 * top-priority provider and stores the key algorithm. generate then makes the keys and keeps them
 * in fields for the getters. It builds and signs the request with a fixed subject name and trims
 * the PEM armor.
 */
package com.zennorex.active.shield.utils;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;

/*
 * Generates a new key pair and a Certificate Signing Request for it
 * with some arbitrary subject data
 */
public class GenerateCSR
{
    /**
     * Null until generate succeeds; each later call replaces both keys.
     */
    private PrivateKey mPrivateKey;
    private PublicKey mPublicKey;
    private String mAlgorithm;

    private static final String PEM_BEGIN_STRING = "-----BEGIN CERTIFICATE REQUEST-----";
    private static final String PEM_END_STRING = "-----END CERTIFICATE REQUEST-----";

    public GenerateCSR(String algorithm)
    {
        // Position 1 puts Bouncy Castle ahead of the platform providers; if it is already
        // installed, the call leaves the order unchanged and returns -1.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        mAlgorithm = algorithm;
    }

    public PrivateKey getPrivateKey()
    {
        return mPrivateKey;
    }

    public PublicKey getPublicKey()
    {
        return mPublicKey;
    }

    public String generate() throws NoSuchAlgorithmException, OperatorCreationException, IOException
    {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(mAlgorithm);
        // The key size is fixed at 2048 bits, whatever algorithm was passed.
        keyGen.initialize(2048);
        KeyPair kp = keyGen.generateKeyPair();

        mPrivateKey = kp.getPrivate();
        mPublicKey = kp.getPublic();

        // The signer is always SHA1withRSA, so the constructor's algorithm must yield RSA keys for
        // build to succeed.
        final ContentSigner signer = new JcaContentSignerBuilder("SHA1withRSA").build(mPrivateKey);
        final X500Principal subjectName = new X500Principal("C=NO, ST=NewYork, L=Trondheim, O=ExampleOrg, OU=Innovation, CN=www.vendor.example, EMAILADDRESS=contact@vendor.example");
        final PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(subjectName, mPublicKey);

        final PKCS10CertificationRequest csr = builder.build(signer);
        final PemObject pemCSR = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());

        final StringWriter str = new StringWriter();
        final JcaPEMWriter pemWriter = new JcaPEMWriter(str);
        // For certificate usage tag becomes CERTIFICATE
        pemWriter.writeObject(pemCSR);
        // Closing the PEM writer flushes its buffer into the StringWriter; reading str before this
        // point could miss text.
        pemWriter.close();
        str.close();

        String certStr = str.toString();
        // Skips the BEGIN line plus the one character after it and stops one character before END.
        // For "-----BEGIN ...-----\nMIIB...\n-----END ...-----\n" only the Base64 lines are kept,
        // still with their inner line breaks.
        certStr = certStr.substring(certStr.indexOf(PEM_BEGIN_STRING) + PEM_BEGIN_STRING.length() + 1, certStr.indexOf(PEM_END_STRING) - 1);
        return certStr;
    }
}
