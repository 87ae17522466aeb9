package com.sun.kvem.security;

import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The key pair dialog will allow the user to specify an alias and subject name 
 * information to be associated with an entry in the keystore.  The alias and
 * Subject name infomation can be entered or cancled by button interaction.
 */
public class KeyPairDialog extends JDialog implements ActionListener {

    static public final String createCommand =
            ToolkitResources.getString("SECTOOL.CREATE_BUTTON");
    static public final String cancelCommand =
            ToolkitResources.getString("KEY_PAIR_DLG.CANCEL");

    JButton cancelButton;
    JButton createButton;
   
    private JTextField[] snTextFields;
    private JTextField aliasTextField = null;
    
    /**
     * Labels for the subject name rows, one per text field; the order must match dnamesKey index
     * for index, since getDnameValue pairs field i with dnamesKey[i].
     */
    private String [] snFieldNames = {"KEY_PAIR_DLG.COMMON",
                                      "KEY_PAIR_DLG.ORG_UNIT",
                                      "KEY_PAIR_DLG.ORG",
                                      "KEY_PAIR_DLG.CITY",
                                      "KEY_PAIR_DLG.STATE",
                                      "KEY_PAIR_DLG.CODE"};
    /**
     * Attribute prefixes for the distinguished name. Every entry after the first carries a leading
     * ", " separator, which getDnameValue strips if the first field is blank.
     */
    private final  String[] dnamesKey = {"CN=", ", OU=", ", O=", 
                                         ", L=", ", ST=",  ", C="};
    
    private boolean doCreation = false;
    
    SecurityUI ui;
        
    /**
     * Constructor.  Allows differentation of key pairs by alias.  Form is 
     * specified in the X.500 distinguished Name format
     */    
    public KeyPairDialog(SecurityUI ui) {
        // Modal, so show() blocks until the dialog is hidden or disposed; callers read
        // getDoCreation and the field values after that.
        super(ui, true);
        setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
        this.ui = ui;
        
        setTitle(ToolkitResources.getString("SECTOOL.SE.NEW_PAIR_TITLE"));
        creatUI();
        WindowUtils.center(this, ui);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    }
    
    /**
     * To verify that the specified alias is unique.  
     */
    private boolean aliasExists() {
        
        String aliasValue = getAliasValue();
	// Duplicate check is an exact, case-sensitive match against the aliases already listed in the
	// SE keystore view; the alias is trimmed first.
	return (ui.getSEKeystoreView().getListModel().indexOf(aliasValue)!= -1);
    }

    /**
     * Basic verification of field input for the Subject Name fields.
     * if verified the dialog is closed.  
     */
    private void createKeyPair() {
        
	// alias and every subject name field required
	if (aliasTextField.getText().trim().equals("") || subjectNameHasBlankField() ) {
    	    this.warningMassage(ToolkitResources.getString("SECTOOL.CHECK_DETAILS"));
        
	} else if (aliasExists()) {
            this.warningMassage(ToolkitResources.getString
                                              ("SECTOOL.SE.ALIAS.EXISTS"));
        } else {
            // Set before dispose so the caller, unblocked by the modal dialog closing, sees the
            // request to create. Cancel and the window close button leave it false.
            doCreation = true;
            dispose();
        }
    }
    
    /**
     * @return true if any of the text fields for the subject name is blank
     */
     private boolean subjectNameHasBlankField(){
        
         boolean foundBlank = false;
         
         // Stops at the first blank field; whitespace-only text counts as blank.
         for (int i = 0; i< snTextFields.length; i++) {
              if (snTextFields[i].getText().trim().equals("")) {
	          foundBlank = true;
	          break;
	      }
	     
         }
         
         return foundBlank;
    }
    
    /**
     * convenience method to save coding
     */
    private void warningMassage(String msg) {
	JOptionPane.showMessageDialog(this,msg, 
				      ToolkitResources.getString("WARNING"),
				      JOptionPane.WARNING_MESSAGE);
    }
	
		
    /**
     * Handle user interaction of the create key pair dialog
     */
    public void actionPerformed(ActionEvent ae) {

        String action = ae.getActionCommand();

        // Dispatch compares the localized button text, so the create and cancel strings must
        // differ or one click would run both branches.
        if (action.equals(createCommand))
            createKeyPair();
	if (action.equals(cancelCommand))
	    setVisible(false);
	    
    }
    
