/*
 * Stand-in for com.sun.midp.jadtool.AppDescriptor of the MIDP tools, which are not in this tree:
 * descriptor attributes that take certificates from a JCA keystore and an RSA-SHA1 signature of
 * a JAR (MIDlet-Certificate-<chain>-<n>, MIDlet-Jar-RSA-SHA1), written with JadWriter.
 */
package com.sun.midp.jadtool;

import com.sun.midp.io.Properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;

public class AppDescriptor extends Properties {
    private KeyStore keystore;

    public void loadKeyStore(InputStream in, char[] password)
            throws IOException, GeneralSecurityException {
        keystore = KeyStore.getInstance("JKS");
        keystore.load(in, password);
    }

    /** Sets MIDlet-Certificate-chain-cert to the Base64 DER of the alias's certificate. */
    public void addCert(String alias, int chain, int cert)
            throws AppDescriptorException, GeneralSecurityException {
        Certificate c = keystore().getCertificate(alias);
        if (c == null) {
            throw new AppDescriptorException("No certificate for alias " + alias);
        }
        setProperty("MIDlet-Certificate-" + chain + "-" + cert, Base64.encode(c.getEncoded()));
    }

    /** Sets MIDlet-Jar-RSA-SHA1 to the Base64 SHA1withRSA signature of the whole JAR. */
    public void addJarSignature(String alias, char[] keyPass, InputStream jar)
            throws AppDescriptorException, GeneralSecurityException, IOException {
        Key key = keystore().getKey(alias, keyPass);
        if (!(key instanceof PrivateKey)) {
            throw new AppDescriptorException("No private key for alias " + alias);
        }
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign((PrivateKey) key);
        byte[] buf = new byte[8192];
        for (int n; (n = jar.read(buf)) != -1;) {
            sig.update(buf, 0, n);
        }
        setProperty("MIDlet-Jar-RSA-SHA1", Base64.encode(sig.sign()));
    }

    public void store(OutputStream out, String encoding) throws IOException {
        JadWriter.write(this, out, encoding == null ? "UTF-8" : encoding);
    }

    private KeyStore keystore() throws AppDescriptorException {
        if (keystore == null) {
            throw new AppDescriptorException("No keystore loaded");
        }
        return keystore;
    }
}
