/*
 * Provides a Swing frame for managing the key pairs in the keystore file kept in the toolkit's
 * application database directory, and copies new certificates into a second keystore view. Menu
 * and toolbar actions call private methods that either run the JDK keytool entry point with
 * command-line arguments or edit the in-memory KeyStore held by an SEKeystoreView and then save
 * it. After a key pair is created or imported, its alias is inserted into the list model at the
 * position returned by getAliasPosition. Its certificate is then passed to an MEKeystoreView,
 * which is built the first time it is needed. The constructor builds and shows the frame only when
 * the keystore file exists and passes the view's check; the sign and delete actions are disabled
 * while the list is empty and re-enabled after a create or import.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.ActionImpl;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import sun.security.tools.keytool.Main;

/**
 * This is the SEKeyTool class.
 * The class represents the UI for manipulating SE Keystore keys.
 */
public class SEKeyTool extends SecurityUI implements Runnable {

    /** The debug information. */
    private static Debug debug = Debug.create(SEKeyTool.class);   
    /* the SE keystore view */    
    private SEKeystoreView seKeystoreView = new SEKeystoreView(this);
    /* the ME keystore view */
    private MEKeystoreView meKeystoreView = null;
    /* the keystore file */
    final File ksFile = new File(ToolkitDirs.APPDB, "keystore.sks");
    /* the keystore password */
    final char[] charPswdSE = "password".toCharArray();
    
    private JMenuBar menubar = new JMenuBar();
    private JToolBar toolbar = new JToolBar();
    /**
     * Sign and delete are kept as fields because checkListSize and enabeledActions toggle them;
     * the same instances go into both the menu and the toolbar, so one setEnabled call updates
     * both.
     */
    private ActionImpl signJarAction = new SignJarAction();
    private ActionImpl deleteAction = new DeleteAction();

    /** Reference to the file of the JAD in the current package. */
    private File currentProjectJadFile = null;
    
    /**
     * Construct the SEKeyTool frame without project in KVEM.
     */
    public SEKeyTool() {
	// When the file is missing or fails checkKSFile, createUI is never called and the frame is
	// never shown, so none of the actions can run.
	if (ksFile.exists() == false) {
	    JOptionPane.showMessageDialog(null, 
		ToolkitResources.getString("FILE_MISSING") + ksFile.toString(), ToolkitResources.getString("ERROR"),
		JOptionPane.ERROR_MESSAGE);
	} else if (checkKSFile()) {
	    createUI();
	    WindowUtils.center(this, null);
	    setVisible(true);
	    // Must follow createUI, because it selects the first alias or disables actions on
	    // components built there.
	    checkListSize();
	}
    }
    
    /**
     * Construct the SEKeyTool frame for a project in KVEM.
     * @param currentProjectJadFile The reference to the JAD file of
     * a MIDlet in this packages in KVEM.
     */
    public SEKeyTool(File currentProjectJadFile) {
        this();
        // this() has already built and shown the frame, so this field is set afterwards; it is
        // read only later, when SignJarAction runs.
        this.currentProjectJadFile = currentProjectJadFile;
    }
    
