/*
 * Shows a window for managing certificates in an ME keystore. The constructor builds two keystore
 * views and six actions from resource strings, then createUI attaches an inner listener to each
 * action and lays them out as menus, a toolbar and a split pane. Each listener hands its work to
 * meKeystoreView, and the delete and import listeners save the keystore at once. getSEKeystoreView
 * lazily opens a second keystore and asks the user to pick an alias from it.
 * setActionFromListListener switches the delete and enable actions on or off together.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.util.ActionImpl;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * As a Runnable, run only makes the frame visible.
 */
public class MECertToolbar extends SecurityUI implements Runnable {

    private JMenuBar menubar;
    private JToolBar toolbar;
    MEKeystoreView meKeystoreView;
    /**
     * Replaced by a freshly opened view in getSEKeystoreView whenever this field has been set to
     * null.
     */
    SEKeystoreView seKeystoreView;

    ActionImpl openAction;
    ActionImpl importCertAction;
    ActionImpl importSECertAction;
    ActionImpl deleteAction;
    ActionImpl exitAction;
    ActionImpl enableAction;

    public MECertToolbar() {

        menubar = new JMenuBar();
        toolbar = new JToolBar();
        meKeystoreView = new MEKeystoreView(this);
        seKeystoreView = new SEKeystoreView(this);

        // Each action takes a label, a mnemonic made from the first character of a shortcut
        // string, and a tooltip; an empty shortcut string would make charAt(0) throw.
        openAction = new ActionImpl(ToolkitResources.getString("MECERT.OPEN"),
                ToolkitResources.getString("OPEN_SHORTCUT").charAt(0),
                ToolkitResources.getString("MECERT.OPEN_TOOLTIP"));

        importCertAction = new ActionImpl(ToolkitResources.getString("MECERT.IMPORT_CERT") + "...",
                ToolkitResources.getString("MECERT.IMPORT_CERT_SHORTCUT").charAt(0),
                ToolkitResources.getString("MECERT.IMPORT_CERT_TOOLTIP"));

        importSECertAction = new ActionImpl(ToolkitResources.getString("MECERT.IMPORT_SE_CERT"),
                ToolkitResources.getString("MECERT.IMPORT_SE_CERT_SHORTCUT").charAt(0),
                ToolkitResources.getString("MECERT.IMPORT_SE_CERT_TOOLTIP"));

        deleteAction = new ActionImpl(ToolkitResources.getString("MECERT.DELETE"),
                ToolkitResources.getString("MECERT.DELETE_SHORTCUT").charAt(0),
                ToolkitResources.getString("MECERT.DELETE_TOOLTIP"));

        exitAction = new ActionImpl(ToolkitResources.getString("EXIT"),
                ToolkitResources.getString("EXIT_SHORTCUT").charAt(0),
                ToolkitResources.getString("EXIT_TOOLTIP"));

        enableAction = new ActionImpl(ToolkitResources.getString("MECERT.ENABLE_CERT"),
                ToolkitResources.getString("MECERT.ENABLE_CERT_SHORTCUT").charAt(0),
                ToolkitResources.getString("MECERT.ENABLE_CERT_TOOLTIP"));

        // setTitle needs meKeystoreView to exist, and createUI needs every action to exist, so
        // both must run after the fields above are set.
        setTitle();
        createUI();
    }

