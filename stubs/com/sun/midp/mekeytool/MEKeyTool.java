/*
 * Stand-in for com.sun.midp.mekeytool.MEKeyTool of the MIDP tools, which are not in this tree:
 * manages an ME public-key store file (PublicKeyStoreBuilderBase): imports the RSA public key
 * of a certificate in a JCA keystore under a protection domain, deletes keys, saves the store
 * and formats a key for display.
 */
package com.sun.midp.mekeytool;

import com.sun.midp.publickeystore.PublicKeyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

public class MEKeyTool {
    private final PublicKeyStoreBuilderBase keystore;

    /** An empty store. */
    public MEKeyTool() {
        keystore = new PublicKeyStoreBuilderBase();
    }

    /** The store read from an ME key store file. */
    public MEKeyTool(InputStream in) throws IOException {
        keystore = new PublicKeyStoreBuilderBase(in);
    }

    public PublicKeyStoreBuilderBase getKeystore() {
        return keystore;
    }

    /** Imports from a keystore file of any type the JDK reads. */
    public void importKeyFromJcaKeystore(String ksFile, String storePass, String alias,
            String domain) throws IOException, GeneralSecurityException {
        importKeyFromJcaKeystore(
                KeyStore.getInstance(new File(ksFile), storePass.toCharArray()), alias, domain);
    }

    /** Appends the alias's certificate key, enabled, with the certificate's subject as owner. */
    public void importKeyFromJcaKeystore(KeyStore ks, String alias, String domain)
            throws IOException, GeneralSecurityException {
        Certificate cert = ks.getCertificate(alias);
        if (!(cert instanceof X509Certificate)) {
            throw new KeyStoreException("No X.509 certificate for alias " + alias);
        }
        X509Certificate x509 = (X509Certificate) cert;
        PublicKey key = x509.getPublicKey();
        if (!(key instanceof RSAPublicKey)) {
            throw new KeyStoreException("Not an RSA key: " + alias);
        }
        RSAPublicKey rsa = (RSAPublicKey) key;
        keystore.addKey(new PublicKeyInfo(x509.getSubjectX500Principal().getName(),
                x509.getNotBefore().getTime(), x509.getNotAfter().getTime(),
                rsa.getModulus().toByteArray(), rsa.getPublicExponent().toByteArray(),
                domain, true));
    }

    public void deleteKey(int number) {
        keystore.deleteKey(number);
    }

    public void saveKeystore(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            keystore.serialize(out);
        } finally {
            out.close();
        }
    }

    public static String formatKeyInfo(PublicKeyInfo key) {
        return "Owner: " + key.getOwner()
                + "\nValid from " + new Date(key.getNotBefore())
                + " to " + new Date(key.getNotAfter())
                + "\nSecurity Domain: " + key.getDomain()
                + "\nState: " + key.getState()
                + "\nKey: RSA, " + new BigInteger(1, key.getModulus()).bitLength() + " bits";
    }
}