    /**
     * Add a new Key Pair to SE keystore.
     * @param alias the alias of new key pair
     * @param dname the dname relative to a new key pair
     */
    private void addNewKeyPair(String alias, String dname) {

        // keytool writes an RSA pair under the alias into the file set by checkKSFile; the key
        // password is given the same value as the store password, which matches charPswdSE used
        // below to read the key back.
        String[] args = {"-genkey", "-alias", alias, "-keyalg", "RSA", "-dname", dname, 
                       "-keystore", seKeystoreView.getKeystoreFile().toString(), "-storepass", 
                       "password", "-keypass", 
                       "password"};

        debug.println(1, "Add key pair with arguments {0}", args);
        Component root = SwingUtilities.getRoot(this);
        if (root != null && root.isShowing()) {
            // The wait cursor is set on the root window only while it is showing and is reset
            // after the keystore is reloaded.
            root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        // A keytool failure is only logged; the reload and list update below still run.
        try { Main.main(args); } catch (Exception e) { debug.exception(1, e); }
        FileInputStream fs;
        try {
            // keytool changed the file on disk, not the view's in-memory KeyStore, so the file is
            // reloaded to get the new certificate and key and copy them into that KeyStore.
            fs = new FileInputStream(ksFile);
            KeyStore ks = KeyStore.getInstance("JKS", "SUN");
            ks.load(fs, charPswdSE);
            Certificate c = ks.getCertificate(alias);
            Key key = ks.getKey(alias, charPswdSE);

            seKeystoreView.getKeyStore().setCertificateEntry(alias, c);
            Certificate[] chain = {c};
            // The second set on the same alias replaces the certificate-only entry, leaving a key
            // entry whose chain is the single certificate.
            seKeystoreView.getKeyStore().setKeyEntry(alias, key, charPswdSE, chain);
        } catch (Exception e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
        }
        if (root != null && root.isShowing()) {
            root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // The position is computed before the alias is added, so the insert below keeps an already
        // sorted list sorted.
        int pos = getAliasPosition(alias);
        seKeystoreView.getListModel().add(pos, alias);
        seKeystoreView.getKeyList().setSelectedIndex(pos);        
        exportCertToMeKeystore();
    } 
        
    /**
     * Check if an alias already exists in SE keystore.
     * @param alias the alias to verify
     * @return the alias, or a newly entered one if it already existed
     */
    private String checkIfAliasExists(String alias) {
        // Scans the list model; on a match, asks for a new alias and checks it again through
        // recursion, so the loop breaks after the first match.
        Enumeration e = seKeystoreView.getListModel().elements();    
        int i = 0;
        while (e.hasMoreElements()) {
            if (alias.equals((String)e.nextElement())) {
                SmartInputDialog sid = new SmartInputDialog(this, false,
                    ToolkitResources.getString("SECTOOL.ALIAS_TITLE"), ToolkitResources.getString("SECTOOL.ENTER_ALIAS"));
                sid.pack();
		WindowUtils.center(sid, this);
                sid.setVisible(true);
                alias = checkIfAliasExists(sid.getInputValue());
                break;
            }
            i++;
        }
        return alias;
    }
    
    /**
     * Check if the keystore file exists and is valid.
     * @return true if SE keystore file exists and is valid
     */
    private boolean checkKSFile() {
	boolean result = false;
	if (seKeystoreView.checkFile(ksFile) == true) {
	    // Recording the file here is what later keytool calls and saveKeystore rely on.
	    seKeystoreView.setKeystoreFile(ksFile);
	    result = true;
        }
        return result;
    }
    
    /**
     * Determine if SE key list is empty.
     */
    private void checkListSize() {
	// With no entries there is nothing to sign with or delete; otherwise selecting row 0 gives the
	// list a current entry.
	if (seKeystoreView.getListModel().getSize() == 0) {
	    deleteAction.setEnabled(false);
	    signJarAction.setEnabled(false);
	} else {
	    seKeystoreView.getKeyList().setSelectedIndex(0);
	}
    }

    /**
     * Create new key pair to SE keystore.
     */
    private void createKeystore() {
        KeyPairDialog kpd = new KeyPairDialog(this);
        kpd.pack();
	WindowUtils.center(kpd, null);
	kpd.setVisible(true);
        
        // A key pair is added only when the dialog reports that creation was requested after it
        // closes.
        if (kpd.getDoCreation()) {
            addNewKeyPair(kpd.getAliasValue(), kpd.getDnameValue());
        }        
    }
    
    /**
     * Enable sign and delete actions after creation or import of key pair 
     * in SE keystore.
     */
    private void enabeledActions() {
        // Called by the create and import actions after their methods return.
        deleteAction.setEnabled(true);
        signJarAction.setEnabled(true);
    }
    
    /**
     * Export the SE certificate to the ME keystore.
     */
    private void exportCertToMeKeystore() {
	// The ME view is created on first export and then reused.
	if (meKeystoreView == null) {
	    meKeystoreView = new MEKeystoreView(this);
	}
	meKeystoreView.importCertFromSeKeystore();
	meKeystoreView.saveKeystore();
    }
    
    /**
     * Generates a certificate request from a SE key pair.
     */
    private void generateCertReq() {
        // Uses the lowest selected row of the key list as the alias for the request.
        int selectedIndex = seKeystoreView.getKeyList().getMinSelectionIndex();
        String alias = (String)seKeystoreView.getListModel().getElementAt(selectedIndex);
        CSRDialog csrd = new CSRDialog(this, alias);
        csrd.pack();
	WindowUtils.center(csrd, null);
	csrd.setVisible(true);
        
        if (csrd.getDoCreation()) {
            // keytool -certreq writes the request for the alias's key into the file chosen in the
            // dialog, using the same store and key password as addNewKeyPair.
            String[] args = {"-certreq", "-alias", alias,
                           "-file", csrd.getCsrFile().getPath(), "-keystore", seKeystoreView.getKeystoreFile().toString(), 
                           "-storepass", "password", "-keypass", 
                           "password"
                          };

            debug.println(1, "Generate Certificate Signing Request with arguments {0}", args);
            Component root = SwingUtilities.getRoot(this);
            if (root != null && root.isShowing()) {
                root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            try { Main.main(args); } catch (Exception e) { debug.exception(1, e); }
            // The message is shown after keytool returns, while the wait cursor is still set.
            JOptionPane.showMessageDialog(this,
                    ToolkitResources.getString("SECTOOL.SE.GEN_CERT_SUCCESS"), 
                    ToolkitResources.getString("SECTOOL.TITLE"),
                    JOptionPane.INFORMATION_MESSAGE);
            if (root != null && root.isShowing()) {
                root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }            
        }       
    }
    
    /**
     * Get the alias position inside the key list.
     * @param alias for which the position  is requested
     * @return the alias position
     */
    private int getAliasPosition(String alias) {
        // Adds the alias to a copy of the list, sorts it in natural String order and takes its
        // index; with [alpha, gamma] and beta the sorted copy is [alpha, beta, gamma], giving 1.
        // Case matters: "Zed" sorts before "alpha".
        ArrayList list = Collections.list(seKeystoreView.getListModel().elements()); 
        list.add(alias); 
        Collections.sort(list);
        return list.indexOf(alias);         
    }
    
    /**
     * Import a certificate to SE keystore.
     */
    private void importCertAction() {
	seKeystoreView.importCertificate();
	// The imported certificate is saved to the file at once.
	seKeystoreView.saveKeystore();
    }
    
    /**
     * Import a key pair from another keystore to SE keystore.
     */
    private void importKeyPair() {
	// A separate view holds the source keystore the user opens; a null KeyStore afterwards means
	// nothing was opened and the import ends.
	SEKeystoreView ssk = new SEKeystoreView(this);
	ssk.openKeystoreFile();

	if (ssk.getKeyStore() != null) {
	    Enumeration e = ssk.getListModel().elements();
	    // The aliases are copied into an array for the selection dialog.
	    String[] aliases = new String[ssk.getListModel().getSize()];
	    int i = 0;
	    while (e.hasMoreElements()) {
		aliases[i] = (String)e.nextElement();
		i++;
	    }

	    SmartInputDialog sid;
	    boolean valid = false;
	    String alias = null;
	    // Repeats until the user picks an alias that has a private key or cancels (null input); an
	    // exception leaves valid false and repeats the prompt.
	    while (! valid) {
		sid = new SmartInputDialog(this, ToolkitResources.getString("SECTOOL.ALIAS_LIST"),
		    ToolkitResources.getString("SECTOOL.SELECT_SE_INDEX"),
		    aliases);
		sid.pack();
		WindowUtils.center(sid, this);
		sid.setVisible(true);

		alias = sid.getInputValue();
		if (alias == null) { // Cancel pressed
		    return;
		} else {
		    try {
			if (!ssk.getKeyStore().isKeyEntry(alias)) {
			    JOptionPane.showMessageDialog(null, ToolkitResources.getString("SECTOOL.SE.NO_PRIV_KEY"),
				ToolkitResources.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			    sid.setVisible(true);
			} else valid = true;
		    } catch (Exception ex) {
			debug.exception(1, ex);
			Debug.warning(ex.toString());
		    }
		}
	    }

	    // The entry is read under its original alias and stored under the possibly renamed one.
	    try {
		// the entry is read under its original alias and stored under the possibly renamed one
		String newAlias = checkIfAliasExists(alias);
                
		Certificate[] chain = ssk.getKeyStore().getCertificateChain(alias);
		Key key = null;
		try {
		    // First tries the source store's password as the key password; if that cannot recover
		    // the key, the user is prompted.
		    key = ssk.getKeyStore().getKey(alias, ssk.getCharPswdSE());
		} catch (UnrecoverableKeyException e2) {
		    String pswd = ssk.promptUserForPassword(SEKeystoreView.ENTER_KEY_PSWD); 
		    boolean cancel = false;
		    boolean keyFound = false;
		    // A null password means cancel and returns before anything is stored; a wrong password
		    // prompts again through continue.
		    while (!keyFound) {
			if (pswd == null) {
			    cancel = true;
			    keyFound = true;
			} else {
			    try {
				char[] cpswd = pswd.toCharArray();
				key = ssk.getKeyStore().getKey(alias, cpswd);
			    } catch (UnrecoverableKeyException e3) {
				pswd = ssk.promptUserForPassword(
				    SEKeystoreView.ENTER_PSWD_AGAIN); continue;
			    }
			    keyFound = true;
			}
		    }
		    if (cancel) return;
		}
		// The key is stored under the new alias with the source view's password as its key
		// password.
		seKeystoreView.getKeyStore().setKeyEntry(
		    newAlias, key, ssk.getCharPswdSE(), chain);
		// The file is saved before the list model changes.
		seKeystoreView.saveKeystore();

		int pos = getAliasPosition(newAlias);
		seKeystoreView.getListModel().add(pos, newAlias);
		seKeystoreView.getKeyList().setSelectedIndex(pos);
		// The export happens only after the key entry is stored and saved.
		exportCertToMeKeystore();
	    } catch (Exception e2) {
		debug.exception(1, e2);
		Debug.warning(e2.toString());
	    }
	}
    }
    
    /**
     * Exit and delete appear only in the menu; the toolbar gets sign, new, request and the two
     * imports.
     */
    protected void createUI() {
        this.setTitle(ToolkitResources.getString("SECTOOL.SE.TITLE"));
        
        JMenu fileMenu = new JMenu(ToolkitResources.getString("SECTOOL.ACTION"));
        fileMenu.setMnemonic(ToolkitResources.getString("SECTOOL.ACTION_SHORTCUT").charAt(0));

        fileMenu.add(signJarAction);
        NewPairAction npa = new NewPairAction();
        fileMenu.add(npa);
        GenerateCertRequestAction gcra = new GenerateCertRequestAction();
        fileMenu.add(gcra);
        ImportCerttAction ica = new ImportCerttAction();
	fileMenu.add(ica);
        ImportPairAction ipa = new ImportPairAction();
        fileMenu.add(ipa);
        fileMenu.addSeparator();
        fileMenu.add(deleteAction);
        ExitAction ea = new ExitAction();
        fileMenu.addSeparator();
        fileMenu.add(ea);
        
        menubar.add(fileMenu);
        setJMenuBar(menubar);

        toolbar.add(signJarAction);
        toolbar.addSeparator();
        toolbar.add(npa);
        toolbar.add(gcra);
        toolbar.add(ica);
        toolbar.add(ipa);
        this.getContentPane().add(toolbar, BorderLayout.NORTH);
                
	
	JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			seKeystoreView.getKeyListPanel(), seKeystoreView.getKeyDetailPanel());
	this.getContentPane().add(mainPanel, BorderLayout.CENTER);

	// Adds 50 pixels to the preferred width and 100 to the height, with the height capped at 450:
	// a preferred height of 300 gives 400, and 400 gives 450.
	setSize(getPreferredSize().width + 50, 
	    Math.min(getPreferredSize().height + 100, 450));
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	// The base class is called last, after the menu, toolbar and split pane are in place.
	super.createUI();
    }
    
    protected String getIconName() {
        return "SignMidletIcon.png"; //NOI18N;
    }
    
    /**
     * Returns the same literal this class passes to keytool as store and key password.
     */
    protected String getPassword() { return "password"; };

    protected SEKeystoreView getSEKeystoreView() {
	return seKeystoreView;
    };

    public void run() {
    }
    
    /**
     * Signs a jar.
     */
    class SignJarAction extends ActionImpl {
        public SignJarAction() {
            super(ToolkitResources.getString("SECTOOL.SE.SIGN"),
                  ToolkitResources.getString("SECTOOL.SE.SIGN_SHORTCUT").charAt(0),
                  ToolkitResources.getString("SECTOOL.SE.SIGN_TOOLTIP"));
        }

        /**
         * The frame is closed only when signing reports success; on failure it stays open.
         */
        public void actionPerformed(ActionEvent evt) {
            JarSigner js = 
                    new JarSigner(SEKeyTool.this, currentProjectJadFile);
            if (js.signJarAction()) {
                setVisible(false);
                dispose();
            }
        }
    }
    
    /**
     * Exit from KeyTool in SE mode.
     */
    class ExitAction extends ActionImpl {
        public ExitAction() {
            super(ToolkitResources.getString("EXIT"),
                  ToolkitResources.getString("EXIT_SHORTCUT").charAt(0), 
                  ToolkitResources.getString("EXIT_TOOLTIP"));
        }
        public void actionPerformed(ActionEvent evt) {
            setVisible(false);
            dispose();
        }
    }
    
    /**
     * Delete a SE key entry.
     */
    class DeleteAction extends ActionImpl {
        public DeleteAction() {
            super(ToolkitResources.getString("SECTOOL.DELETE"),
                  ToolkitResources.getString("SECTOOL.DELETE_SHORTCUT").charAt(0), 
                  ToolkitResources.getString("SECTOOL.DELETE_TOOLTIP"));
        }
        /**
         * Saves after the delete and rechecks the list, so removing the last entry disables sign
         * and delete.
         */
        public void actionPerformed(ActionEvent evt) {
	    seKeystoreView.ConfirmAndDeleteKey();
	    seKeystoreView.saveKeystore();
	    checkListSize();
        }
    }    
    
    /**
     * Imports a SE key pair.
     */
    class ImportPairAction extends ActionImpl {
        public ImportPairAction() {
            super(ToolkitResources.getString("SECTOOL.SE.IMPORT"),
                  ToolkitResources.getString("SECTOOL.SE.IMPORT_SHORTCUT").charAt(0), 
                  ToolkitResources.getString("SECTOOL.SE.IMPORT_TOOLTIP"));
        }

        /**
         * Runs on the event dispatch thread, unlike the new-pair, request and certificate import
         * actions, which start their own threads.
         */
        public void actionPerformed(ActionEvent evt) {     
            importKeyPair();
	    enabeledActions();
        }
    }
    
    /**
     * Generates a SE self-signed key pair.
     */
    class NewPairAction extends ActionImpl {
        public NewPairAction() {
            super(ToolkitResources.getString("SECTOOL.SE.NEW"),
                  ToolkitResources.getString("SECTOOL.SE.NEW_SHORTCUT").charAt(0), 
                  ToolkitResources.getString("SECTOOL.SE.NEW_TOOLTIP"));
        }

        public void actionPerformed(ActionEvent evt) {    
            // Creating the key pair and enabling the actions run on a new thread, so the menu
            // event returns while the dialog and keytool are running.
            new Thread(new Runnable() {
                public void run() {
                    createKeystore();
                    enabeledActions();
                }
            }).start(); 
        }
    }
    
    /**
     * Generate a SE csr from a key pair.
     */    
    class GenerateCertRequestAction extends ActionImpl {
        public GenerateCertRequestAction() {
            super(ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ"),
                  ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ_SHORTCUT").charAt(0), 
                  ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ_TOOLTIP"));
        }

        public void actionPerformed(ActionEvent evt) {   
            // The certificate request is generated on a new thread, off the event dispatch thread.
            new Thread(new Runnable() {
                public void run() {
                    generateCertReq();
                }
            }).start();
        }        
    }
    
    /**
     * Import a certificate to SE keystore.
     */    
    class ImportCerttAction extends ActionImpl {
        public ImportCerttAction() {
          super(ToolkitResources.getString("SECTOOL.SE.IMPORT_CERT"),
                ToolkitResources.getString("SECTOOL.SE.IMPORT_CERT_SHORTCUT").charAt(0),
                ToolkitResources.getString("SECTOOL.SE.IMPORT_CERT_TOOLTIP"));
        }

        public void actionPerformed(ActionEvent evt) {
          // The certificate import and save run on a new thread, off the event dispatch thread.
          new Thread(new Runnable() {
              public void run() {
                  importCertAction();
              }
          }).start();
        }
    }
}