    /**
     * Returns true when the view's keystore is unchanged, or when the user picks exit-without-save
     * or save-and-exit; the latter saves first.
     */
    private boolean checkBeforeExit(KeystoreView kv) {
        if (!kv.ksFileChanged) {
            return true;
        } else {
            Object ob[] = {ToolkitResources.getString("SECTOOL.EXIT_WITHOUT_SAVE"), ToolkitResources.getString("SECTOOL.SAVE_AND_EXIT"), ToolkitResources.getString("CANCEL")};
            SmartInputDialog spd = new SmartInputDialog(this,
                    ToolkitResources.getString("SECTOOL.TITLE"),
                    ToolkitResources.format("SECTOOL.FILE_NOT_SAVED_MESSAGE", kv.keystoreFile), ob);
            spd.pack();
            WindowUtils.center(spd, this);
            spd.setVisible(true);

            // The dialog result is matched against the option labels, so any value other than the
            // first two, including Cancel, gives false.
            if (spd.getInputValue().equals(ob[0])) {
                return true;
            } else if (spd.getInputValue().equals(ob[1])) {
                kv.saveKeystore();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The title is the base title alone, or with the file name added, for example "Title
     * [store.ks]".
     */
    public void setTitle() {
        String title = ToolkitResources.getString("MECERT.TITLE");
        if (meKeystoreView.getKeystoreFile() != null) {
            this.setTitle(title + " [" + meKeystoreView.getKeystoreFile().getName() + "]");
        } else {
            this.setTitle(title);
        }
    }

    class OpenAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            meKeystoreView.openKeystoreFile();
            setTitle();
        }
    }
    class DeleteAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Saving straight after the delete writes the change to the file without a separate
            // save step.
            meKeystoreView.ConfirmAndDeleteKey();
            meKeystoreView.saveKeystore();
        }
    }

    class ExitAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    class ImportCertAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            meKeystoreView.importCertificate();
            meKeystoreView.saveKeystore();
        }
    }

    class ImportSECertAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Clearing the cached SE view makes getSEKeystoreView open the SE keystore again and
            // ask for a new selection on this import.
            seKeystoreView = null;
            meKeystoreView.importCertFromSeKeystore();
            meKeystoreView.saveKeystore();
        }
    }

    class EnableAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            meKeystoreView.toggleCertState();
        }
    }

    public static void main(String args[]) {
        try {
            MECertToolbar mect = new MECertToolbar();
            mect.setVisible(true);
        } catch (Exception e) {
            // A failure while building the window is logged, and the window is not shown.
            debug.exception(1, e);
            debug.warning(e.toString());
        }
    }

    protected void createUI() {
        openAction.addActionListener(new OpenAction());
        deleteAction.addActionListener(new DeleteAction());
        // Delete and enable start disabled until setActionFromListListener enables them.
        deleteAction.setEnabled(false);
        importCertAction.addActionListener(new ImportCertAction());
        importSECertAction.addActionListener(new ImportSECertAction());
        exitAction.addActionListener(new ExitAction());
        enableAction.addActionListener(new EnableAction());
        enableAction.setEnabled(false);

        JMenu fileMenu = new JMenu(ToolkitResources.getString("FILE"));
        fileMenu.setMnemonic(ToolkitResources.getString("FILE_SHORTCUT").charAt(0));

        fileMenu.add(openAction);
        fileMenu.addSeparator();
        fileMenu.add(exitAction);
        menubar.add(fileMenu);

        JMenu actionMenu = new JMenu(ToolkitResources.getString("SECTOOL.ACTION"));
        actionMenu.setMnemonic(ToolkitResources.getString("SECTOOL.ACTION_SHORTCUT").charAt(0));
        // The SE import appears only in the menu, while the enable action appears only on the
        // toolbar.
        actionMenu.add(importSECertAction);
        actionMenu.add(importCertAction);
        actionMenu.addSeparator();
        actionMenu.add(deleteAction);
        menubar.add(actionMenu);
        this.setJMenuBar(menubar);

        toolbar.add(openAction);
        toolbar.addSeparator();
        toolbar.add(importCertAction);
        toolbar.addSeparator();
        toolbar.add(enableAction);
        this.getContentPane().add(toolbar, BorderLayout.NORTH);

        // The key list sits on the left and its details on the right, with the divider 250 pixels
        // into a 600 by 400 window.
        JSplitPane mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, meKeystoreView.getKeyListPanel(), meKeystoreView.getKeyDetailPanel());
        mainPane.setDividerLocation(250);
        mainPane.setContinuousLayout(true);
        this.getContentPane().add(mainPane);
        this.setSize(600, 400);

        // The superclass step runs last, after the menu bar and content pane are filled.
        super.createUI();
    }

    protected String getIconName() {
        return "ManageCertificatesIcon.png";
    }

    /**
     * Returns the cached view if there is one. Otherwise it opens the keystore, returns null when
     * no keystore was loaded, and returns null when the user cancels the alias dialog. When the
     * keystore has no entries, it shows a notice and still returns the new view.
     */
    protected SEKeystoreView getSEKeystoreView() {
        if (seKeystoreView == null) {
            seKeystoreView = new SEKeystoreView(this);
            seKeystoreView.removeMouseListener();
            seKeystoreView.openKeystoreFile();
            if (seKeystoreView.getKeyStore() != null) {
                if (seKeystoreView.getListModel().isEmpty()) {
                    JOptionPane.showMessageDialog(this,
                            ToolkitResources.getString("MECERT.NO_CERT"),
                            ToolkitResources.getString("MECERT.MESSAGE"),
                            JOptionPane.INFORMATION_MESSAGE);
                    // Redraws the ME key list after the notice dialog closes.
                    meKeystoreView.getKeyList().updateUI();
                } else {
                    JSplitPane mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, seKeystoreView.getKeyListPanel(), seKeystoreView.getKeyDetailPanel());
                    // Selecting the first alias in advance means that pressing OK always comes
                    // with a selection.
                    seKeystoreView.getKeyList().setSelectedIndex(0);
                    int b = JOptionPane.showConfirmDialog(this,
                            mainPane,
                            ToolkitResources.getString("MECERT.SELECT_ALIAS"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE);
                    if (b != JOptionPane.OK_OPTION) {
                        // Dropping the view on cancel makes this call return null, and the next
                        // call opens the keystore again.
                        seKeystoreView = null;
                    }
                }
            } else {
                return null;
            }
        }
        return seKeystoreView;
    }

    public void setActionAfterOpen() {
    }

    public void run() {
        setVisible(true);
    }

    /**
     * An argument of true disables both delete and enable, and false enables both.
     */
    void setActionFromListListener(boolean b) {
        if (b) {
            deleteAction.setEnabled(false);
            enableAction.setEnabled(false);
        } else {
            deleteAction.setEnabled(true);
            enableAction.setEnabled(true);
        }

    }
    /**
     * The class object is resolved by name once and used only to create the debug logger in the
     * static block below.
     */
    static Class cachedClass;
    private static Debug debug;

    static {
        Class cls;
        if (cachedClass == null) {
            cls = classForName("com.sun.kvem.security.MECertToolbar");
            cachedClass = cls;
        } else {
            cls = cachedClass;
        }
        debug = Debug.create(cls);
    }

    static Class classForName(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException x) {
            // A missing class is rethrown as an Error that keeps the original exception as its
            // cause, so the static initializer needs no checked-exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }
}
