/*
 * Checks that GenerateCSR produces a Base64 PKCS#10 request whose public key is the generator's
 * own and whose signature verifies with that key.
 */
package com.zennorex.active.shield.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;

/** The registration CSR: a signed PKCS#10 request for the generated key pair. */
public class GenerateCSRTest
{
    @Test
    public void generatesSignedRequestForItsOwnKey() throws Exception
    {
        GenerateCSR generator = new GenerateCSR("RSA");
        String body = generator.generate();

        // The MIME decoder skips line breaks, so a wrapped Base64 body still decodes.
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(body));
        assertArrayEquals(generator.getPublicKey().getEncoded(), csr.getSubjectPublicKeyInfo().getEncoded());
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));
    }
}
