/*
 * Runs a Swing window that manages the SE keystore file keystore.sks under ToolkitDirs.APPDB. The
 * window is built and shown only when that file exists and the SE keystore view accepts it. New
 * key pairs and certificate requests come from calls to keytool's Main with argument arrays that
 * point at the same file. New and imported pairs then go into the view's in-memory keystore, and
 * their alias is inserted into the sorted list. After that, the certificates are pushed to a
 * lazily created ME keystore view. The SE view, the ME view and updateFile are shared by the inner
 * action classes. Three of those actions run their work on new threads.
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

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import sun.security.tools.keytool.Main;

public class PaymentKeyTool extends SecurityUI implements Runnable {

    /**
     * If the file is missing, only an error dialog is shown and no UI is built. If the file exists
     * but checkKSFile rejects it, the window is likewise never built or shown.
     */
    public PaymentKeyTool() {
        if (!ksFile.exists()) {
            JOptionPane.showMessageDialog(
	        null, 
		ToolkitResources.getString("FILE_MISSING")+ksFile.toString(),
		ToolkitResources.getString("ERROR"),
		JOptionPane.ERROR_MESSAGE);
        } else {
	    if (checkKSFile()) {
                createUI();
        	WindowUtils.center(this, null);
                setVisible(true);
		// Runs after setVisible, so the first-row selection or the disabled actions apply to the
		// visible window.
		checkListSize();
            }
        }
    }

    public PaymentKeyTool(File updateFile) {
	// The whole UI is built and shown before updateFile is set. SignUpdateFileAction reads the
	// field only when clicked, so it sees the value assigned here.
	this();
	this.updateFile = updateFile;
    }

    
    /**
     * Keytool writes the new RSA pair to the file on disk. The entry is then read back from ksFile
     * into a fresh JKS keystore and copied into the view's keystore. The view's keystore file was
     * set to ksFile by checkKSFile, so both names refer to the same file.
     */
    private void addNewKeyPair(String alias, String dname) {

	String[] args = new String[] {
	    "-genkey",
	    "-alias",
	    alias,
	    "-keyalg",
	    "RSA",
	    "-dname",
	    dname,
	    "-keystore",
	    seKeystoreView.getKeystoreFile().toString(),
	    "-storepass",
	    "password",
	    "-keypass",
	    "password"
	};

	debug.println(1, "Add key pair with arguments {0}", args);	

 	Component root = SwingUtilities.getRoot(this);
	if (root != null && root.isShowing()) {
	    root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	// A keytool failure is only logged, and the reload below still runs.
	try { Main.main(args); } catch (Exception e) { debug.exception(1, e); }
	
	try {
	    FileInputStream fis = null;
	    fis = new FileInputStream(ksFile);
	    // Needs the JKS type from the SUN provider. Any failure here or in load is caught below
	    // and reported as a warning.
	    KeyStore ks = KeyStore.getInstance("JKS", "SUN");
	    ks.load(fis, charPswdSE);
	    		    
            Certificate cert = ks.getCertificate(alias);
            Key key = ks.getKey(alias, charPswdSE);
            seKeystoreView.getKeyStore().setCertificateEntry(alias, cert);
            // The chain holds just the one certificate that keytool created for the alias.
            Certificate[] chain = new Certificate[1];
            chain[0] = cert;
            seKeystoreView.getKeyStore().setKeyEntry(alias, key, charPswdSE, chain);
		
	} catch (Exception ex) {
	    debug.exception(1, ex);
            Debug.warning(ex.toString());
	}

	// Restored whether or not the reload succeeded, because its exceptions are caught above.
	if (root != null && root.isShowing())
	    root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


	// The position is computed before the add, so the list stays sorted.
	int index = getAliasPosition(alias);
	seKeystoreView.getListModel().add(index, alias);
	seKeystoreView.getKeyList().setSelectedIndex(index);

  	exportCertToMeKeystore();
    }

    /**
     * Returns an alias that is not in the SE list. On a clash it asks for another name and
     * rechecks that name by recursion. For example, with list [a, b] and alias "b", the user types
     * "c", the recursive call finds no match, and "c" is returned.
     */
    private String checkIfAliasExists(String alias) {
        
	Enumeration aliases = seKeystoreView.getListModel().elements();   
	int i = 0;
	while (aliases.hasMoreElements()){
	    if(alias.equals((String)aliases.nextElement())) {
            
	        SmartInputDialog dlg = new SmartInputDialog(
		    this, 
		    false,
		    ToolkitResources.getString("SECTOOL.ALIAS_TITLE"),
		    ToolkitResources.getString("SECTOOL.ENTER_ALIAS"));
		
	        dlg.pack();
		WindowUtils.center(dlg, this);
	        dlg.setVisible(true);
		alias = dlg.getInputValue();
		alias = checkIfAliasExists(alias);
	        // The recursive call has already checked the new value against the whole list, so
	        // scanning stops here.
	        break; 
        
	    } else {            	
		i++;	            	
	    }      
	}

	return alias;
    }

    private boolean checkKSFile() {
        
	boolean checkFile = false;
	// Only an accepted file becomes the view's keystore file. Keytool calls and saves go to that
	// file.
	if (seKeystoreView.checkFile(ksFile)) {
            seKeystoreView.setKeystoreFile(ksFile);
	    checkFile = true;
	}

	return checkFile;
    }


    /**
     * Only disables actions. Re-enabling them is left to enabeledActions.
     */
    private void checkListSize() {
        if (seKeystoreView.getListModel().getSize() == 0) {
            deleteAction.setEnabled(false);
	    signUpdateFileAction.setEnabled(false);
        } else {
            seKeystoreView.getKeyList().setSelectedIndex(0);
	}
    }


    private void createKeystore() {
	KeyPairDialog keyPairPanel = new KeyPairDialog(this);
        keyPairPanel.pack(); 
	WindowUtils.center(keyPairPanel, null);
        keyPairPanel.setVisible(true);
 
        // Read after setVisible returns. If the dialog was not confirmed, nothing is created.
        if (keyPairPanel.getDoCreation()) {

	    String tmpAlias = keyPairPanel.getAliasValue();
	    String tmpDname =  keyPairPanel.getDnameValue();
	    addNewKeyPair(tmpAlias, tmpDname);
	}
    }


    /**
     * Called after every new-pair or import-pair action, even one the user cancelled.
     */
    private void enabeledActions() {
 
        deleteAction.setEnabled(true);
	signUpdateFileAction.setEnabled(true);
    }


    private void exportCertToMeKeystore() {


  	// Created on first use and reused afterward, so later exports go to the same ME view.
  	if (meKeystoreView == null) {
	    meKeystoreView = new MEKeystoreView(this);
	}

	meKeystoreView.importCertFromSeKeystore();
	meKeystoreView.saveKeystore();
    }


    private void generateCertReq() {

	// Uses the first selected row of the SE list as the alias for the request.
	String tmpAlias = (String) seKeystoreView.getListModel().getElementAt(
	    seKeystoreView.getKeyList().getMinSelectionIndex()); 
        CSRDialog csrPanel = new CSRDialog(this, tmpAlias);
        csrPanel.pack(); 
	WindowUtils.center(csrPanel, null);
        csrPanel.setVisible(true);
        if (csrPanel.getDoCreation()) {
        
	    // Keytool writes the signing request to the file chosen in the dialog, using the same
	    // keystore and password literals as key generation.
	    String[] args = new String[] {
                "-certreq",
                "-alias",
                tmpAlias,
                "-file",
		csrPanel.getCsrFile().getPath(),
                "-keystore",
		seKeystoreView.getKeystoreFile().toString(),
                "-storepass",
                "password",
                "-keypass",
                "password"
	    };

	    debug.println(1, "Generate Certificate Signing Request with arguments {0}", args);
            Component root = SwingUtilities.getRoot(this);
            if (root != null && root.isShowing()) {
                root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            try { Main.main(args); } catch (Exception e) { debug.exception(1, e); }

            JOptionPane.showMessageDialog(
	        this, 
                ToolkitResources.getString("SECTOOL.SE.GEN_CERT_SUCCESS"),
                ToolkitResources.getString("SECTOOL.TITLE"),
		JOptionPane.INFORMATION_MESSAGE);

            // The wait cursor stays on until the user dismisses the message dialog.
            if (root != null && root.isShowing())
                root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * Copies the list, adds the alias, sorts by natural String order and returns where the alias
     * lands. For example, [alpha, delta] plus "beta" gives index 1. The order is case-sensitive,
     * so "Zed" sorts before "alpha". With a duplicate, indexOf returns the first match.
     */
    private int getAliasPosition(String alias) {
        
        java.util.ArrayList aliasesList = java.util.Collections.list(
	    seKeystoreView.getListModel().elements());
        aliasesList.add(alias);
        java.util.Collections.sort(aliasesList);
        return aliasesList.indexOf(alias);
    }


    private void importCertAction () {
    
	seKeystoreView.importCertificate();
	seKeystoreView.saveKeystore();
    }

    /**
     * Imports a key pair chosen by the user from another keystore
     * into the SE keystore.
     */
    private void importKeyPair() {

	// If the user cancels or the file fails to load, getKeyStore stays null and the import ends.
	SEKeystoreView importSEKeystoreView = new SEKeystoreView(this);
	importSEKeystoreView.openKeystoreFile();

	if (importSEKeystoreView.getKeyStore() == null) return;



	//Choose Alias
	Enumeration aliases = importSEKeystoreView.getListModel().elements();
	int i = 0;
	String[] aliasesArray = new String[
	    importSEKeystoreView.getListModel().getSize()]; 

	while (aliases.hasMoreElements()) {
	    aliasesArray[i++] = (String) aliases.nextElement();
	}

	String alias = null;
	boolean aliasSelected = false;

	// Loops until an alias with a private key is chosen. A null answer from the dialog ends the
	// import. If isKeyEntry throws, the exception is logged and the loop prompts again.
	while (aliasSelected == false) {


	    SmartInputDialog dlg = new SmartInputDialog(
        	this, 
		ToolkitResources.getString("SECTOOL.ALIAS_LIST"),
		ToolkitResources.getString("SECTOOL.SELECT_SE_INDEX"),
		aliasesArray);
			
	    dlg.pack();
	    WindowUtils.center(dlg, this);
	    dlg.setVisible(true);
	    alias = dlg.getInputValue();

	    if (alias == null) {
		return;
	    }


	    try {
	        if (!importSEKeystoreView.getKeyStore().isKeyEntry(alias)) {
		    JOptionPane.showMessageDialog(
		        null, 
			ToolkitResources.getString("SECTOOL.SE.NO_PRIV_KEY"),
			ToolkitResources.getString("ERROR"),
			JOptionPane.ERROR_MESSAGE);
		    dlg.setVisible(true);
		} else {
		    aliasSelected = true;
		}

	    } catch (Exception ex) {
		debug.exception(1, ex);
                Debug.warning(ex.toString());
	    }
	} // while

	String newAlias;
	Key key = null;

	boolean keyChecked = false;
	String password = null;
	String message = SEKeystoreView.ENTER_KEY_PSWD;
	boolean cancel = false;

        try {

	    // The clash with existing SE aliases is resolved before the key is read, so the pair is
	    // stored under a unique name.
	    newAlias = checkIfAliasExists(alias);
	    Certificate[] chain = importSEKeystoreView.getKeyStore().getCertificateChain(alias);
		

	    try {
		// Tries the import keystore's own password first and prompts the user only if that fails.
		key = importSEKeystoreView.getKeyStore().getKey(alias, importSEKeystoreView.getCharPswdSE());

	    } catch (UnrecoverableKeyException ex) {

		// A wrong password reprompts with the "again" message. A null password sets cancel. The
		// loop ends only after a successful read or a cancel.
		while (keyChecked == false) {
		    
		    password = importSEKeystoreView.promptUserForPassword(message);
		
	            cancel = false;
	
		    if (password != null) {
			try {
			    key = importSEKeystoreView.getKeyStore().getKey(alias, password.toCharArray());
		    
			} catch (UnrecoverableKeyException ex2) {
			    message = SEKeystoreView.ENTER_PSWD_AGAIN;
			    continue;
			}

		    } else {
			cancel = true;
		    }

		    keyChecked = true;
		}
	     }

	     if (!cancel) {

	         // Stores the key protected by the import view's password, not the one the user may
	         // have typed.
	         seKeystoreView.getKeyStore().setKeyEntry(
		     newAlias, 
		     key, 
		     importSEKeystoreView.getCharPswdSE(), 
		     chain);

		// Saved before the list update, so the file already holds the entry when it appears in the
		// list.
		seKeystoreView.saveKeystore();
                

		int index = getAliasPosition(newAlias);
		seKeystoreView.getListModel().add(index, newAlias);
		seKeystoreView.getKeyList().setSelectedIndex(index);

  		exportCertToMeKeystore();
            }
	 } catch (Exception ex) {
	     debug.exception(1, ex);
             Debug.warning(ex.toString());
	 } 
    }


    /**
     * The sign and delete actions are fields so that checkListSize and enabeledActions can toggle
     * them. The other actions are created locally here. The toolbar carries neither delete nor
     * exit.
     */
    protected void createUI() {

        setTitle(
	    ToolkitResources.getString("PAYMENT_SETTINGS.SECTOOL.TITLE")
	);
        
        // Menu
        JMenu menu = new JMenu(ToolkitResources.getString("SECTOOL.ACTION"));
        menu.setMnemonic(ToolkitResources.getString("SECTOOL.ACTION_SHORTCUT").charAt(0));
	menu.add(signUpdateFileAction);
	NewPairAction newPairAction = new NewPairAction();
        menu.add(newPairAction);
	GenerateCertRequestAction genCertRequestAction = new GenerateCertRequestAction();
        menu.add(genCertRequestAction);
	ImportCerttAction importCertAction = new ImportCerttAction();
        menu.add(importCertAction);
	ImportPairAction importPairAction = new ImportPairAction();
        menu.add(importPairAction);
	menu.addSeparator();
        menu.add(deleteAction);
	ExitAction exitAction = new ExitAction();
	menu.addSeparator();
        menu.add(exitAction);
	
	menubar.add(menu);
	setJMenuBar(menubar);
        
        toolbar.add(signUpdateFileAction);
        toolbar.addSeparator();
        toolbar.add(newPairAction);
        toolbar.add(genCertRequestAction);
        toolbar.add(importCertAction);
        toolbar.add(importPairAction);        

        getContentPane().add(toolbar, BorderLayout.NORTH);
        
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
	    seKeystoreView.getKeyListPanel(), 
	    seKeystoreView.getKeyDetailPanel());
        
        getContentPane().add(splitPane, BorderLayout.CENTER);

	// The height is capped at 450. A preferred size of 400x300 gives 450x400, and 600x420 gives
	// 650x450.
	setSize(getPreferredSize().width + 50,
	    Math.min(getPreferredSize().height + 100, 450));

	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    
        // Called last, after the menu, toolbar and split pane are in place.
        super.createUI();
    }

    protected String getIconName() {
        return "sign-win.gif";
    }

    protected String getPassword() {
        return "password";
    }

    /**
     * Gets SE keystore view
     */
    protected SEKeystoreView getSEKeystoreView() {
        return seKeystoreView;
    }

    /**
     * Holds the Class object used to create the debug logger below. It is declared first, so it is
     * still null when debug is initialized, and classForName runs once.
     */
    static Class paymentKeyToolClass;
    private static Debug debug =
        Debug.create(paymentKeyToolClass == null ?
	(paymentKeyToolClass = classForName("com.sun.kvem.security.PaymentKeyTool")) : paymentKeyToolClass);
    
    /**
     * Instance field initializers run before the constructor body, so this view, the menu bar, the
     * toolbar and both actions exist when checkKSFile and createUI use them.
     */
    private SEKeystoreView seKeystoreView = new SEKeystoreView(this);
    private MEKeystoreView meKeystoreView = null;
    final File ksFile = new File(ToolkitDirs.APPDB, "keystore.sks");
    final char[] charPswdSE =  "password".toCharArray();
    
    private JMenuBar menubar = new JMenuBar();
    private JToolBar toolbar = new JToolBar();
    
    private ActionImpl signUpdateFileAction = new SignUpdateFileAction();
    private ActionImpl deleteAction = new DeleteAction();

    /**
     * Stays null when the no-argument constructor is used, and is passed to UpdateFileSigner as it
     * is.
     */
    private File updateFile = null;


    public void run() {
    }

    class ExitAction extends ActionImpl {

	public ExitAction() {
	    super(ToolkitResources.getString("EXIT"),
	    ToolkitResources.getString("EXIT_SHORTCUT").charAt(0),
	    ToolkitResources.getString("EXIT_TOOLTIP"));
	}

	public void actionPerformed(ActionEvent ae) {
	    // Hides the window, then releases its resources.
	    PaymentKeyTool.this.setVisible(false);
	    PaymentKeyTool.this.dispose();
	}
    }


    class DeleteAction extends ActionImpl {
    
	public DeleteAction() {
	    super(ToolkitResources.getString("SECTOOL.DELETE"),
	    ToolkitResources.getString("SECTOOL.DELETE_SHORTCUT").charAt(0), 
	    ToolkitResources.getString("SECTOOL.DELETE_TOOLTIP"));
	}
    
	/**
	 * Saves after each delete attempt. checkListSize then disables delete and sign if the list is
	 * now empty.
	 */
	public void actionPerformed(ActionEvent ae) {
	
	    PaymentKeyTool.this.seKeystoreView.ConfirmAndDeleteKey();
	    PaymentKeyTool.this.seKeystoreView.saveKeystore();
	    PaymentKeyTool.this.checkListSize();
	}
    }


    class SignUpdateFileAction extends ActionImpl {
    
	public SignUpdateFileAction() {

	    super(ToolkitResources.getString("PAYMENT_SETTINGS.SECTOOL.SIGN"),
	    ToolkitResources.getString("PAYMENT_SETTINGS.SECTOOL.SIGN_SHORTCUT").charAt(0), 
	    ToolkitResources.getString("PAYMENT_SETTINGS.SECTOOL.SIGN_TOOLTIP"));
	}
    
	public void actionPerformed(ActionEvent ae) {
	
	    UpdateFileSigner updaterSigner = new UpdateFileSigner(PaymentKeyTool.this, updateFile);
	    // Closes the window only when signing reports success. Otherwise the tool stays open.
	    if (updaterSigner.signUpdateFileAction()) {
		PaymentKeyTool.this.setVisible(false);
		PaymentKeyTool.this.dispose();
	    }
	}
    }


    class ImportPairAction extends ActionImpl {

	public ImportPairAction() {
	    super(ToolkitResources.getString("SECTOOL.SE.IMPORT"),
	    ToolkitResources.getString("SECTOOL.SE.IMPORT_SHORTCUT").charAt(0), 
	    ToolkitResources.getString("SECTOOL.SE.IMPORT_TOOLTIP"));
	}

	public void actionPerformed(ActionEvent ae) {
       
	    // Runs on the calling thread, unlike the new-pair, request and import-certificate actions.
	    importKeyPair();
	    PaymentKeyTool.this.enabeledActions();
	}
    }


    class ImportCerttAction extends ActionImpl {

	public ImportCerttAction() {
	    super(ToolkitResources.getString("SECTOOL.SE.IMPORT_CERT"),
	    ToolkitResources.getString("SECTOOL.SE.IMPORT_CERT_SHORTCUT").charAt(0), 
	    ToolkitResources.getString("SECTOOL.SE.IMPORT_CERT_TOOLTIP"));
	}

	public void actionPerformed(ActionEvent ae) {
	    
            Runnable runner = new Runnable() {
		public void run() {
		    importCertAction();   
		}		
	    };

            // Starts a new thread so the action handler returns at once while the import and its
            // dialogs run.
            Thread thread = new Thread(runner);
            thread.start();
	}
    }


    class GenerateCertRequestAction extends ActionImpl {

	public GenerateCertRequestAction() {
	    super(ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ"),
	    ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ_SHORTCUT").charAt(0), 
	    ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ_TOOLTIP"));
	}

	public void actionPerformed(ActionEvent ae) {

            Runnable runner = new Runnable() {
		public void run() {
		    generateCertReq();   
		}		
	    };

            Thread thread = new Thread(runner);
            thread.start();
	}
    }


    class NewPairAction extends ActionImpl {
    
	public NewPairAction () { 
	    super(ToolkitResources.getString("SECTOOL.SE.NEW"),
	    ToolkitResources.getString("SECTOOL.SE.NEW_SHORTCUT").charAt(0), 
	    ToolkitResources.getString("SECTOOL.SE.NEW_TOOLTIP"));	    
	}

	public void actionPerformed(ActionEvent ae) {
       
            // Creates the pair and then enables the actions, in that order, on the same new
            // thread.
            Runnable runner = new Runnable() {
		public void run() {
		    createKeystore();   
		    enabeledActions();   
		}		
	    };

            Thread thread = new Thread(runner);
            thread.start();
	}
    }


    /**
     * Turns the checked ClassNotFoundException into an Error that keeps the original cause, so the
     * static initializer above can call it without a try block.
     */
    static Class classForName(String className) {
        try {

            return Class.forName(className);

        } catch (ClassNotFoundException ex) {

            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex);
            throw error;
        }
    }

}
