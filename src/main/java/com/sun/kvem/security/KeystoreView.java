package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.SmartFileChooser;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract class KeystoreView is a logical representation of a
 * Keystore.  It provides the list of key entries as well as details
 * about the key entry that is selected in the list.  In addition,
 * operations that can be performed on a key entry reside within this class.
 *
 * @see    SEKeystoreView
 */
public abstract class KeystoreView {


    /** Key list panel label */
    protected String labelListPanel;

    /** Detail panel label */
    protected String labelDetailsPanel;

    /** Defines whether or not the Keystore File has been changed */
    protected boolean ksFileChanged = false;


    /** The model for the Keystore's (logical representation)  entry keys */
    protected DefaultListModel listModel;

    /** Swing component that holds the Keystore entry keys */
    protected JList keyList;

    /** Keystore Entry details */
    protected JTextArea keyDetailArea;


    /** The last opened keystore file.*/
    protected File keystoreFile;

    /** The default directory for opening the keystore file.*/
    protected final String defaultOpenDir = ToolkitDirs.APPDB;

    /** Directory to open the keystore file.*/
    protected String openDir = defaultOpenDir;

    /** 
     * The file extenstion for the Keystore file. <br>
     * Set this string value when subclassing <code>KeystoreView</code>.
     *
     * @see #getKSFileExt()
     */
    private final String KEYSTORE_FILE_EXT;

    /** Java keystore file filter description String.
     * Set this string value when subclassing <code>KeystoreView</code>.
     *
     * @see #getKSFilterDes()
     */
    private final String KEYSTORE_FILTER_DESC;

    /** The dialog box title for opening a keystore file.*/
    protected String openFileTitle;

    /** The dialog box title for saving a keystore file.*/
    protected String saveFileTitle;

    private static final String CERTIFICATE_FILE_EXT = "cer";
    protected static final String ALIAS = "alias"; 
    
    /**
     * The calling user interface.
     */
    protected SecurityUI ui;


    /**
     * Cached lazily by the debug initializer below so the class is looked up by name only once.
     */
    static Class keystoreViewClass;

    /**
     * Keystore debugging.
     */
    private static Debug debug = Debug.create(keystoreViewClass == null ? (keystoreViewClass = classForName("com.sun.kvem.security.KeystoreView")) : keystoreViewClass);

    /**
     * Create a new protected <code>KeystoreView</code>.
     */
    protected KeystoreView() {
	// No calling UI is attached; ui stays null and any method that dereferences it will fail.
	this(null);
    }

    protected KeystoreView(SecurityUI ui) {
	
	// The list always owns a DefaultListModel; the cast below depends on that.
	keyList = new JList(new DefaultListModel());
	listModel = (DefaultListModel)keyList.getModel();
	keyDetailArea = new JTextArea();
        this.ui = ui;
	// Calls the abstract getters from the constructor, so subclass overrides run before the
	// subclass's own fields are initialized. They must return constants and not read subclass
	// state.
	KEYSTORE_FILE_EXT = getKSFileExt();
	KEYSTORE_FILTER_DESC = getKSFilterDes();
	keyList.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    }


