/*
 * Modal dialog that asks where a certificate signing request for the given alias should be
 * written; it only chooses and prepares the path and does not write the request. The text field
 * starts as openDir/alias.csr. Browse opens a file chooser, and the chosen path replaces the field
 * text and becomes the next starting directory. Create adds the .csr extension when it is missing,
 * makes any missing parent directories, sets the creation flag and disposes the dialog. After the
 * modal show returns, the caller reads getCsrFile and getDoCreation; Cancel or a failed mkdirs
 * leaves the flag false.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.SmartFileChooser;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/** 
 * Dialog which lets the user choose the file a certificate signing request
 * is written to. The file name defaults to the alias with a .csr extension.
 */
public class CSRDialog extends JDialog implements ActionListener {

    /**
     * Caches the class that loadClass returns; the Debug channel below is keyed on the
     * KeyPairDialog class, not on this one.
     */
    static Class keyPairDialogClass;

    private static final Debug debug = Debug.create(keyPairDialogClass == null ? (keyPairDialogClass = loadClass("com.sun.kvem.security.KeyPairDialog")) : keyPairDialogClass);

    /**
     * These localized strings serve as both button labels and action commands, so actionPerformed
     * tells the buttons apart by comparing against them.
     */
    public static final String createCommand = ToolkitResources.getString("CSR_DLG.CREATE");

    public static final String cancelCommand = ToolkitResources.getString("CSR_DLG.CANCEL");

    public static final String browseCommand = ToolkitResources.getString("CSR_DLG.BROWSE");

    public static final String badPathNameWarning = ToolkitResources.getString("CSR_DLG.BAD_PATH_NAME");

    public static final String enterFileName = ToolkitResources.getString("CSR_DLG.FILE_NAME"); 
    
    JButton browseButton;

    JButton cancelButton;

    JButton createButton;

	/**
	 * Holds the default path built in creatUI until Create replaces it with the path typed or
	 * chosen by the user.
	 */
	private File csrFile;

	private JOptionPane optionPane;

    private String input = null;

	private JTextField fileTextField = null;

	/**
	 * Becomes true only when Create finds an existing parent directory or creates one.
	 */
	private boolean doCreation = false;

    /** Default directory for the request file */
    protected final String defaultOpenDir = ToolkitDirs.APPDB;

    /**
     * Starting directory for Browse, updated to the parent of the last approved file.
     */
    protected String openDir = defaultOpenDir;

	private final String CERT_REQUEST_DESC = ToolkitResources.getString("CERT_REQUEST_DESC");
    private final String CERTIFICATE_FILE_EXT = "csr";

    private String openFileTitle = 
        ToolkitResources.getString("CERT_REQUEST_OPEN_FILE_TITLE");

	SecurityUI ui;
	String alias;

