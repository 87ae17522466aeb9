package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.SmartFileChooser;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;
import com.sun.midp.mekeytool.MEKeyTool;
import com.sun.midp.mekeytool.PublicKeyStoreBuilderBase;
import com.sun.midp.publickeystore.PublicKeyInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class that defines functions for managing a MIDP application domain.
 * A MIDP application domain holds public key certificates for trusted CAs.
 */
public class MEKeystoreView extends KeystoreView {

    /** Default MIDP device keystore file name */
    private static final String MAIN_KS = "_main.ks";

    // Reference to the wrapped MEKeyTool
    MEKeyTool meKeyTool;

    // Local pointer to MEKeyTool's PublicKeyStore
    PublicKeyStoreBuilderBase publicKeystoreBB;

    /** Selected key */
    private PublicKeyInfo selectedKey = null;

    boolean checkFormConstructor = false;

    /** Debug instance */
    private static Debug debug;
    /**
     * Caches the class object for this view; it is looked up only when the cache is still null,
     * and the debug instance is created from it.
     */
    static Class cachedClass;
    static {
        Class c;
        if (cachedClass == null) {
            c = classForName("com.sun.kvem.security.MEKeystoreView");
            cachedClass = c;
        } else c = cachedClass;
        debug = Debug.create(c);
    }

    /**
     * Constructor.
     * Sets the dialog and panel titles.
     * Attempts to open the main keystore file.
     * @param ui An instance of the main security UI object.
     */
    public MEKeystoreView(SecurityUI ui) {
        super(ui);

        openFileTitle =
            ToolkitResources.getString("SECTOOL.SELECT_ME_KS");

        saveFileTitle =
            ToolkitResources.getString("SECTOOL.SAVE_ME_KS");

        labelListPanel = ToolkitResources.getString("SECTOOL.CERT_LIST");
        labelDetailsPanel = ToolkitResources.getString("SECTOOL.DETAILS");

        // check if MAIN_KS is present and if it is correctly formed
        File mainKS =
            new File(ToolkitDirs.APPDB + File.separator + MAIN_KS);
        // Set only around this call so checkFile reports a bad main keystore with the
        // main-keystore message instead of the general one; reset afterwards so later opens use
        // the normal messages.
        checkFormConstructor = true;
        if (checkFile(mainKS)) {
            keystoreFile = mainKS;
        }
        checkFormConstructor = false;
    }

