/*
 * Swing view of the security tool that works on a JKS keystore from the SUN provider. It opens a
 * keystore file with password retries, lists its aliases, shows certificate details for a single
 * selected alias, imports certificates into an alias, deletes selected entries, creates a new
 * keystore through keytool's Main, and writes the keystore back to its file. The fields keyStore
 * and charPswdSE are set together by checkFile or createKeystore. The import, delete, detail and
 * save paths read those fields, so a load or a create has to succeed first. listModel holds the
 * aliases by index, and a double-click on the alias list starts jar signing.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sun.security.tools.keytool.Main;

public class SEKeystoreView extends KeystoreView {
    /**
     * Stays null until checkFile or createKeystore loads a keystore; the other keystore operations
     * dereference it directly.
     */
    KeyStore keyStore = null;
    /**
     * Store password paired with keyStore; saveKeystore writes with it, and addCertIntoKeystore
     * tries it first as the private-key password.
     */
    char[] charPswdSE = null;
    private static Debug debug = Debug.create(SEKeystoreView.class);
    /**
     * These prompt texts are filled from resources by the static block below, once per class load.
     */
    static String ENTER_KEY_PSWD;
    static String ENTER_PSWD;
    static String ENTER_PSWD_AGAIN;
    /**
     * A press whose click count is 2 on the alias list opens the jar-signing action;
     * removeMouseListener detaches this same instance.
     */
    MouseListener mouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            if (e.getClickCount() == 2) {
                JarSigner j = new JarSigner(ui);
                j.signJarAction();
            }
        }
    };

    public SEKeystoreView(SecurityUI ui) {
        super(ui);
        openFileTitle = ToolkitResources.getString("SECTOOL.SELECT_SE_KS");
        saveFileTitle = ToolkitResources.getString("SECTOOL.SAVE_SE_KS");
        labelListPanel = ToolkitResources.getString("SECTOOL.ALIAS_LIST");
        labelDetailsPanel = ToolkitResources.getString("SECTOOL.SE_DETAILS");
        // Adds a 5-pixel empty inset on the left of the detail text only.
        keyDetailArea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        keyList.addMouseListener(mouseListener);
    }

    static {
        ENTER_KEY_PSWD = ToolkitResources.getString("SECTOOL.ENTER_KEY_PSWD");
        ENTER_PSWD = ToolkitResources.getString("SECTOOL.ENTER_PSWD");
        ENTER_PSWD_AGAIN = ToolkitResources.getString("SECTOOL.ENTER_PSWD_AGAIN");
    }

    /**
     * Digests the bytes with the named JCA algorithm and writes each digest byte as two lowercase
     * hex digits, joined by colons, so the bytes 0x0A and 0xFF give "0a:ff".
     */
    private String createFingerprint(byte bytes[], String algtype) throws NoSuchAlgorithmException {
        MessageDigest messagedigest = MessageDigest.getInstance(algtype);
        messagedigest.update(bytes);
        bytes = messagedigest.digest();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (i != 0) {
                buf.append(":");
            }
            // Masking with 255 maps a negative byte into the range 0..255, so -1 prints as "ff"
            // and not as "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 255);
            // Pads a one-digit value, so 0x0A, which prints as "a", becomes "0a" and every byte
            // takes two characters.
            if (hex.length() == 1) {
                buf.append("0");
            }
            buf.append(hex);
        }
        return buf.toString();
    }

    /**
     * Shows the alias dialog centred on ui and returns whatever value the dialog reports once
     * setVisible returns.
     */
    private String getAliasFromUser() {
        String aliasVal = null;
        SmartInputDialog dialog = new SmartInputDialog(ui, false, ToolkitResources.getString("SECTOOL.ALIAS_TITLE"), ToolkitResources.getString("SECTOOL.ENTER_ALIAS"));
        dialog.pack();
        WindowUtils.center(dialog, ui);
        dialog.setVisible(true);
        aliasVal = dialog.getInputValue();
        return aliasVal;
    }

    /**
     * Parses every X.509 certificate in the stream and attaches them to the one selected alias. A
     * single certificate becomes a trusted-certificate entry. A longer chain replaces the alias's
     * key entry, which first needs the private key recovered.
     */
    protected void addCertIntoKeystore(BufferedInputStream fi) {
        Key key = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            debug.println(3, "Cert file avail {0}", fi.available());
            Object[] obj = keyList.getSelectedValues();
            // Zero or several selected aliases raise an exception that the generic handler below
            // only logs as a warning.
            if (obj.length == 1) {
                String alias = (String) obj[0];
                Collection c = certificateFactory.generateCertificates(fi);
                Certificate[] chain = (Certificate[]) c.toArray(new Certificate[0]);
                if (chain.length == 1) {
                    keyStore.setCertificateEntry(alias, chain[0]);
                } else {
                    char[] passwd = getCharPswdSE();
                    try {
                        key = keyStore.getKey(alias, passwd);
                    } catch (UnrecoverableKeyException e) {
                        String inputVal = promptUserForPassword(ENTER_KEY_PSWD);
                        if (inputVal != null) {
                            passwd = inputVal.toCharArray();
                            key = keyStore.getKey(alias, passwd);
                        }
                    }
                    if (key != null) {
                        // passwd holds whichever password recovered the key, so the new chain is
                        // stored under that same key password.
                        keyStore.setKeyEntry(alias, key, passwd, chain);
                    }
                }
            } else {
                throw new Exception("You must have one alias selected !");
            }
        } catch (CertificateException e) {
            exceptionErrorMessage(e);
        } catch (Exception e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
        }
    }

    /**
     * Loads the file as a JKS keystore, starting with ui's password. Only after a successful load
     * does it replace keyStore and charPswdSE and refill listModel with the aliases in sorted
     * order. It returns whether that happened.
     */
    protected boolean checkFile(File fileName) {
        boolean keystoreLoaded = false;
        char[] passwd = ui.getPassword().toCharArray();
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(fileName);
            // An empty file is reported as an invalid keystore without attempting a load, and
            // false is returned.
            if (fileName.length() <= 0) {
                invalidKSMessage(new Exception());
            } else {
                KeyStore ks = null;
                ks = KeyStore.getInstance("JKS", "SUN");
                boolean loadComplete = false;
                String errorMsg = ENTER_PSWD;
                while (!loadComplete) {
                    try {
                        ks.load(fi, passwd);
                        loadComplete = true;
                    } catch (IOException e) {
                        // This message marks a file that is not a JKS keystore, so no password
                        // retry is offered.
                        if (e.getMessage().equals("Invalid keystore format")) {
                            invalidKSMessage(e);
                            return keystoreLoaded;
                        }
                        // Any other IOException is treated as a wrong password; the file is
                        // reopened because the failed load has already read from the previous
                        // stream.
                        fi = new FileInputStream(fileName);
                        String inputVal = promptUserForPassword(errorMsg);
                        // Cancelling the password prompt ends the attempt with false and keeps the
                        // previously loaded keystore.
                        if (inputVal == null) return keystoreLoaded;
                        passwd = inputVal.toCharArray();
                        // The first prompt uses the plain password text, and every later prompt
                        // uses the "again" text.
                        errorMsg = ENTER_PSWD_AGAIN;
                    }
                }
                keyStore = ks;
                charPswdSE = passwd;
                fi.close();
                listModel.clear();
                // Aliases are sorted by natural String order, so "beta" and "Alpha" are listed as
                // "Alpha", "beta".
                ArrayList aliases = Collections.list(keyStore.aliases());
                Collections.sort(aliases);
                Enumeration e = Collections.enumeration(aliases);
                while (e.hasMoreElements()) {
                    listModel.addElement(e.nextElement());
                }
                keystoreLoaded = true;
            }
        } catch (IOException e) {
            invalidKSMessage(e);
        } catch (Exception e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
        }
        return keystoreLoaded;
    }

    /**
     * Collects alias, distinguished name, file and password from a dialog, then runs keytool
     * -genkey to make an RSA key pair in a new keystore, using the one password as both store and
     * key password. It then loads that file into the shared fields, lists its aliases in
     * enumeration order, selects the first one and asks the ME keystore view to import from this
     * keystore.
     */
    protected void createKeystore() {
        NewKeyStoreDialog dialog = new NewKeyStoreDialog(ui, openDir);
        dialog.pack();
        WindowUtils.center(dialog, ui);
        dialog.setVisible(true);
        if (dialog.getDoCreation()) {
            String alias = dialog.getAliasValue();
            String dname = dialog.getDnameValue();
            String fileName = dialog.getFileValue();
            String password = dialog.getStorepassValue();
            // Thirteen slots: -genkey followed by six option/value pairs.
            String[] args = new String[13];
            args[0] = "-genkey";
            args[1] = "-alias";
            args[2] = alias;
            args[3] = "-keyalg";
            args[4] = "RSA";
            args[5] = "-dname";
            args[6] = dname;
            args[7] = "-keystore";
            args[8] = fileName;
            args[9] = "-storepass";
            args[10] = password;
            args[11] = "-keypass";
            args[12] = password;
            // passwords are masked in the logged copy
            String[] loggedArgs = args.clone();
            loggedArgs[10] = "****";
            loggedArgs[12] = "****";
            debug.println(1, "Create keystore with arguments {0}", loggedArgs);
            // The wait cursor is set only on a root window that is showing, and the same check
            // guards restoring it at the end.
            Component c = SwingUtilities.getRoot(ui);
            if (c != null && c.isShowing()) {
                c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            // A keytool failure is only logged; the load below then fails on the file and is
            // logged as well.
            try { Main.main(args); } catch (Exception e) { debug.exception(1, e); }

            try {
                keystoreFile = new File(fileName);
                FileInputStream in = new FileInputStream(keystoreFile);

                try {
                    keyStore = KeyStore.getInstance("JKS", "SUN");
                    charPswdSE = password.toCharArray();
                    keyStore.load(in, charPswdSE);
                } finally {
                    in.close();
                }

                listModel.clear();

                Enumeration e = keyStore.aliases();

                while (e.hasMoreElements()) {
                    listModel.addElement(e.nextElement());
                }

                // Runs only when the new keystore loaded and its aliases were listed.
                ui.setActionAfterOpen();
                ui.setTitle();
            } catch (Exception e) {
                debug.exception(1, e);
                Debug.warning(e.toString());
            }

            // Runs whether or not the load above succeeded.
            keyList.setSelectedIndex(0);
            ui.getMEKeystoreView().importCertFromSeKeystore();
            if (c != null && c.isShowing()) {
                c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Deletes every selected index.
     */
    protected void deleteKey() {
        // Walks from the highest selected index down, so removing a row never shifts rows still to
        // be visited; with rows 1 and 3 selected, removing 3 first leaves row 1 in place.
        int keyListFirstIndex = keyList.getMinSelectionIndex();
        int keyListLastIndex = keyList.getMaxSelectionIndex();
        for (int i = keyListLastIndex; i >= keyListFirstIndex; i--) {
            // Skips the unselected gaps inside a non-contiguous selection.
            if (!keyList.isSelectedIndex(i)) {
                continue;
            }
            String vEntry = (String) listModel.getElementAt(i);
            try {
                // The row is removed only after the keystore deletion succeeds, which keeps
                // listModel aligned with the keystore; ksFileChanged then marks unsaved changes.
                keyStore.deleteEntry(vEntry);
                listModel.removeElementAt(i);
                ksFileChanged = true;
            } catch (KeyStoreException kse) {
                debug.exception(1, kse);
                Debug.warning(kse.toString());
            }
        }
    }

    /**
     * Builds the detail text: the creation date, then either every certificate of a key entry's
     * chain, numbered from 1, or the single certificate of an entry that has no chain.
     */
    protected String formatAliasData(String alias) throws KeyStoreException {
        StringBuffer details = new StringBuffer();
        details.append("Creation Date: ");
        details.append(keyStore.getCreationDate(alias));
        details.append("\n");
        Certificate[] chain = keyStore.getCertificateChain(alias);
        X509Certificate cert;
        if (chain != null) {
            details.append("Certificate chain length: ");
            details.append(chain.length);
            for (int i = 0; i < chain.length; i++) {
                cert = (X509Certificate) chain[i];
                details.append("\nCertificate [");
                details.append(i + 1);
                details.append("]\n");
                details.append(getCerContents(cert));
            }
        } else {
            // An entry without a chain, such as one set by setCertificateEntry, is shown through
            // its single certificate.
            cert = (X509Certificate) keyStore.getCertificate(alias);
            details.append(getCerContents(cert));
        }
        return details.toString();
    }

    /**
     * Formats subject, issuer, serial, validity and MD5 and SHA fingerprints; any failure is
     * logged and null is returned, and a caller that appends it shows "null".
     */
    protected String getCerContents(X509Certificate cert) {
        String certContents = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("Subject: ");
            sb.append(cert.getSubjectDN().getName());
            sb.append("\n");
            sb.append("Issuer : ");
            sb.append(cert.getIssuerDN().getName());
            sb.append("\n");
            sb.append("Serial number: ");
            // The serial is written in base 16, so a serial of 255 appears as "ff".
            sb.append(cert.getSerialNumber().toString(16));
            sb.append("\n");
            sb.append("Valid from ");
            sb.append(cert.getNotBefore());
            sb.append(" to ");
            sb.append(cert.getNotAfter());
            sb.append("\n");
            sb.append("Certificate fingerprints:");
            sb.append("\n");
            sb.append("  MD5: ");
            sb.append(createFingerprint(cert.getEncoded(), "MD5"));
            sb.append("\n");
            sb.append("  SHA: ");
            sb.append(createFingerprint(cert.getEncoded(), "SHA"));
            certContents = sb.toString();
        } catch (Exception e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
        }
        return certContents;
    }

    /**
     * Returns the field's own array, so changes made by a caller also change the password this
     * view stores with.
     */
    public char[] getCharPswdSE() {
        return charPswdSE;
    }

    protected String getKSFileExt() {
        return ToolkitResources.getString("SECTOOL.SE_KS_FILE_EXT");
    }

    protected String getKSFilterDes() {
        return ToolkitResources.getString("SECTOOL.SE_KS_FILE_FILTER_DESC");
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Supplies the handler that fills the detail area from the list selection.
     */
    protected ListSelectionListener getListSelectionHandler() {
        return new KeyListSelectionHandler();
    }

    /**
     * Marks this view as the SE keystore view; the method returns true unconditionally.
     */
    public boolean isSEKeyStore() {
        return true;
    }

    /**
     * Shows the password dialog with no owner but centred on ui and returns its value; callers
     * treat null as a cancelled prompt.
     */
    protected String promptUserForPassword(String msg) {
        String psswdEntered = null;
        SmartInputDialog dialog = new SmartInputDialog(null, true, ToolkitResources.getString("ENTER_PASSWORD"), msg);
        dialog.pack();
        WindowUtils.center(dialog, ui);
        dialog.setVisible(true);
        psswdEntered = dialog.getInputValue();
        return psswdEntered;
    }

    /**
     * Detaches the double-click listener, which turns off jar signing from the alias list.
     */
    protected void removeMouseListener() {
        keyList.removeMouseListener(mouseListener);
    }

    /**
     * With no file chosen yet, this hands over to saveAsKeystore; otherwise it overwrites
     * keystoreFile using the stored password.
     */
    protected void saveKeystore() {
        if (keystoreFile == null) {
            saveAsKeystore();
        } else {
            FileOutputStream fsout = null;
            try {
                // Opening the stream truncates the existing file before store writes to it.
                fsout = new FileOutputStream(keystoreFile);
                try {
                    keyStore.store(fsout, charPswdSE);
                } catch (Exception e) {
                    debug.exception(1, e);
                    Debug.warning(e.toString());
                } finally {
                    // The unsaved flag is cleared and the stream is closed even when store throws.
                    ksFileChanged = false;
                    fsout.close();
                }
            } catch (Exception e) {
                debug.exception(1, e);
                Debug.warning(e.toString());
            }
        }
    }



    /**
     * Keeps the detail area read-only and refreshes it whenever the alias selection settles.
     */
    class KeyListSelectionHandler implements ListSelectionListener {
        public KeyListSelectionHandler() {
            keyDetailArea.setEditable(false);
        }

        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel listSelectionModel = (ListSelectionModel) e.getSource();
            // Events that are still adjusting are ignored, so the detail text is built once per
            // finished selection.
            if (!e.getValueIsAdjusting()) {
                if (listSelectionModel.isSelectionEmpty()) {
                    keyDetailArea.setText("");
                } else {
                    int selectedRow = listSelectionModel.getMinSelectionIndex();

                    // A matching minimum and maximum index means a single row is selected; with
                    // several rows selected, the earlier text stays.
                    if (selectedRow == listSelectionModel.getMaxSelectionIndex()) {
                        if (listSelectionModel.isSelectedIndex(selectedRow)) {
                            try {
                                String selectedAlias = (String) keyList.getSelectedValue();
                                keyDetailArea.setText(formatAliasData(selectedAlias));
                            } catch (KeyStoreException kse) {
                                debug.exception(1, kse);
                                Debug.warning(kse.toString());
                            }
                        }
                    }
                }

                // Tells ui whether anything is selected after every settled event, including
                // multi-row selections.
                ui.setActionFromListListener(listSelectionModel.isSelectionEmpty());
            }
        }
    }
}
