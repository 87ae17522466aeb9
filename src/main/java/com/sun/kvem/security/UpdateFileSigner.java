/*
 * Signs an update file with a key pair selected in the SecurityUI keystore view and appends the
 * certificate chain and the signature to it as Pay-Certificate-1-n and Pay-Signature-RSA-SHA1
 * entries. signUpdateFileAction drives the steps in order: check that the selected alias has a
 * private key saved in the keystore file, and strip earlier certificate and signature entries from
 * the file. It then finds the key password, collects certificates into the props field, loads the
 * keystore field from the keystore file and signs the file. The signature covers the file as it
 * stands after stripping, and the new entries are appended after it.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;
import com.sun.midp.io.Properties;
import com.sun.midp.jadtool.Base64;
import com.sun.midp.jadtool.JadWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public class UpdateFileSigner {

    /**
     * Certificate keys are this prefix plus a chain number, a dash and a position, for example
     * Pay-Certificate-1-2.
     */
    private static final String PAY_CERTIFICATE_KEY = "Pay-Certificate-";
    private static final String PAY_SIGNATURE_KEY = "Pay-Signature-RSA-SHA1";
    public static final String SIGN_ALG = "SHA1withRSA";
    /**
     * Holds the Class object looked up by class$; the static initializer fills it on first use.
     */
    static Class cachedClass$com$sun$kvem$security$UpdateFileSigner;

    /**
     * Looks a class up by name; a missing class becomes a NoClassDefFoundError whose cause is the
     * ClassNotFoundException.
     */
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
    /**
     * Entries to append to the update file; addCert and addCertAndSignatureToUpdate add to it, and
     * nothing clears it.
     */
    private Properties props = new Properties();
    /**
     * Keystore loaded from the keystore file; stays null until addCertAndSignatureToUpdate loads
     * it, and getEncodedCertificate and getEncodedSig read keys and certificates from it.
     */
    private KeyStore keystore = null;
    private File updateFile = null;
    SecurityUI ui;
    private static Debug debug;

    static {
        Class class$;
        if (cachedClass$com$sun$kvem$security$UpdateFileSigner == null) {
            class$ = class$("com.sun.kvem.security.UpdateFileSigner");
            cachedClass$com$sun$kvem$security$UpdateFileSigner = class$;
        } else {
            class$ = cachedClass$com$sun$kvem$security$UpdateFileSigner;
        }
        // Debug channel for this class, used to log the failures that the methods catch.
        debug = Debug.create(class$);
    }
    private static final String UPDATE_FILE_EXT = ToolkitResources.getString("PAYMENT_SETTINGS.UPDATE_FILE_EXT");

    public UpdateFileSigner(SecurityUI ui, File updateFile) {
        this.ui = ui;
        this.updateFile = updateFile;
    }

    /**
     * Puts the alias's Base64 certificate under Pay-Certificate-type-num. With num 0 it takes the
     * first free number counting from 1: if -1-1 and -1-2 are already in props, it writes -1-3.
     * Needs keystore to be loaded.
     */
    private void addCert(String key, int type, int num) throws CertificateException, KeyStoreException {

        String enc_cert = getEncodedCertificate(key);
        String prop_key = PAY_CERTIFICATE_KEY + type + "-";
        if (num == 0) { //scans numbers of certificates
            int cert_num = 1;
            String num_prop_key = prop_key + cert_num;

            while (props.getProperty(num_prop_key) != null) {
                cert_num++;
                num_prop_key = prop_key + cert_num;
            }
            props.setProperty(num_prop_key, enc_cert);
        } else {
            props.setProperty(prop_key + num, enc_cert);
        }
    }

    /**
     * Returns false, writing nothing, when no key password is available; otherwise it collects
     * certificates and the signature into props and appends them to jadFile. Throws when the alias
     * has no certificate chain.
     */
    private boolean addCertAndSignatureToUpdate(File jadFile) throws GeneralSecurityException, IOException, Exception {
        boolean passed = false;
        String alias = (String) ui.getSEKeystoreView().getKeyList().getSelectedValue();
        char[] alias_psd = getKeyPswd(alias);
        debug.println(1, "Key pair pswd {0}", alias_psd == null ? null : "****");
        if (alias_psd != null) {
            passed = true;
            Certificate[] chain = ui.getSEKeystoreView().getKeyStore().getCertificateChain(alias);
            if (chain == null) {
                throw new CertificateException("Certificate not found");
            }

            // A one-certificate chain is read from the keystore as saved in the file and goes
            // through addCert into Pay-Certificate-1-1; a longer chain is taken from the view's
            // keystore in order, so a chain of three fills -1-1, -1-2 and -1-3.
            if (chain.length == 1) {
                //restore keystore object from file
                FileInputStream in_file = new FileInputStream(ui.getSEKeystoreView().getKeystoreFile());
                keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                keystore.load(in_file, ui.getSEKeystoreView().getCharPswdSE());

                addCert(alias, 1, 1);
                in_file.close();
            } else {
                for (int i = 0; i < chain.length; i++) {
                    String encodedCert = Base64.encode(chain[i].getEncoded());
                    props.setProperty(PAY_CERTIFICATE_KEY + 1 + "-" + (i + 1), encodedCert);
                }
            }

            // The keystore is loaded from the file again in both cases, because getEncodedSig
            // takes the private key from this field.
            if (keystore == null) {
                keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            }
            FileInputStream in_file = new FileInputStream(ui.getSEKeystoreView().getKeystoreFile());
            FileInputStream in_jad = new FileInputStream(jadFile);
            keystore.load(in_file, ui.getSEKeystoreView().getCharPswdSE());

            // The signature is computed over the file before the new entries are written, so it
            // does not cover them.
            props.setProperty(PAY_SIGNATURE_KEY, getEncodedSig(alias, alias_psd, in_jad));
            in_file.close();
            in_jad.close();

            // Opened for appending, so the file's existing lines stay and the props entries follow
            // them.
            FileOutputStream out_jad = new FileOutputStream(jadFile, true);
            try {
                JadWriter.write(props, out_jad);
            } finally {
                out_jad.close();
            }
        }
        return passed;
    }

    /**
     * Returns true only when the selected alias is a key entry and is present in the keystore file
     * on disk, saving the view's keystore first if the user agrees. An alias that is not a key
     * entry, a declined save, or any exception gives false.
     */
    private boolean checkSelectedAlias() {
        boolean passed = true;
        String alias = "";
        try {
            alias = (String) ui.getSEKeystoreView().getKeyList().getSelectedValue();
            if (!ui.getSEKeystoreView().getKeyStore().isKeyEntry(alias)) {
                JOptionPane.showMessageDialog(ui,
                        ToolkitResources.getString("SECTOOL.MISSING_PRIVATE_KEY"),
                        ToolkitResources.getString("WARNING"),
                        JOptionPane.WARNING_MESSAGE);
                passed = false;
            } else {
                String[] optionsArray = {ToolkitResources.getString("SECTOOL.SAVE_AND_CONTINUE"),
                    ToolkitResources.getString("CANCEL")
                };
                // The file is read as a separate JKS keystore from the SUN provider to see whether
                // the alias was already saved there, since the view's keystore can hold entries
                // that the file lacks.
                KeyStore tempKeyStore = KeyStore.getInstance("JKS", "SUN");
                tempKeyStore.load(new FileInputStream(ui.getSEKeystoreView().getKeystoreFile()),
                        ui.getSEKeystoreView().getCharPswdSE());
                if (!tempKeyStore.containsAlias(alias)) {
                    // Cancel, the second option, is the default button; the first option returns
                    // YES_OPTION and triggers the save.
                    int selection = JOptionPane.showOptionDialog(ui,
                            ToolkitResources.getString("PAYMENT_SETTINGS.SECTOOL.PLEASE_SAVE"),
                            ToolkitResources.getString("WARNING"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, optionsArray,
                            optionsArray[1]);

                    if (selection == JOptionPane.YES_OPTION) {
                        ui.getSEKeystoreView().saveKeystore();
                    } else {
                        passed = false;
                    }
                }
            }
        } catch (Exception ex) {
            debug.exception(1, ex);
            debug.warning(ex.toString());
            passed = false;
        }
        return passed;
    }

    /**
     * Removes every Pay-Certificate- key and the signature key and rewrites the file, so stale
     * entries are neither signed nor repeated. Failures are only logged, and signing goes on.
     */
    private void cleanFileBeforSiging(File jadFile) {
        try {
            PropertiesFile propFile = new PropertiesFile(jadFile);
            Enumeration<?> names = propFile.getProperties().propertyNames();
            while (names.hasMoreElements()) {
                String item = names.nextElement().toString();
                if (item.startsWith(PAY_CERTIFICATE_KEY)) {
                    propFile.remove(item);
                }
            }
            propFile.remove(PAY_SIGNATURE_KEY);
            propFile.save(new FileOutputStream(jadFile));
        } catch (Exception e) {
            debug.exception(1, e);
            debug.warning(e.toString());
        }
    }

    private String getEncodedCertificate(String key)
            throws KeyStoreException, CertificateException {
        if (keystore == null) {
            throw new KeyStoreException("Keystore not initialized");
        }

        Certificate cert = keystore.getCertificate(key);
        if (cert == null) {
            throw new CertificateException("Certificate not found");
        }

        return Base64.encode(cert.getEncoded());
    }

    /**
     * Feeds the stream to a SHA1withRSA signer in blocks of up to 10240 bytes and returns the
     * Base64 signature; a 25000-byte file gives updates of 10240, 10240 and 4520 bytes. The caller
     * closes the stream, and keystore must already be loaded.
     */
    private String getEncodedSig(String alias, char[] alias_psd,
            InputStream inStream) throws KeyStoreException, InvalidKeyException,
            SignatureException, NoSuchAlgorithmException,
            UnrecoverableKeyException, IOException {
        byte[] buffer = new byte[10240];
        Signature sig = Signature.getInstance(SIGN_ALG);
        sig.initSign((PrivateKey) keystore.getKey(alias, alias_psd));
        for (int n = 0; (n = inStream.read(buffer)) != -1;) {
            sig.update(buffer, 0, n);
        }
        return Base64.encode(sig.sign());
    }

    /**
     * Tries the keystore password as the key password first, and prompts the user only if the key
     * cannot be recovered with it. Returns null when the prompt is cancelled, when the entered
     * password also fails (after a warning), or when any other exception occurs.
     */
    private char[] getKeyPswd(String alias) {
        char[] pswd = null;
        KeyStore kstore = ui.getSEKeystoreView().getKeyStore();
        char[] defaultPswd = ui.getSEKeystoreView().getCharPswdSE();
        pswd = defaultPswd;
        try {
            try {
                kstore.getKey(alias, pswd); // test key pswd
            } catch (UnrecoverableKeyException e) {
                String stringPswd = promptUserForPassword();
                if (stringPswd != null) {
                    pswd = stringPswd.toCharArray();
                    try {
                        kstore.getKey(alias, pswd); // test entered pswd
                    } catch (UnrecoverableKeyException ex) {
                        JOptionPane.showMessageDialog(ui,
                                ToolkitResources.getString("SECTOOL.INCORRECT_PSWD"),
                                ToolkitResources.getString("SECTOOL.TITLE"),
                                JOptionPane.WARNING_MESSAGE);
                        pswd = null;
                    }
                } else {
                    pswd = null;
                }
            }
        } catch (Exception e) {
            debug.warning(e.toString());
            pswd = null;
        }
        return pswd;
    }

    /**
     * Shows a masked text dialog; since it is modal, setVisible blocks until OK with non-blank
     * text, Cancel or close, and the result is null unless text was entered.
     */
    private String promptUserForPassword() {
        final SmartInputDialog siDialog = new SmartInputDialog(null, true,
                ToolkitResources.getString("ENTER_PASSWORD"),
                ToolkitResources.getString("SECTOOL.ENTER_KEY_PSWD"));
        siDialog.pack();
        WindowUtils.center(siDialog, ui);
        siDialog.setVisible(true);
        return siDialog.getInputValue();
    }

    /**
     * Returns true only when the signature was written, and shows the success message only then;
     * exceptions are logged and give false. Stripping runs before the password step, so a
     * cancelled prompt leaves the file without its earlier signing entries.
     */
    public boolean signUpdateFileAction() {
        boolean passed = false;
        if (checkSelectedAlias()) {
            cleanFileBeforSiging(updateFile);
            try {

                if (addCertAndSignatureToUpdate(updateFile)) {
                    passed = true;
                } else {
                    return passed;
                }
            } catch (Exception e) {
                debug.exception(1, e);
                debug.warning(e.toString());
                return passed;
            }
            JOptionPane.showMessageDialog(ui,
                    ToolkitResources.getString("PAYMENT_SETTINGS.SECTOOL.SUCCESS_SIGN"),
                    ToolkitResources.getString("PAYMENT_SETTINGS.SECTOOL.TITLE"), JOptionPane.INFORMATION_MESSAGE);
        }
        return passed;
    }
}