    /**
     * Returns certificate panel.
     * @return returns certificate panel
     */
    protected JPanel getKeyDetailPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 5));
        panel.add(new JLabel(labelDetailsPanel), BorderLayout.NORTH);
        panel.add(new JScrollPane(keyDetailArea), BorderLayout.CENTER);
        return panel;
    } /* getKeyDetailPanel() */

    /**
     * 
     * @return the JList component of this keystore.
     */
    public JList getKeyList() {
	return keyList;
    }    

    /**
     * Returns key list panel.
     * @return returns key list panel
     */
    protected JPanel getKeyListPanel() {
	JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 5));
	panel.add(new JLabel(labelListPanel), BorderLayout.NORTH);
	ListSelectionModel selModel = keyList.getSelectionModel();
	// A new selection listener is added each time the panel is built, so this method should be
	// called only once per view.
	selModel.addListSelectionListener(getListSelectionHandler());
	panel.add(new JScrollPane(keyList), BorderLayout.CENTER);
        return panel;
    } /* getKeyListPanel() */


    /**
     * Return the currently open keystore file.
     */
    public File getKeystoreFile() {
	return keystoreFile;
    }


    public DefaultListModel getListModel() {
	return listModel;
    }

    /**
     * Return the file extension associated with the keystore file.
     */
    protected abstract String getKSFileExt();


    /**
     * Returns the java keystore file filter description string.
     */
    protected abstract String getKSFilterDes();


    /**
     * Creates the list selection handler to handle the view of
     * the selected key entry detail.
     *
     * @return the list selection handler to view key entry detail.
     */
    protected abstract ListSelectionListener getListSelectionHandler();


    /**
     * Prompts the user for a filename then create the _new_
     * Keystore associated with this <code>KeystoreView</code>.
     * If the filename and associated Keystore exist, ask user
     * if it should be overwritten.  If the Keystore is successfully
     * created set keystoreFile to new keystore file.
     * @see <code>#getKeystoreFile()</code>
     * @see <code>#setKeystoreFile(File fileToSet)</code>
     */
    protected abstract void createKeystore();


    /**
     * Prompt the user for a filename to open the Keystore associated
     * with this <code>KeystoreView</code>.  Verify the file is a true
     * Keystore.  If so set keystoreFile to the opened file, which is
     * retrievable through <code>getKeyStoreFile()</code>.
     */
    protected void openKeystoreFile() {

	SmartFileChooser chooser = new SmartFileChooser(openDir);
	chooser.addExtFilter(KEYSTORE_FILE_EXT, KEYSTORE_FILTER_DESC);

	//title of the dialog box for opening a keystore file
	chooser.setDialogTitle(openFileTitle);
	//mnemonic for the approve button
	chooser.setApproveButtonMnemonic(ToolkitResources.
					 getString("OPEN_SHORTCUT").charAt(0));
	
	// keystoreFile changes only when the user approves and checkFile accepts the chosen file;
	// otherwise the previous file remains.
	if(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION &&
	   checkFile(chooser.getSelectedFile())) {

	    keystoreFile = chooser.getSelectedFile();
	    ui.setActionAfterOpen();
	}

    }


    /**
     * Check if the file is the desired keystore format.
     */
    protected abstract boolean checkFile(File keyFile);

    /**
     * Prompt the user to import a certificate file (*.cer), then call
     * abstract method addCertIntoKeystore to do the true add.
     */
    protected void importCertificate() {

	// Certificates are always browsed from the application database directory, not from openDir.
	SmartFileChooser chooser = new SmartFileChooser(ToolkitDirs.APPDB);
	//Title of a dialog box for importing a certificate into a keystore
	chooser.setDialogTitle(ToolkitResources.getString("SECTOOL.SELECT_CERT"));
	//the description of the certificate file filter
	chooser.addExtFilter(CERTIFICATE_FILE_EXT, ToolkitResources. 
	getString("CERTIFICATE_FILE_FILTER_DESC"));

	//Text for the import button on the certificate file selection dialog
	chooser.setApproveButtonText(ToolkitResources.getString("SECTOOL.IMPORT"));
	chooser.setApproveButtonMnemonic
	(ToolkitResources.getString("SECTOOL.IMPORT_SHORTCUT").charAt(0));
	
	if(chooser.showOpenDialog(ui) == JFileChooser.APPROVE_OPTION) {

	    File cerFile = chooser.getSelectedFile();
	    try {
		InputStream fis = new FileInputStream(cerFile);
		BufferedInputStream bis = new BufferedInputStream(fis);
		addCertIntoKeystore(bis);

		// Marked changed and the last list entry selected on the assumption that
		// addCertIntoKeystore appended the new entry at the end. An empty list gives index -1,
		// which clears the selection.
		ksFileChanged = true;
		keyList.setSelectedIndex(listModel.getSize()-1);
		// Closed only on the success path; if addCertIntoKeystore throws, the stream is not closed
		// and the error is only logged and printed as a warning.
		fis.close();
	    } catch(Exception e) {
		debug.exception(1, e);
		Debug.warning(e.toString());
	    }

	}
    } /* importCertificate() */


    /**
     * Add a certificate to a KeyStore
     */
    protected abstract void addCertIntoKeystore(BufferedInputStream bis);
	

    /**
     * Display an error message indicating the keystore file specified does
     * not contain a VALID keystore.
     */
    void invalidKSMessage(Exception e) {

	JOptionPane.showMessageDialog(ui,
				      ToolkitResources.
				      getString("INVALID_ME_KS_FORMAT"),
				      ToolkitResources.getString("ERROR"), 
				      JOptionPane.ERROR_MESSAGE); 
	debug.exception(1, e);
    }


    /**
     * Display an error message indicating a Keystore loading related exception.
     * @param e display the exception message.
     */
    void exceptionErrorMessage(Exception e) {
	JOptionPane.showMessageDialog(ui,
				      e.toString(),
				      ToolkitResources.getString("ERROR"),
				      JOptionPane.ERROR_MESSAGE);

	debug.exception(1, e);
    }



    
    /**
     * Save the current keystore.  If the keystore.
     * has not been set yet, ask for a valid filename. 
     * then save to that file.
     */
    protected abstract void saveKeystore();

    
    /**
     * Saves the keystore with a new name.  The user will be prompted with
     * <code>JFileChooser</code> to select or type in a filename.  If a
     * valid name is provided, the file name will be set and file will be
     * saved.
     * After successful save operation the private instance variable
     * <code>keystoreFile</code> is set to the newly saved file. 
     */
    protected void saveAsKeystore() {
	
        SmartFileChooser chooser = new SmartFileChooser(openDir);
	//title of a dialog box for saving a keystore file
	chooser.setDialogTitle(saveFileTitle);
	//mnemonic for the save button for saving a keystore file
	chooser.setApproveButtonMnemonic
	    (ToolkitResources.getString("SECTOOL.SAVE_SHORTCUT").charAt(0));

        if (chooser.showSaveDialog(ui)
            == JFileChooser.APPROVE_OPTION) {

            // Set before saving so that saveKeystore writes to the newly chosen file instead of
            // asking for a name again.
            keystoreFile = chooser.getSelectedFile();
            saveKeystore();
        }
    }
           

    /**
     * It displays a dialog box which asks the user to confirm to delete
     * the selected key and if answer is yes,  then calls 
     * <code>deleteKey()</code> to delete the specified key
     */
    protected void ConfirmAndDeleteKey() {
	try {
	    
	    int answer = 
		JOptionPane.showConfirmDialog(ui,
					      ToolkitResources.
					      getString("SECTOOL.CONFIRM_DELETE"),
                                              //confirm delete title
                                              ToolkitResources.getString
                                              ("SECTOOL.CONFIRM_DELETE_TITLE"),
                                              JOptionPane.YES_NO_OPTION);
                                  
		
	    if (answer == JOptionPane.YES_OPTION)
		deleteKey();

	} catch(HeadlessException e) {
	    debug.exception(1, e);
	    Debug.warning(e.toString());
	}
    }

   
    /**
     * Delete the selected key entry in the keystore.
     */
    protected abstract void deleteKey();

    
    public void setKeystoreFile(File fileToSet) {

	keystoreFile = fileToSet;
    }


    /**
     * Check if this keystore is an SE keystore.
     */
    public boolean isSEKeyStore() {
	// Subclasses backed by an SE keystore override this to return true.
	return false;
    }

    /**
     * The unchecked cast lets a checked Throwable be thrown without a throws clause; the declared
     * RuntimeException return type lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;	// rely on vacuous cast
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error that holds the original exception as
            // its cause.
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }
}
