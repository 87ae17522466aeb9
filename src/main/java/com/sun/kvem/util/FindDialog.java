package com.sun.kvem.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.accessibility.AccessibleContext;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/** Find dialog
 *
 *
*/
public class FindDialog extends JDialog implements ActionListener, KeyListener
{

    // Reserved variables and constants
    final static int FIND = 0;
    final static int CANCEL = 1;
    public final static String findCommand = "find";
    public final static String closeCommand = "close";
    private FinderListener listener = null;
    private JTextField text;
    private JCheckBox caseBox;
    private JCheckBox wrapBox;
    private JButton findButton;
    private JButton closeButton;

    // Constructor
    public FindDialog(JFrame parent)
    {
        super(parent, ToolkitResources.getString("FIND_DLG.TITLE"));
        // Positioning happens before pack, so it is based on the dialog's size before layout.
        setLocationRelativeTo(parent);
        Container c = this.getContentPane();
        AccessibleContext ac = getAccessibleContext();
        ac.setAccessibleName("Find...");
        ac.setAccessibleDescription("Text Finder");

        JPanel topPanel = new JPanel();
        // Panel content layout
        BoxLayout box = new BoxLayout(topPanel, BoxLayout.Y_AXIS);
        topPanel.setLayout(box);
        //First row: label and text field
        JPanel row1 = new JPanel();
        JLabel label = new JLabel(ToolkitResources.getString("FIND_DLG.INPUT") + " ");
        text = new JTextField(10);
        // Accessibility support
        label.setLabelFor(text);

        row1.add(label);
        row1.add(text);
        //Second and third row: checkboxes
        caseBox = new JCheckBox(ToolkitResources.getString("FIND_DLG.MATCH"));
        wrapBox = new JCheckBox(ToolkitResources.getString("FIND_DLG.WRAP"));

        topPanel.add(row1);
        topPanel.add(caseBox);
        topPanel.add(wrapBox);

        // Button panel
        findButton = new JButton(ToolkitResources.getString("FIND_DLG.FIND_BTN"));
        findButton.setMnemonic(KeyEvent.VK_F);
        findButton.setToolTipText(ToolkitResources.getString("FIND_DLG.FIND_HELP"));
        findButton.setActionCommand(findCommand);
        findButton.addActionListener(this);
        // Find button is disabled by default and enabled only if the search string exists
        findButton.setEnabled(false);

        closeButton = new JButton(ToolkitResources.getString("CLOSE"));
        closeButton.setMnemonic(KeyEvent.VK_C);
        closeButton.setToolTipText(ToolkitResources.getString("FIND_DLG.CLOSE_HELP"));
        closeButton.setActionCommand(closeCommand);
        closeButton.addActionListener(this);

        JPanel bottomPanel = new JPanel();
        bottomPanel.add(findButton);
        bottomPanel.add(closeButton);

        //add document listeners to look at the text in the search field
        //and enable/disable the button as appropriate
        text.getDocument().addDocumentListener(new StateController(findButton,
        new StateCondition()
        {
            public boolean enable(Component comp, DocumentEvent evt)
            {
                // Runs after every insert or removal in the search field, so Find is enabled
                // exactly while the field is non-empty.
                return text.getText().length() > 0;
            }
        }
        ));

        //add a key listener for the search field to enable button activation with the keyboard.
        text.addKeyListener(this);

        c.add(topPanel, BorderLayout.CENTER);
        c.add(bottomPanel, BorderLayout.SOUTH);

        // pack runs after both panels are added, so the fixed, non-resizable size fits all rows
        // and buttons.
        pack();
        setResizable(false);
    }

    /**
     * Implements ActionListener interface
     */
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        // With no FinderListener set, Find does nothing at all, and no not-found message is shown.
        if (command.equals(findCommand) && listener != null)
        {
            listener.find(getText(), this.isCaseSensitive(), this.isWrap());
        }
        else if (command.equals(closeCommand))
        {
            // The dialog is only hidden, not disposed, so showDialog can reuse it with its text
            // and checkbox state kept.
            setVisible(false);
        }
    }

    /**
     * Returns search string
     */
    public String getText()
    {
        return text.getText();
    }

    /**
     * Returns case sensitivity flag
     */
    public boolean isCaseSensitive()
    {
        return caseBox.isSelected();
    }

    /**
     * Returns wrap search flag
     */
    public boolean isWrap()
    {
        return wrapBox.isSelected();
    }

    public void keyPressed(KeyEvent evt)
    {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Enter goes through doClick so a disabled Find button (empty field) ignores it.
            // Escape likewise goes through Close.
            findButton.doClick();
            // Consuming the key keeps Enter and Escape from also reaching other listeners.
            evt.consume();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            closeButton.doClick();
            evt.consume();
        }
    }
    public void keyReleased(KeyEvent evt)
    { }
    public void keyTyped(KeyEvent evt)
    { }

    /**
     * Requests focus to the search field
     */
    public void requestTextFocus()
    {
        text.requestFocus();
    }

    /**
     * Assign passed listener to this dialog
     */
    public void setFinderListener(FinderListener l)
    {
        listener = l;
    }

    /**
     * Shows dialog with search string selected
     */
    public void showDialog()
    {
        // The previous search text is selected so that typing replaces it; focus is requested
        // before the dialog becomes visible.
        text.selectAll();
        text.requestFocus();
        setVisible(true);
        this.toFront();
    }

    /**
     * Shows Message dialog (warning)
     */
    public void showNotFoundMessageDialog()
    {
        JOptionPane.showMessageDialog(this, ToolkitResources.getString("FIND_DLG.NOT_FOUND"),
        ToolkitResources.getString("FIND_DLG.WARNING"),
        JOptionPane.WARNING_MESSAGE);
    }
}