    /*
     * Loads the named class; a missing class is reported as an error.
     */
    static Class classForName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as NoClassDefFoundError with the original exception
                // kept as its cause.
                throw (NoClassDefFoundError)
                    (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable x) {
            throw x;
        }
    }

    /**
     * Imports certificates in <code>in</code> into the application domain.
     * Performs necessary dialogs with the user to determine the domain
     * in which the certificate resides.
     * @param in A <code>BufferredInputStream</code> reference.
     */
    protected void addCertIntoKeystore(BufferedInputStream in) {
		FileOutputStream out = null;
        try {
            String keypass;

            // Create a temporary JCA keystore
            CertificateFactory cf;
            cf = CertificateFactory.getInstance("X.509");
            KeyStore jcaKs =
		    KeyStore.getInstance(KeyStore.getDefaultType());
            jcaKs.load(null, null);

            // Read Certificate objects from a `.CER`' file
            int i = 0;
            Certificate c;
            // Reads certificates back to back until the stream reports no more bytes, giving each
            // the alias "alias0", "alias1", and so on; i ends as the count, e.g. a file with three
            // certificates gives aliases alias0 to alias2 and i equals 3.
            while (in.available() > 0) {
                c = cf.generateCertificate(in);
                jcaKs.setCertificateEntry("alias"+i, c);
                i++;
            }
 
            // Write our JCA keystore to a temporary file
            File tempKs = File.createTempFile("import", ".ks");
            tempKs.deleteOnExit();
            out = new FileOutputStream(tempKs);
            // The same password stores the temporary keystore and is passed to
            // importKeyFromJcaKeystore to read it back, so the two must match.
            keypass = "temp";
            jcaKs.store(out, keypass.toCharArray());

            // Get domain name
            String domain = getDomainFromUser();
            // A null domain means the user cancelled the dialog; nothing is imported and the
            // temporary keystore is left for deletion at exit.
            if (domain == null) {
                return;
            }
            // Import keys from this temporary keystore
            for (int j = 0; j < i; j++) {
                meKeyTool.importKeyFromJcaKeystore(
			tempKs.toString(), keypass, "alias"+j, domain);
                // Each import appends its key at the end of the store, so the owner of the last
                // key is listed after every import and list and store indices stay aligned.
                listModel.addElement(
                        getKey(publicKeystoreBB.numberOfKeys() - 1).getOwner());
            }
        } catch (CertificateException e) {
            exceptionErrorMessage(e);
        } catch (Exception e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
        } finally {
            // Closes the temporary keystore stream on every path, including the early return when
            // no domain is chosen.
            if (out != null) {
		try {
                    out.close();
		} catch (IOException e) {
			debug.exception(1, e);
                    Debug.warning(e.toString());
		}
	    }
        }
    }

    /**
     * Opens a keystore file.
     * Tries to load all keys into the UI.
     * @param f Reference to the keystore file.
     * @return <code>true</code> if there were no errors loading the
     *         keystore, and <code>false</code> otherwise.
     */
    protected boolean checkFile(File f) {
        try {
            FileInputStream in = new FileInputStream(f);

            // An empty file yields a fresh, empty MEKeyTool instead of being parsed, so a newly
            // created zero-length file opens as an empty keystore rather than failing.
            if (in.available() > 0) {
                meKeyTool = new MEKeyTool(in);
            } else {
                meKeyTool = new MEKeyTool();
            }
            in.close();

            // Load keys into the UI
            listModel.clear();
            publicKeystoreBB = meKeyTool.getKeystore();
            PublicKeyInfo key = getKey(0);
            // Keys are read by index until getKey returns null, which happens once the index
            // reaches numberOfKeys; an empty keystore adds nothing to the list.
            for (int i = 1; key != null; i++) {
                listModel.addElement(key.getOwner());
                key = getKey(i);
            }
            keystoreFile = f;
            return true;
        } catch (IOException e) {
            // While the constructor checks the main keystore, any failure shows the main-keystore
            // format error; otherwise I/O errors get the invalid-keystore message and other errors
            // are only logged.
            if (checkFormConstructor) {
                mainKSinvalidMessage(e);
            } else {
                invalidKSMessage(e);
            }
        } catch (Exception e) {
            if (checkFormConstructor) {
                mainKSinvalidMessage(e);
            } else {
                debug.exception(1, e);
                Debug.warning(e.toString());
            }
        }
        return false;
    }

    /**
     * Creates a new keystore.
     * Caches the new keystore and loads its contents into the UI.
     */
    protected void createKeystore() {
        File f;
        SmartFileChooser fc = new SmartFileChooser(ToolkitDirs.APPDB);
        fc.setDialogTitle(
                    ToolkitResources.getString("SECTOOL.CREATE_ME_KS"));
	fc.allowOpenNonExistFiles(true);

        // override the default approve button mnemonic.
        fc.setApproveButtonMnemonic(
            ToolkitResources.getString("OPEN_SHORTCUT").charAt(0));
        if (fc.showOpenDialog(ui) == JFileChooser.APPROVE_OPTION) {
            try {
		f = fc.getSelectedFile();
                // Creates an empty file when none exists, which checkFile then opens as an empty
                // keystore.
                f.createNewFile();
                // Load keys into the UI
                if (checkFile(f)) {
                    keystoreFile = f;
                    ui.setActionAfterOpen();
                    ui.setTitle();
                }
            } catch (Exception e) {
                debug.exception(1, e);
                Debug.warning(e.toString());
            }
        }
    }

    /**
     * Removes selected keys.
     * Removes the selected certificates from the UI
     * and deletes them from the keystore's cache.
     */
    protected void deleteKey() {
        int start = keyList.getMinSelectionIndex();
        int end = keyList.getMaxSelectionIndex();
        // Walks from the highest selected index down, so each removal leaves the lower indices
        // still to be deleted unchanged; deleting upward would shift later entries onto
        // already-visited positions. Rows between two selected ones that are not selected stay.
        // List model and keystore are removed at the same index so both stay aligned.
        for (int i = end; i >= start; i--) {
            if (keyList.isSelectedIndex(i)) {
                listModel.removeElementAt(i);
                meKeyTool.deleteKey(i);
            }
        }
        ksFileChanged = true;
    }

    /**
     * Obtain domain name from a user via popup dialog.
     * @return domain name.
     */
    protected String getDomainFromUser() {
        SmartInputDialog sid;
        sid = new SmartInputDialog(ui,
                    ToolkitResources.getString("SECTOOL.DOMAIN_TITLE"),
                    ToolkitResources.getString("SECTOOL.ENTER_DOMAIN"),
                    Policy.defaultPolicy().domainNames());
        sid.pack();
        WindowUtils.center(sid, ui);
        sid.setVisible(true);
        return sid.getInputValue();
    }

    /**
     * Returns the filename extension for key files.
     * @return file name extension string.
     */
    protected String getKSFileExt() {
        return ToolkitResources.getString("SECTOOL.ME_KS_FILE_EXT");
    }

    /**
     * Returns the File filter description for key files.
     * @return file filter description string.
     */
    protected String getKSFilterDes() {
        return ToolkitResources.getString("SECTOOL.ME_KS_FILE_FILTER_DESC");
    }

    /**
     * Reports a specified certificate from the keystore.
     * @param i Index into the keystore of the desired certificate.
     * @return The desired certificate's <code>PublicKeyInfo</code>.
     */
    PublicKeyInfo getKey(int i) {
        PublicKeyInfo key;
        key = null;
        // Indices at or past numberOfKeys return null without calling into the store; the loop in
        // checkFile relies on this null to stop.
        if (i < publicKeystoreBB.numberOfKeys()) {
            try {
                key = publicKeystoreBB.getKey(i);
            } catch (ArrayIndexOutOfBoundsException e) {
                debug.exception(1, e);
                Debug.warning(e.toString());
            }
        }
        return key;
    }

    /**
     * Returns a new <code>ListSelectionListener</code> for the key list.
     */
    protected ListSelectionListener getListSelectionHandler() {
        return new KeyListSelectionHandler();
    }

    /**
     * Imports certificates from the SE keystore view.
     * Copies selected certificates from the SE keystore view and
     * imports them into the application domain.
     * Performs necessary user dialogs to obtain the domain.
     */
    void importCertFromSeKeystore() {
        // With no keystore open the user is prompted to open one; if that is cancelled
        // keystoreFile stays null and the import is skipped.
        if (keystoreFile == null) {
            // display message for the user
            JOptionPane.showMessageDialog(ui,
                    ToolkitResources.getString("SECTOOL.SELECT_ME_FILE"));
            openKeystoreFile();
        }
        if (keystoreFile != null) {
            try {
                String domain = getDomainFromUser();
                if (domain == null) {
                    return;
                }
                SEKeystoreView seKsView = ui.getSEKeystoreView();
                if (seKsView != null) {
                    Object[] objs = seKsView.keyList.getSelectedValues();
                    for (int i = 0; i < objs.length; i++) {
                        meKeyTool.importKeyFromJcaKeystore(
		            seKsView.keyStore, (String)objs[i], domain);
                        // Assumes each import appends its key at the end of the store, so the last
                        // index holds the key just added.
                        listModel.addElement(getKey(
                                publicKeystoreBB.numberOfKeys() - 1).getOwner());
                        ksFileChanged = true;
                    }
                    // Switches to the tab for this view and selects and scrolls to the last entry,
                    // which is the most recently imported certificate.
                    ui.setSelectedTab(1);
                    keyList.setSelectedIndex(listModel.getSize() - 1);
                    keyList.ensureIndexIsVisible(listModel.getSize() - 1);
                }
            } catch (IOException e) {
                invalidKSMessage(e);
            } catch (Exception e) {
                exceptionErrorMessage(e);
            }
        }
    }

    // Print messages about invalid keystore when creating main keystore
    void mainKSinvalidMessage(Exception e) {
        JOptionPane.showMessageDialog(ui,
            ToolkitResources.getString("INVALID_MAIN_KS_FORMAT"),
            ToolkitResources.getString("ERROR"),
                JOptionPane.ERROR_MESSAGE);
        debug.exception(1, e);
    }

    /**
     * Saves the cached keystore's contents to the current keystore file,
     * or asks for a new file name if there is none.
     */
    protected void saveKeystore() {
        // With no current file, saving falls back to asking for a new file name.
        if (keystoreFile != null) {
            try {
                meKeyTool.saveKeystore(keystoreFile);
                ksFileChanged = false;
            } catch (IOException e) {
                debug.exception(1, e);
                Debug.warning(e.toString());
            }
        } else {
            saveAsKeystore();
        }
     }

    /**
     * Toggle the state of a certificate.
     * Updates the display area.
     */
    void toggleCertState() {
        String title, message, newState;

        // get state first
        if (selectedKey.getState().equalsIgnoreCase("enabled")) {
            title = ToolkitResources.getString("MECERT.DISABLE_CERT_TITLE");
            message = ToolkitResources.format("MECERT.DISABLE_CERT_MESSAGE",
                                              selectedKey.getOwner());
            newState = "disabled";
        } else {
            title = ToolkitResources.getString("MECERT.ENABLE_CERT_TITLE");
            message = ToolkitResources.format("MECERT.ENABLE_CERT_MESSAGE",
                                              selectedKey.getOwner());
            newState = "enabled";
        }

        // now toggle
        if (JOptionPane.showConfirmDialog(ui,
                        message, title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE)
                == JOptionPane.YES_OPTION) {
            selectedKey.setState(newState);
            // Update the display area
            keyDetailArea.setText(MEKeyTool.formatKeyInfo(selectedKey));
            // The new state is written to the keystore file straight away rather than waiting for
            // an explicit save.
            saveKeystore();
        }
    }

    /**
     * Inner class that handles clicks to certificates.
     * Updates the UI to display the selected certificate's details.
     */
    class KeyListSelectionHandler
            implements ListSelectionListener {

        /**
         * The detail area only displays certificate information and is never edited by the user.
         */
        public KeyListSelectionHandler() {
            keyDetailArea.setEditable(false);
        }

        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            // Ignores intermediate events while a selection is still being dragged, so the details
            // update once per completed change.
            if (!e.getValueIsAdjusting()) {
                if (lsm.isSelectionEmpty()) {
                    keyDetailArea.setText("");
                } else {
                    int index = lsm.getMinSelectionIndex();
                    // Details are shown only when exactly one row is selected; with a multiple
                    // selection, selectedKey and the detail text keep their previous values.
                    if ((index == lsm.getMaxSelectionIndex()) &&
                            lsm.isSelectedIndex(index)) {
                        selectedKey = meKeyTool.getKeystore().getKey(index);
                        keyDetailArea.setText(
                                MEKeyTool.formatKeyInfo(selectedKey));
                    }
                }
                // notify view
                ui.setActionFromListListener(lsm.isSelectionEmpty());
            }
        }        
    }
}
