/*
 * A Swing window for managing two keystore views, one under an SE tab and one under an ME tab,
 * through a single menu bar and toolbar. The field currentKS holds the view for the selected tab;
 * TabChangeListener switches it, and most action listeners delegate to it. Action enablement
 * changes in three places: setActionAfterOpen, setActionFromListListener and the tab listener.
 * Closing the window or choosing Exit runs checkBeforeExit on the SE view and then the ME view,
 * and the frame is disposed only if both allow it.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.util.ActionImpl;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SecurityToolbar extends SecurityUI implements Runnable {
    private static Debug debug =
        Debug.create(SecurityToolbar.class);

    private JMenuBar menubar = new JMenuBar();
    private JToolBar toolbar = new JToolBar();

    /**
     * Field initializers run in textual order after the superclass constructor, so both views
     * receive this frame before the action fields below are assigned.
     */
    SEKeystoreView seKeystoreView = new SEKeystoreView(this);
    MEKeystoreView meKeystoreView = new MEKeystoreView(this);

    /**
     * Starts on the SE view to match tab 0, which JTabbedPane selects when the first tab is added;
     * the tab listener is registered later, so it does not set this initially.
     */
    KeystoreView currentKS = seKeystoreView;

    private JTabbedPane tabbedPane =
	new JTabbedPane(JTabbedPane.TOP);

    /**
     * Each label, mnemonic and tooltip comes from resources; the shortcut strings must be
     * non-empty because charAt(0) is taken from each.
     */
    ActionImpl newAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.NEW"),
	ToolkitResources.getString("SECTOOL.NEW_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.NEW_TOOLTIP"));

    ActionImpl openAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.OPEN"),
	ToolkitResources.getString("SECTOOL.OPEN_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.OPEN_TOOLTIP"));

    ActionImpl saveAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.SAVE"),
	ToolkitResources.getString("SECTOOL.SAVE_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.SAVE_TOOLTIP"));

    ActionImpl saveAsAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.SAVE_AS"),
	ToolkitResources.getString("SECTOOL.SAVE_AS_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.SAVE_AS_TOOLTIP"));

    ActionImpl importCertAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.IMPORT_CERT"),
	ToolkitResources.getString("SECTOOL.IMPORT_CERT_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.IMPORT_CERT_TOOLTIP"));

    ActionImpl exportCertAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.EXPORT_CERT"),
	ToolkitResources.getString("SECTOOL.EXPORT_CERT_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.EXPORT_CERT_TOOLTIP"));

    ActionImpl signJarAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.SIGN_JAR"),
	ToolkitResources.getString("SECTOOL.SIGN_JAR_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.SIGN_JAR_TOOLTIP"));

    ActionImpl deleteAction = new ActionImpl(
	ToolkitResources.getString("SECTOOL.DELETE"),
	ToolkitResources.getString("SECTOOL.DELETE_SHORTCUT").charAt(0),
	ToolkitResources.getString("SECTOOL.DELETE_TOOLTIP"));

   ActionImpl exitAction = new ActionImpl(
	ToolkitResources.getString("EXIT"),
	ToolkitResources.getString("EXIT_SHORTCUT").charAt(0),
	ToolkitResources.getString("EXIT_TOOLTIP"));

    /**
     * These indexes match the order in which createUI adds the two tabs.
     */
    private static final int SE_TAB_FOCUSED = 0;
    private static final int ME_TAB_FOCUSED = 1;

     public SecurityToolbar(){
	super();
	// Override the default close operation. When the window is closed,
	// first check if there is any unsaved changes in either SE or ME 
	// keystores then dispose of the window.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Used together with DO_NOTHING_ON_CLOSE so the frame closes only when dispose is called
        // below.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
		// The && short-circuits, so if the user cancels for the SE keystore, the ME keystore is
		// not checked. For example, SE changed and "save and exit" chosen, with ME unchanged: the
		// SE store is saved, both calls return true, and the frame is disposed.
		if (checkBeforeExit(seKeystoreView)
		    && checkBeforeExit(meKeystoreView)) {
		    dispose();
		}
	    }
	});
	setTitle();
	createUI();
    }

    // Show the unsaved changes dialog if needed.
    // Returns true if the application should exit.
    private boolean checkBeforeExit(KeystoreView ksView){
	boolean shouldExit = false;
	// An unchanged keystore returns true without showing the dialog.
	if(ksView.ksFileChanged) {
	    Object[] options = 
		{ToolkitResources.getString("SECTOOL.EXIT_WITHOUT_SAVE"),
		 ToolkitResources.getString("SECTOOL.SAVE_AND_EXIT"),
		 ToolkitResources.getString("SECTOOL.CANCEL")};
	    SmartInputDialog promptSaveDialog =
		new SmartInputDialog(this, 
				     ToolkitResources.getString("SECTOOL.TITLE"),
				     ToolkitResources.format("SECTOOL.FILE_NOT_SAVED_MESSAGE", 
							     ksView.keystoreFile),
				     options);
	    promptSaveDialog.pack();
	    WindowUtils.center(promptSaveDialog, this);
	    // The dialog performs modal operation here and will not
	    // return unless one of the option buttons are pressed.
	    promptSaveDialog.setVisible(true);
	    // The choice is matched by string equality against the option labels, so any value other
	    // than the first two labels counts as cancel.
	    if(promptSaveDialog.getInputValue().equals(options[0])) {
		// Exit application without saving. 
		// Do nothing.
		shouldExit = true;
	    } else if(promptSaveDialog.getInputValue().equals(options[1])) {
		// Save keystore then exit application.
		ksView.saveKeystore();
		shouldExit = true;
	    } else { // Cancel
		// Do not exit the program.
	    }
	} else {
	    // File not changed. Exit application.
	    shouldExit = true;
	}
	return shouldExit;
    }

    /**
     * Main entry point for this program.
     */
    public static void main (String args[]) {

        // Construction and display run on the calling thread; any exception is logged and warned
        // about rather than propagated.
        try {
            SecurityToolbar toolbar = new SecurityToolbar();
	    toolbar.setVisible(true);
        } catch (Exception e) {
            debug.exception(1, e);
            Debug.warning(e.toString());
        }
    }

    /**
     * Create the user interface.
     */
    protected void createUI () {

        // Replaces SecurityUI.createUI, which centers the frame and sets its icon. Everything
        // except new, open and exit starts disabled until a keystore is opened or its key list
        // changes.
        newAction.addActionListener(new NewAction());
	openAction.addActionListener(new OpenAction());
	saveAction.addActionListener(new SaveAction());
	saveAction.setEnabled(false);
	saveAsAction.addActionListener(new SaveAsAction());
	saveAsAction.setEnabled(false);
	deleteAction.addActionListener(new DeleteAction());
	deleteAction.setEnabled(false);
	importCertAction.addActionListener(new ImportCertAction());
	importCertAction.setEnabled(false);
        // Listeners are added to the same ActionImpl instances that go into both the menu and the
        // toolbar, so one setEnabled call covers every place an action appears.
        exportCertAction.addActionListener(new exportCertAction());
	signJarAction.addActionListener(new signJarAction());
	exportCertAction.setEnabled(false);
	signJarAction.setEnabled(false);
	exitAction.addActionListener(new ExitAction());
	    
	JMenu menuFile = new JMenu(ToolkitResources.getString("FILE"));
	menuFile.setMnemonic(
	    ToolkitResources.getString("FILE_SHORTCUT").charAt(0));
	menuFile.add(newAction);
	menuFile.add(openAction);
	menuFile.add(saveAction);
	menuFile.add(saveAsAction);
	menuFile.addSeparator();
	menuFile.add(exitAction);
	menubar.add(menuFile);

        JMenu menuAction =
	    new JMenu(ToolkitResources.getString("SECTOOL.ACTION"));
        menuAction.setMnemonic(
	    ToolkitResources.getString("SECTOOL.ACTION_SHORTCUT").charAt(0));
        menuAction.add(exportCertAction);
        menuAction.add(importCertAction);
        menuAction.addSeparator();
        menuAction.add(deleteAction);
        menubar.add(menuAction);

	setJMenuBar(menubar);

	// The toolbar offers sign-jar and save, while export, import and delete appear only in the
	// Action menu.
	toolbar.add(newAction);
	toolbar.add(openAction);
        toolbar.add(signJarAction);
        toolbar.add(saveAction);
	toolbar.addSeparator();
	getContentPane().add(toolbar, BorderLayout.NORTH);
	
        // Each tab is a split pane with the view's key list on the left and its detail panel on
        // the right.
        JSplitPane splitPaneSE = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					seKeystoreView.getKeyListPanel(),
					seKeystoreView.getKeyDetailPanel());
        JSplitPane splitPaneME = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					meKeystoreView.getKeyListPanel(),
					meKeystoreView.getKeyDetailPanel());

	// Initial divider positions in pixels: 250 for ME, 70 for SE.
	splitPaneME.setDividerLocation(250);
	splitPaneSE.setDividerLocation(70);

	// Redraw view if slider is moved.
	splitPaneSE.setContinuousLayout(true);
	splitPaneME.setContinuousLayout(true);

	tabbedPane.addTab(
	    ToolkitResources.getString("SECTOOL.J2SE_TAB"),
	    splitPaneSE);
	tabbedPane.addTab(
	    ToolkitResources.getString("SECTOOL.J2ME_TAB"),
	    splitPaneME);
	tabbedPane.setMnemonicAt(0,
	    ToolkitResources.getString("SECTOOL.J2SE_TAB_SHORTCUT").charAt(0));
	tabbedPane.setMnemonicAt(1,
	    ToolkitResources.getString("SECTOOL.J2ME_TAB_SHORTCUT").charAt(0));
	// Registered after both tabs are added, so adding them does not run the listener.
	tabbedPane.addChangeListener(new TabChangeListener());
	getContentPane().add(tabbedPane);
        // The size is set before centering, so the centering uses the 600x400 frame.
        setSize(600, 400);
	WindowUtils.center(this, null);
    }

    protected String getIconName() {
        return ("sign-win.gif");
    }

    protected MEKeystoreView getMEKeystoreView() {
        return meKeystoreView;
    }

    protected SEKeystoreView getSEKeystoreView() {
        return seKeystoreView;
    }

    /**
     * Running this Runnable only makes the frame visible.
     */
    public void run() {
        setVisible(true);
    }

    /**
     * Enables only save, save-as and import, and only when the current view has a file; it never
     * disables anything.
     */
    public void setActionAfterOpen(){
	// Open existing keystore file, 
	// enable save, save as and import cert commands.
	if(currentKS.getKeystoreFile() != null) {	    
	    saveAction.setEnabled(true);
	    saveAsAction.setEnabled(true);
	    importCertAction.setEnabled(true);
	}
    }

    /**
     * Delete follows whether the list is empty. Export and sign-jar are enabled only when the
     * current view is the SE one; on the ME view a non-empty list leaves them unchanged.
     */
    void setActionFromListListener(boolean listIsEmpty) {
	if(listIsEmpty) { // When the list becomes empty.
	    deleteAction.setEnabled(false);
	    exportCertAction.setEnabled(false);
	    signJarAction.setEnabled(false);
	} else { // When something is added to keystore.
	    deleteAction.setEnabled(true);
	    if(currentKS.isSEKeyStore()){
		exportCertAction.setEnabled(true);
		signJarAction.setEnabled(true);
	    }
	}
    }

    /**
     * @param tab 0: select J2SE tab
     *            1:   "   J2ME tab
     */
    public void setSelectedTab(int tab) {
	// Index 0 is the SE tab and 1 is the ME tab; changing the selection fires TabChangeListener,
	// which updates currentKS.
	tabbedPane.setSelectedIndex(tab);
    }

    public void setTitle(){
	final String titleMessage = ToolkitResources.
	    getString("SECTOOL.TITLE");
	// Uses the view of the current tab, so the title changes with the tab. For example, a file
	// named keys.ks gives the title followed by " [keys.ks]".
	if(currentKS.getKeystoreFile() != null) {
	    setTitle(titleMessage+" ["+
		     currentKS.getKeystoreFile().getName()+"]");
	} else {
	    setTitle(titleMessage);
	}
    }

    /**
     * Applies the same two-step unsaved-changes check as closing the window.
     */
    class ExitAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    if(checkBeforeExit(seKeystoreView)
	       && checkBeforeExit(meKeystoreView)) {
		dispose();
	    }
	}
    }

    class signJarAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {	    
            // Each click creates a new JarSigner bound to this frame.
            new JarSigner(SecurityToolbar.this).signJarAction();
        }
    }

    class exportCertAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {	    
            // Calls the ME view whatever the current tab is; enablement only turns this on while
            // the SE view is current and has entries or a selection.
            meKeystoreView.importCertFromSeKeystore();
        }
    }

    class ImportCertAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {	    
            // Acts on the view of the current tab, as do save, save-as, open and delete below.
            currentKS.importCertificate();
        }
    }

    class SaveAsAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            currentKS.saveAsKeystore();
        }
    }

    class SaveAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            currentKS.saveKeystore();
        }
    }

    class OpenAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {	    
	    // The title is refreshed here because the current view's file may have changed.
	    currentKS.openKeystoreFile();
	    setTitle();
        }
    }

    // Creates the keystore on a separate thread.
    class NewAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
	    // Creating the keystore runs on a new thread, so the event thread stays free while it
	    // works; the title is not refreshed here.
	    new Thread(new Runnable() {
		    public void run() {
			currentKS.createKeystore();
		    }
		}).start();
        }
    }

    class DeleteAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            // The method name is used exactly as the view declares it.
            currentKS.ConfirmAndDeleteKey();
        }
    }

    /**
     * Listen to the event of moving between tabs.
     */
    class TabChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // A selected index other than 0 or 1, such as -1 with no tab selected, leaves
            // currentKS unchanged.
            if(tabbedPane.getSelectedIndex() == SE_TAB_FOCUSED) {
                //  Currently J2SE tab is focused.
                currentKS = seKeystoreView;
            } else if(tabbedPane.getSelectedIndex() == ME_TAB_FOCUSED) {
                //  Currently J2ME/MIDP tab is focused.
                currentKS = meKeystoreView;
            }
	    
	    setTitle();

	    // Set menu according to the content of keyList.
	    if(currentKS.getKeystoreFile() != null) {
		// A view with a file gets save, save-as and import; without a file, all six file and key
		// actions are disabled.
		importCertAction.setEnabled(true);
		saveAction.setEnabled(true);
		saveAsAction.setEnabled(true);
		// With no key selected (-1), the key actions are off. An ME selection enables delete only,
		// and an SE selection enables delete, export and sign-jar.
		if(currentKS.keyList.getSelectedIndex() == -1) {
		    deleteAction.setEnabled(false);
		    exportCertAction.setEnabled(false);
		    signJarAction.setEnabled(false);
		} else if (!currentKS.isSEKeyStore()) {
		    // Selecting a key entry in MEKeystoreView.
		    deleteAction.setEnabled(true);
		    exportCertAction.setEnabled(false);
		    signJarAction.setEnabled(false);
		} else {
		    // Selecting a key entry in SEKeystoreView.
		    deleteAction.setEnabled(true);
		    exportCertAction.setEnabled(true);
		    signJarAction.setEnabled(true);
		}
	    } else {
		importCertAction.setEnabled(false);
		saveAction.setEnabled(false);
		saveAsAction.setEnabled(false);
		exportCertAction.setEnabled(false);
		signJarAction.setEnabled(false);
		deleteAction.setEnabled(false);
	    }
	}
    }
}