	/**
	 * alias is assigned before creatUI because creatUI builds the default file name from it.
	 */
	public CSRDialog(SecurityUI ui, String alias) {
		// Set this to modal
		super(ui, true);
		setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
		this.ui = ui;
		this.alias = alias;
		setTitle(ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ_TITLE"));
		creatUI();
		WindowUtils.center(this, ui);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached, so it can run
	 * inside a static initializer, which cannot throw checked exceptions.
	 */
	static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Appends ".csr" unless the name already ends with exactly ".csr", case-sensitive: "key"
     * (shorter than 4) becomes "key.csr", "req.csr" is kept, "req.CSR" becomes "req.CSR.csr", and
     * "" becomes ".csr".
     */
    private String createExtension(String name) {
        if (name.length() < 4) {
            name += "." + CERTIFICATE_FILE_EXT;
        } else {
            String extension = name.substring(name.length() - 4);
            if (!(extension.equals("." + CERTIFICATE_FILE_EXT))) {
                name += "." + CERTIFICATE_FILE_EXT;
            }
        }
        return name;
    }

    private void selectNewFile() {
        File file;
        String selectedFilePath = fileTextField.getText();
        file = new File(selectedFilePath);
        
        String baseDir;
        // If the field already names an existing directory, the chooser opens there; otherwise it
        // opens in openDir.
        if (file.exists() && file.isDirectory()) {
            baseDir = selectedFilePath;
        } else {
            baseDir = openDir;
        }
        
        SmartFileChooser sfc = new SmartFileChooser(baseDir);
        // The request file normally does not exist yet, so the chooser must accept names of files
        // that are not there.
        sfc.allowOpenNonExistFiles(true);
        sfc.addExtFilter(CERTIFICATE_FILE_EXT, CERT_REQUEST_DESC);
        sfc.setDialogTitle(openFileTitle);
        sfc.setApproveButtonMnemonic(ToolkitResources.getString("OPEN_SHORTCUT").charAt(0));
        
        int retval = sfc.showOpenDialog(null);
        // On cancel the field and openDir stay unchanged.
        if (retval == JFileChooser.APPROVE_OPTION) {
            openDir = sfc.getSelectedFile().getParent();
            fileTextField.setText(sfc.getSelectedFile().getPath());
        }
    }

	/**
	 * Shows a modal warning owned by this dialog and returns once the user closes it.
	 */
	private void warningMassage(String message) {
        JOptionPane.showMessageDialog(this,
        		message,
        		ToolkitResources.getString("WARNING"),
                JOptionPane.WARNING_MESSAGE);
    }

	/**
	 * Called when any button is pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals(createCommand)) {
			csrFile = new File(createExtension(fileTextField.getText()));
			// A bare file name has no parent and is written to the working directory
			File parentDir = csrFile.getParentFile();
			// A null parent means a bare relative name, which needs no directory creation.
			if (parentDir == null || parentDir.exists()){
				doCreation = true;
			} else {
				if (parentDir.mkdirs()) {
					doCreation = true;
				} else {
					warningMassage(badPathNameWarning + ": " + csrFile.getPath());
				}
			}
			// Disposal happens on both success and failure, so after a bad path the dialog closes
			// with doCreation still false.
			this.dispose();
		}

		if (command.equals(cancelCommand)) {
			// Cancel only hides the dialog, which closing the window also does, leaving doCreation
			// false.
			this.setVisible(false);
		}
		if (command.equals(browseCommand)) {
			selectNewFile();
		}
	}
	
	/**
	 * Builds three rows: a read-only message at the top, then the label, path field and Browse
	 * button in one GridBagLayout row, then the Create and Cancel buttons.
	 */
	public void creatUI() {
		Color formOutBG = (Color) UIManager.get("Label.background");
        Color formOutFG = (Color) UIManager.get("Label.foreground");
        Font formOutFont = (Font) UIManager.get("Label.font");

		String label1 = ToolkitResources.getString("SECTOOL.SE.GEN_CERT_REQ_MESSAGE");
		JLabel label2 = new JLabel(enterFileName + ":");
		// Default path is openDir/alias.csr; for alias "mykey" that gives "mykey.csr" inside
		// openDir.
		csrFile = new File(openDir, alias + "." + CERTIFICATE_FILE_EXT);
		// Create the text field
		fileTextField = new JTextField(csrFile.getPath(), 20);
        fileTextField.setFocusable(true);
		
		JPanel inputPanel = new JPanel();
		inputPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		inputPanel.setLayout(gridbag);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.gridx = 0;
		gridbag.setConstraints(label2, c);
		inputPanel.add(label2);
		// The Browse button is added without its own constraints, so GridBagLayout gives it
		// default ones and places it after the text field.
		c.gridx = 1;
		gridbag.setConstraints(fileTextField, c);
		inputPanel.add(fileTextField);
		browseButton = new JButton(browseCommand);
		browseButton.setMnemonic(ToolkitResources.getString("CSR_DLG.BROWSE_SHORTCUT").charAt(0));
		browseButton.setToolTipText(ToolkitResources.getString("CSR_DLG.BROWSE_TOOLTIP"));
		browseButton.setActionCommand(browseCommand);
		browseButton.addActionListener(this);
		inputPanel.add(browseButton);

	    createButton = new JButton(createCommand);
	    createButton.setMnemonic(ToolkitResources.getString("CSR_DLG.CREATE_SHORTCUT").charAt(0));
	    createButton.setToolTipText(ToolkitResources.getString("CSR_DLG.CREATE_TOOLTIP"));
	    createButton.setActionCommand(createCommand);
	    createButton.addActionListener(this);
	    cancelButton = new JButton(cancelCommand);
	    cancelButton.setMnemonic(ToolkitResources.getString("CSR_DLG.CANCEL_SHORTCUT").charAt(0));
	    cancelButton.setToolTipText(ToolkitResources.getString("CSR_DLG.CANCEL_TOOLTIP"));
	    cancelButton.setActionCommand(cancelCommand);
	    cancelButton.addActionListener(this);
	    JPanel buttonPanel = new JPanel();
        createButton.setFocusable(true);
        cancelButton.setFocusable(true);
        browseButton.setFocusable(true);
	    buttonPanel.add(createButton);
	    buttonPanel.add(cancelButton);
	    Container contentPane = getContentPane();
			JTextArea form1 = new JTextArea(label1, 4, 30);
			form1.setEditable(false);
			form1.setLineWrap(true);
			form1.setWrapStyleWord(true);
			// The text area takes the Label colours and font so the message looks like a label
			// while still wrapping words.
			form1.setBackground(formOutBG);
			form1.setForeground(formOutFG);
			form1.setFont(formOutFont);
			contentPane.add(form1, BorderLayout.NORTH);
		    contentPane.add(inputPanel, BorderLayout.CENTER);
		    contentPane.add(buttonPanel, BorderLayout.SOUTH);
		    contentPane.setSize(800,800);
	}

	public File getCsrFile() {
		return csrFile;
	}

	public boolean getDoCreation() {
		return doCreation;
	}
}
