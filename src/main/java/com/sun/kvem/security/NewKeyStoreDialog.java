/*
 * Runs a modal dialog that collects an alias, two distinguished-name parts, a keystore file path
 * and a store password. creatUI builds the form with default values and routes the Browse, Create
 * and Cancel buttons to actionPerformed. That method either fills the path from a file chooser,
 * validates through createKeystore, or hides the dialog. createKeystore checks the inputs and
 * probes that the path is writable by creating and deleting the file. On success it sets
 * doCreation and disposes, after which callers read the outcome and the trimmed values through the
 * getters.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.util.SmartFileChooser;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class NewKeyStoreDialog extends JDialog implements ActionListener {

    /**
     * Only used for the chooser's filter; the default file name in creatUI has its own literal
     * extension.
     */
    private static final String KEYSTORE_FILE_EXT = "ks";

    private static final Debug debug = Debug.create(NewKeyStoreDialog.class);

    JButton browse;
    /**
     * The button labels double as action commands, and actionPerformed dispatches by comparing
     * strings, so these three values must stay distinct.
     */
    public static final String browseCommand = ToolkitResources.getString("BROWSE");
    public static final String createCommand = ToolkitResources.getString("SECTOOL.CREATE_BUTTON");
    public static final String cancelCommand = ToolkitResources.getString("CANCEL");

    JButton createButton;
    JButton cancelButton;
    private JTextField aliasTextField = null;
    private JTextField dnameTextField = null;
    private JTextField dnameText2Field = null;
    private JTextField fileTextField = null;
    private JTextField storepassTextField = null;
    /**
     * Becomes true only after validation and the write probe both pass; cancelling or closing the
     * window leaves it false.
     */
    private boolean doCreation = false;
    /**
     * Used as the chooser's start directory and also prepended directly to the default file name,
     * so without a trailing separator "/home/u" yields "/home/umykeystore.ks".
     */
    private final String defaultOpenDir;

    public NewKeyStoreDialog(JFrame owner, String homeDir) {
        // Modal, so a setVisible(true) call blocks until the dialog is hidden or disposed, and
        // getDoCreation then reports the outcome.
        super(owner, true);

        setTitle(ToolkitResources.getString("SECTOOL.NEW_KS_TITLE"));
        defaultOpenDir = homeDir;
        creatUI();
        WindowUtils.center(this, owner);
        // Closing the window only hides it, leaving doCreation false just like Cancel.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    /**
     * Checks run in order: all required fields are non-blank (at least one of the two name parts
     * suffices), then the trimmed password has at least 6 characters, then the file must not exist
     * yet. For example "abc12" passes the first check but fails the second.
     */
    private  void createKeystore() {
        File keystore = new File(getFileValue());
        try {
            if (aliasTextField.getText().trim().equals("")
                    || (dnameTextField.getText().trim().equals("")
                    && dnameText2Field.getText().trim().equals(""))
                    || fileTextField.getText().trim().equals("")
                    || storepassTextField.getText().trim().equals("")) {
                warningMassage(ToolkitResources.getString("SECTOOL.CHECK_DETAILS"));
            } else if (storepassTextField.getText().trim().length() < 6) {
                warningMassage(ToolkitResources.getString("SECTOOL.CHECK_PASSWORD"));
            } else {
                if (keystore.exists()) {
                    warningMassage(ToolkitResources.getString("SECTOOL.FILE_EXISTS_MSG"));
                } else {
                    // Probe that the file can be written, then remove it again
                    if (keystore.createNewFile()) {
                        // The probe file is removed again so that the path is free for the caller
                        // to create the keystore, and so that the existence check does not reject
                        // a retry.
                        keystore.delete();
                        doCreation = true;
                        // Disposing ends the modal wait; the text fields stay readable through the
                        // getters.
                        dispose();
                    } else {
                        warningMassage(ToolkitResources.getString("SECTOOL.MISSING_PERMISSION"));
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from createNewFile is shown together with its text and logged at
            // level 1; doCreation stays false, so the user can correct the path and try again.
            warningMassage(ToolkitResources.getString("SECTOOL.MISSING_PERMISSION")+ "\n" + e.toString());
            debug.exception(1, e);
        }
    }

    private void warningMassage(String msg) {
        JOptionPane.showMessageDialog(this, msg, ToolkitResources.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        // These are independent ifs rather than else-ifs, which works because a command string
        // matches at most one of the three distinct values.
        if (cmd.equals(browseCommand)) {
            SmartFileChooser jfc = new SmartFileChooser(defaultOpenDir);
            jfc.setDialogTitle(ToolkitResources.getString("SECTOOL.CHOOSE_KS_FILE"));
            jfc.addExtFilter(KEYSTORE_FILE_EXT, ToolkitResources.getString("CERTIFICATE_FILE_FILTER_DESC"));
            // Lets the user type a file name that does not exist yet, since the keystore is meant
            // to be created there.
            jfc.allowOpenNonExistFiles(true);
            // Takes the first character of the resource string, so an empty resource would throw
            // StringIndexOutOfBoundsException.
            jfc.setApproveButtonMnemonic(ToolkitResources.getString("OPEN_SHORTCUT").charAt(0));

            // Show the FileChooser
            int choice = jfc.showOpenDialog(null);
            if (choice == JFileChooser.APPROVE_OPTION) {
                // Only an approved choice replaces the path; cancelling the chooser keeps the
                // previous text.
                fileTextField.setText(jfc.getSelectedFile().toString());
            }
        }
        if (cmd.equals(createCommand)) {
            createKeystore();
        }
        if (cmd.equals(cancelCommand)) {
            // Hides rather than disposes, and doCreation stays false.
            setVisible(false);
        }
    }

    public void creatUI() {
        final String note = ToolkitResources.getString("SECTOOL.NEW_KS_MESSAGE");
        JLabel al = new JLabel("Alias:");
        // The "C=" prefix lives only in the label text; the field holds the bare value and
        // getDnameValue adds the prefix itself.
        JLabel dnl = new JLabel("Dname:" + "C=");
        JLabel dnl2 = new JLabel("O=");
        JLabel fl = new JLabel("File:");
        JLabel sl = new JLabel("storepass:");

        // Create text field's content
        aliasTextField = new JTextField("mykey", 20);
        dnameTextField = new JTextField("myserver", 20);
        dnameText2Field = new JTextField("Example Corp", 20);
        fileTextField = new JTextField(defaultOpenDir + "mykeystore.ks", 20);
        storepassTextField = new JTextField("password", 20);

        // Create the browse button and add its listener
        browse = new JButton(browseCommand);
        browse.setToolTipText(ToolkitResources.getString("BROWSE"));
        browse.setActionCommand(browseCommand);
        browse.addActionListener(this);

        // Lay out labels and fields in a grid
        JPanel labels = new JPanel();
        labels.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));

        GridBagLayout labelGb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        labels.setLayout(labelGb);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.gridx = 0;
        labelGb.setConstraints(al, c);
        labels.add(al);
        c.gridx = 1;
        labelGb.setConstraints(aliasTextField, c);
        labels.add(aliasTextField);

        c.gridy = 1;
        c.gridx = 0;
        labelGb.setConstraints(dnl, c);
        labels.add(dnl);
        c.gridx = 1;
        labelGb.setConstraints(dnameTextField, c);
        labels.add(dnameTextField);

        c.gridy = 2;
        c.gridx = 0;
        // Indents the "O=" label by the pixel width of "Dname:" so that it lines up under the "C="
        // part of the label above.
        FontMetrics metrics = dnl.getFontMetrics(dnl.getFont());
        int width = metrics.stringWidth("Dname:");
        Insets in = new Insets(0, width, 0, 0);
        c.insets = in;
        labelGb.setConstraints(dnl2, c);
        labels.add(dnl2);
        in = new Insets(0, 0, 0, 0);
        c.insets = in;
        c.gridx = 1;
        labelGb.setConstraints(dnameText2Field, c);
        labels.add(dnameText2Field);

        c.gridy = 3;
        c.gridx = 0;
        labelGb.setConstraints(fl, c);
        labels.add(fl);
        c.gridx = 1;
        labelGb.setConstraints(fileTextField, c);
        labels.add(fileTextField);
        // A blank label in column 2 puts a gap between the file field and the Browse button in
        // column 3.
        c.gridx = 2;
        JLabel space = new JLabel(" ");
        labelGb.setConstraints(space, c);
        labels.add(space);
        c.gridx = 3;
        labelGb.setConstraints(browse, c);
        labels.add(browse);

        c.gridy = 4;
        c.gridx = 0;
        labelGb.setConstraints(sl, c);
        labels.add(sl);
        c.gridx = 1;
        labelGb.setConstraints(storepassTextField, c);
        labels.add(storepassTextField);

        // Layout buttons in their own panel
        createButton = new JButton(createCommand);
        createButton.setMnemonic(ToolkitResources.getString("SECTOOL.CREATE_SHORTCUT").charAt(0));
        createButton.setToolTipText(ToolkitResources.getString("SECTOOL.CREATE_TOOLTIP"));
        createButton.setActionCommand(createCommand);
        createButton.addActionListener(this);
        cancelButton = new JButton(cancelCommand);
        cancelButton.setMnemonic(ToolkitResources.getString("SECTOOL.CANCEL_CREATION_SHORTCUT").charAt(0));
        cancelButton.setToolTipText(cancelCommand);
        cancelButton.setActionCommand(cancelCommand);
        cancelButton.addActionListener(this);

        JPanel buttons = new JPanel();
        buttons.add(createButton);
        buttons.add(cancelButton);

        // Assemble the components
        Container panel = getContentPane();
        JTextArea nc = new JTextArea(note, 4, 30);
        nc.setEditable(false);
        nc.setLineWrap(true);
        nc.setWrapStyleWord(true);
        // Styles the read-only text area like a label, so the wrapped note reads as static text.
        nc.setBackground((Color) UIManager.get("Label.background"));
        nc.setForeground((Color) UIManager.get("Label.foreground"));
        nc.setFont((Font) UIManager.get("Label.font"));

        panel.add(nc, BorderLayout.NORTH);
        panel.add(labels, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        panel.setSize(800, 800);
    }

    public String getAliasValue() {
        // Only this getter guards against null; the others assume creatUI has run, which the
        // constructor always ensures.
        return aliasTextField == null ? null : aliasTextField.getText().trim();
    }

    /**
     * Builds the name from the non-blank parts. "myserver" and "Example Corp" give "C=myserver,
     * O=Example Corp"; only "Example Corp" gives ", O=Example Corp", which is trimmed to
     * "O=Example Corp"; two blank parts give "".
     */
    public String getDnameValue() {
        String dnameString = "";
        if (!dnameTextField.getText().trim().equals("")) {
            dnameString = dnameString.concat("C=" + dnameTextField.getText().trim());
        }
        if (!dnameText2Field.getText().trim().equals("")) {
            dnameString = dnameString.concat(", O=" + dnameText2Field.getText().trim());
            // This prefix can only appear when the C part was blank, so dropping two characters
            // removes the leading ", ".
            if (dnameString.startsWith(", O=")) {
                dnameString = dnameString.substring(2);
            }
        }
        return dnameString;
    }

    public boolean getDoCreation() {
        return doCreation;
    }

    public String getFileValue() {
        return fileTextField.getText().trim();
    }

    public String getStorepassValue() {
        // Trimmed like the length check in createKeystore, so leading and trailing spaces never
        // count toward the 6-character minimum.
        return storepassTextField.getText().trim();
    }
}