    /**
     * Creates the dialog box for the creation of a key pair, prompting the user
     * to enter an alias and Subject name infomration in a X.500 custom format. 
     */
    public void creatUI() {

        String message = ToolkitResources.getString("SECTOOL.SE.NEW_PAIR_MESSAGE");
            
        JLabel aliasLabel = new JLabel (ToolkitResources.getString("KEY_PAIR_DLG.ALIAS"));       
        
        // Pre-filled default alias; the user may keep it unless it already exists in the keystore.
        aliasTextField = new JTextField("mykey", 20);
	aliasTextField.setFocusable(true);
	
	GridBagLayout gridbag0 = new GridBagLayout();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        JPanel innerPanel = new JPanel();
        JPanel mainPanel = new JPanel();
        
        innerPanel.setBorder( BorderFactory.createTitledBorder(
                                ToolkitResources.getString("KEY_PAIR_DLG.SUBJECT_NAME")));
        
        innerPanel.setLayout(gridbag0); 
        mainPanel.setLayout(gridbag);
       
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.gridx = 0;        
        gridbag.setConstraints(aliasLabel, c);
        
	
	mainPanel.add(aliasLabel);
        c.gridx = 1;
        gridbag.setConstraints(aliasTextField, c);
        mainPanel.add(aliasTextField);
        
        snTextFields = new JTextField [snFieldNames.length];
        // The first subject row goes at grid row 0; later rows use RELATIVE so each is placed
        // below the previous one.
        c.gridy = 0;
        
        for (int i = 0; i< snFieldNames.length; i++) {
	    c.gridx = 0;
            // Horizontal padding applies to the labels only and is reset to 0 for the text fields.
            c.ipadx = 10; 
	    snTextFields[i]= new JTextField ("", 20);
	    snTextFields[i].setFocusable(true);
   	    JLabel label = 
                new JLabel(ToolkitResources.getString(snFieldNames[i]));
            gridbag0.setConstraints(label, c);
	    innerPanel.add(label);
	    c.gridx = 1;
            c.ipadx = 0;
            gridbag0.setConstraints(snTextFields[i], c);
	    innerPanel.add(snTextFields[i]);
	    c.gridy = GridBagConstraints.RELATIVE;
        } 
	
	// The subject name panel sits on row 2 of the main panel, below the alias row, and spans three
	// columns.
	c.gridy = 2;
	c.gridx = 0;
	c.gridwidth = 3;
        c.insets = new Insets(10, 0, 5, 0);
        gridbag.setConstraints(innerPanel, c);
	mainPanel.add(innerPanel);
	
        createButton =  new JButton(createCommand);
	createButton.setMnemonic(ToolkitResources.
                                 getString("SECTOOL.CREATE_SHORTCUT").charAt(0));
	createButton.setToolTipText(ToolkitResources.
                                    getString("SECTOOL.CREATE_TOOLTIP"));
	createButton.setActionCommand(createCommand);
	createButton.addActionListener(this);
	
	cancelButton = new JButton(cancelCommand);
        cancelButton.setMnemonic(ToolkitResources.
			     getString("SECTOOL.CANCEL_CREATION_SHORTCUT").charAt(0));
	cancelButton.setToolTipText(cancelCommand);
	cancelButton.setActionCommand(cancelCommand);
	cancelButton.addActionListener(this);
	
	JPanel buttonPanel = new JPanel();
	createButton.setFocusable(true);
	cancelButton.setFocusable(true);

	buttonPanel.add(createButton);
	buttonPanel.add(cancelButton); 
	
	

        Container contentPane = getContentPane();
	
	JTextArea messageTextArea =  new JTextArea(message, 4, 30);
	messageTextArea.setEditable(false);
	messageTextArea.setLineWrap(true);
	messageTextArea.setWrapStyleWord(true);
	
	// Styled like a label so the read-only, word-wrapped message reads as text, not as an input
	// box.
	messageTextArea.setBackground(( Color )
                                      UIManager.get ("Label.background"));
        messageTextArea.setForeground(( Color ) 
                                      UIManager.get ("Label.foreground"));
        messageTextArea.setFont (( Font )
                                 UIManager.get ("Label.font"));
	 
	contentPane.add(messageTextArea, BorderLayout.NORTH);
	contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        contentPane.setSize (800, 800);
    }    
	
    
    /**
     * return the alias associated with the entry to be added to the keystore.
     */
    public String getAliasValue() {
        
        return (aliasTextField == null) ? null : aliasTextField.getText().trim();
    }
    
    /**
     * returns the X.500 custom subject name info as String of the right format
     */
    public String getDnameValue() {
        
        StringBuffer buf = new StringBuffer("");
        
	    // Blank fields are skipped completely, so the name holds only the attributes the user
	    // filled in.
	    for(int i = 0; i < snTextFields.length; i++) {
            String tmpValue = snTextFields[i].getText().trim();
            StringBuffer tmpBuf = new StringBuffer("");
            if (!tmpValue.equals(""))
            {    
                // Delimiters are returned as tokens (third argument true), so each ; , or " can be
                // escaped separately while the text between them is copied unchanged.
                StringTokenizer tk = new StringTokenizer(tmpValue,";,\"", true);
                boolean escapedLastToken = false;
                
                while (tk.hasMoreTokens()) {
                    String currentToken = tk.nextToken();
                    if (currentToken.equals(";") || currentToken.equals(",")  ||
                        currentToken.equals("\"")) {
                        // A delimiter right after a token ending in a backslash is taken as
                        // already escaped and is copied without adding another backslash. For
                        // example abc\,d stays abc\,d, while abc,d becomes abc\,d.
                        if (escapedLastToken == true) { 
                            // there is a backslash right in front of it
                            tmpBuf.append(currentToken);
                            escapedLastToken = false;
                        } else { 
                            currentToken = new StringBuffer("\\").append(currentToken).toString();
                            tmpBuf.append(currentToken);
                        }
                        
                    } else  {
                        // If the last token ends with a backslash,
                        // that means we encountered a token like abc\
                        // but there is always this " or ; or , left
                        // So set the flag of escapedLastToken true
                        // to make sure that token is not escaped.
                        if (currentToken.endsWith("\\")) {
                            escapedLastToken = true;
                        }
                        tmpBuf.append(currentToken);
                    }
                    
                }
                                
                String dnameEntry = new StringBuffer(dnamesKey[i]).append(tmpBuf).toString();
                buf.append(dnameEntry);
            }    
        } 
                
        String tmpStr = buf.toString(); 
        
        // Removes the separator left at the front when the common name is blank. With only O
        // filled as Acme the buffer holds ", O=Acme" and "O=Acme" is returned. If every field is
        // blank the result is empty.
        if (tmpStr.startsWith(", "))
           tmpStr = tmpStr.substring(2);
        
        return tmpStr; 
    }
    
    /**
     * To signify that a key pair is to be created (ie.: the button to create
     * the user defined entry was pressed).
     */
    public boolean getDoCreation() {
        
        return doCreation;   
    }
    
}
