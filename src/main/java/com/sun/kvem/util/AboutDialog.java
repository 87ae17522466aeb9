package com.sun.kvem.util;

import com.sun.kvem.environment.Resources;
import com.sun.kvem.environment.ToolkitDirs;

import java.awt.Color;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutDialog extends JDialog {
    /**
     * Decides the title, which archive supplies the build date, and whether the last property pair
     * appears in the configuration text.
     */
    private boolean isWebEmulator;

    public AboutDialog(JFrame owner) {
        this(owner, false);
    }

    public AboutDialog(JFrame owner, boolean isWebEmulator) {
        // The third argument makes the dialog modal; the title passed here is replaced just below
        // by one chosen from the flag.
        super(owner, ToolkitResources.getString("ABOUT_HELP"), true);
        // Must be assigned before getVersionString runs while the content is built, because
        // getClassDate reads this flag to pick the archive.
        this.isWebEmulator = isWebEmulator;
        this.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());

        if (isWebEmulator){
            this.setTitle(ToolkitResources.getString("WEBEMUL_ABOUT"));
        } else {
            this.setTitle(ToolkitResources.getString("EMULATOR_ABOUT_TITLE"));
        }

        AccessibleContext accessibleContext = this.getAccessibleContext();
        accessibleContext.setAccessibleName("About dialog");
        accessibleContext.setAccessibleDescription(
                "A dialog with information about the Wireless Toolkit");

        // The center panel's size comes from the editor pane's explicit preferred size, so pack()
        // below sizes the fixed, non-resizable window around it.
        getContentPane().add("Center", createCenterPanel(getVersionString()));
        getContentPane().add("South", createButtonPanel());

        setResizable(false);
        pack();
    }

    /**
     * Returns a string with system information about the
     * configuration the Wireless Toolkit is running under
     *
     * @return the configuration string
     */
    private String configString() {
        // Flat list of pairs: even indexes are system property names, odd indexes are resource
        // keys for their labels.
        String keys[] = {
            "java.vendor",      "JAVA_VENDOR",
            "java.version",     "JAVA_VERSION",
            "os.name",          "OS_NAME",
            "os.version",       "OS_VERSION",
            "os.arch",          "OS_ARCH",
            "user.region",      "REGION",
            "user.language",    "LANGUAGE",
            "kvem.home",        "INSTALL_DIR"
        };

        // The text starts with the same version string (with its date when one could be read) that
        // the About panel shows.
        StringBuffer config = new StringBuffer(getVersionString());
        Object args[] = new Object[2];
        // For the web emulator the final pair (kvem.home, INSTALL_DIR) is left out, so the loop
        // covers 14 entries instead of 16.
        int maxKeys = isWebEmulator ? keys.length - 2 : keys.length;

        for (int i = 0; i < maxKeys; ++i) {
            String value = System.getProperty(keys[i]);
            if (value != null) {
                // The pre-increment moves i onto the label key, so the loop's own increment then
                // lands on the next property name.
                String name = ToolkitResources.getString(keys[++i]);
                config.append("\n");
                args[0] = name;
                args[1] = value;
                // Each line uses the PROPERTY_FORMAT resource pattern, with the label as argument
                // 0 and the property value as argument 1.
                config.append(ToolkitResources.format("PROPERTY_FORMAT",
                        args));
            }
        }
        return config.toString();
    }

    private JPanel createButtonPanel() {
        JButton b;

        // OK button
        b = new ResourceButton("OK", "ok");
        b.setFocusable(true);
        b.setToolTipText(ToolkitResources.getString("OK_HELP"));
        // The mnemonic is the first character of the localized shortcut string.
        b.setMnemonic(ToolkitResources.getString("OK_SHORTCUT").charAt(0));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });

        // More information button
        JButton b2 = new ResourceButton("MORE_INFORMATION",
                "showConfiguration");
        b2.setFocusable(true);
        b2.setToolTipText(ToolkitResources.getString("MORE_INFORMATION_HELP"));
        b2.setMnemonic(ToolkitResources.getString("MORE_INFORMATION_SHORTCUT").
                charAt(0));
        b2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showConfiguration();
            }
        });

        JPanel bp = new JPanel();
        bp.add(b);
        bp.add(b2);

        return bp;
    }

    private JPanel createCenterPanel(String version) {
        return new CenterPanel(version);
    }

    /**
     * Static nested panel, so it keeps no reference to the dialog; the version text is its only
     * input.
     */
    private static class CenterPanel extends JPanel implements HyperlinkListener {
        CenterPanel(String version) {
            // White panel with a line border
            setBackground(Color.white);
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.black),
                    BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            int width = -1;
            int height = -1;

            // If no file exists at this path, the HTML omits the image and the smaller fallback
            // size is used.
            String iconFileName = ToolkitDirs.LIB
                    + File.separator
                    + "images" + File.separator
                    + "AboutDialogBox_TopGraphic.png";

            Image topImage = Toolkit.getDefaultToolkit().getImage(
                    iconFileName);
            // The tracker lets the constructor wait until the image has loaded, so its real width
            // is known when the pane is sized.
            MediaTracker mTracker = new MediaTracker(this);
            mTracker.addImage(topImage, 0);
            String path;
            try {
                File imageFile = new File(iconFileName);
                path = imageFile.getCanonicalPath();

            } catch (IOException e) {
                System.err.println(
                        "Exception caught in canonicalizing icon filename");
                path = iconFileName;
            }

            // Convert backslashes to forward slashes
            path = path.replaceAll("\\\\", "/");

            // Existence is tested on the uncanonicalized name, and the result decides both whether
            // the img tag is emitted and which size branch runs below.
            boolean fileExists = (new File(iconFileName)).exists();

            StringBuffer html = new StringBuffer("<html><body>");

            if (fileExists) {
                html.append("<img src=\"file:///");
                html.append(path);
                html.append("\" align=\"center\" border=\"0\">");
            }

            html.append("<table><tr><td></td><td>")
                    .append("<FONT SIZE=13pt> ")
                    .append(version)
                    .append("<br>")
                    .append(ToolkitResources.getString("EDITION_STRING"))
                    .append("<br>")
                    .append(ToolkitResources.getString("COPYRIGHT_HTML"))
                    .append("</FONT></td></tr></table>")
                    .append("</body></html>");

            JEditorPane tp = new JEditorPane("text/html", html.toString());

            tp.setEditable(false);
            tp.addHyperlinkListener(this);

            // block until images are loaded
            try {
                // Blocks the constructing thread until image 0 finishes loading or fails; an
                // interrupt just ends the wait early.
                mTracker.waitForID(0);
            } catch (InterruptedException e) {
            }

            if (fileExists) {
                // Width is the loaded image width plus 6 (a 394-pixel image gives 400); height
                // comes from the aboutDialog.height property, defaulting to 350 here, and a
                // non-numeric value makes the constructor throw NumberFormatException.
                width = topImage.getWidth(null) + 6;
                height = Integer.parseInt(
                        Resources.getResources().getProperty(
                        "com.sun.kvem.toolbar.aboutDialog.height", "350"));
            } else {
                // Without the image the width is fixed at 400, and the height defaults to 166
                // unless the same property is set.
                width = 400;
                height = Integer.parseInt(
                        Resources.getResources().getProperty(
                        "com.sun.kvem.toolbar.aboutDialog.height", "166"));
            }
            tp.setPreferredSize(new Dimension(width, height));
            JScrollPane sp = new JScrollPane(tp);
            // The pane scrolls if its content is larger than the preferred size, and removing the
            // border keeps it flush with the panel's own border.
            sp.setBorder(BorderFactory.createEmptyBorder());
            add(sp);
        }

        /**
         * Reacts only to ACTIVATED events, not hover enter or exit. On Windows it passes the URL
         * to rundll32's URL handler to open it; on other systems it takes no action, and launch
         * errors are ignored.
         */
        public void hyperlinkUpdate(HyperlinkEvent event) {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                if (System.getProperty("os.name").toLowerCase().startsWith(
                    "windows") == true)
                {
                    try {
                        Runtime.getRuntime().exec(
                                "rundll32 url.dll,FileProtocolHandler " +
                                event.getURL());
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns the timestamp of this class's entry in the toolkit archive.
     */
    private Date getClassDate() throws IOException {
        long timestamp;

        // Outside the web emulator, this class's own .class entry in kenv.zip under the lib
        // directory supplies the time; in the web emulator, the first entry of the wtk.zip
        // classpath resource does.
        if (!isWebEmulator) {
            String className = getClass().getName().replace('.', '/') +
                    ".class";
            String zipFileName = ToolkitDirs.LIB + "kenv.zip";
            ZipFile file = new ZipFile(zipFileName);
            try {
                ZipEntry entry = file.getEntry(className);
                // getEntry returns null if the class is not in the archive, and the
                // NullPointerException goes up to getVersionString, which drops the date.
                timestamp = entry.getTime();
            } finally {
                // The finally block closes the archive even when the entry is missing and getTime
                // throws.
                file.close();
            }
        } else {
            ZipInputStream zip = new ZipInputStream(
                getClass().getResourceAsStream("/com/sun/kvem/webstart/wtk.zip"));
            try {
                ZipEntry entry = zip.getNextEntry();
                timestamp = entry.getTime();
            } finally {
                zip.close();
            }
        }

        return new Date(timestamp);
    }

    private String getVersionString() {
        String versionString = ToolkitResources.getString("VERSION_STRING");

        try {
            // Get the date of the current Zip file & append it to the
            // version string
            Date date = getClassDate();
            DateFormat format = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT);
            // The date is formatted with a medium date and a short time in the default locale, and
            // appended in parentheses after the resource text.
            versionString += " (" + format.format(date) + ")";
        } catch (Exception e) {
            // Unable to get the date/time stamp - continue without it
        }

        return versionString;
    }


    /**
     * Only hides the dialog without disposing it, so the same instance can be shown again with its
     * content intact.
     */
    public void ok() {
        setVisible(false);
    }


    /**
     * Overridden method to center the dialog on its owner
     */
    public void setVisible(boolean b) {
        // Example: an owner at (100,50) sized 800x600 has its center at (500,350), so a 400x300
        // dialog goes to (300,200). Each coordinate is capped so the right and bottom edges stay
        // on screen, then floored at 0, which pins a dialog larger than the screen to the
        // top-left.
        if (b == true) {
            // Place this dialog in the center of its owner.
            Rectangle ownerBounds = getOwner().getBounds();
            Point center = new Point(ownerBounds.x + ownerBounds.width / 2,
                    ownerBounds.y + ownerBounds.height / 2);

            Dimension size = this.getSize();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            int x = Math.min(center.x - size.width / 2,
                    screenSize.width - size.width);
            int y = Math.min(center.y - size.height / 2,
                    screenSize.height - size.height);
            this.setLocation(Math.max(0, x), Math.max(0, y));
        }
        // Hiding skips the placement step entirely.
        super.setVisible(b);
    }


    public void showConfiguration() {
        // A modal child of the About dialog, so it blocks input to the About dialog while it is
        // open; a new one is built on each call.
        final JDialog d = new JDialog(this, true);
        d.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
        d.setTitle(ToolkitResources.getString("CONFIG_DIALOG_TITLE"));

        AccessibleContext accessibleContext = d.getAccessibleContext();
        accessibleContext.setAccessibleName("About dialog");
        accessibleContext.setAccessibleDescription(
                "A dialog with information about the Wireless Toolkit");

        JButton b;

        // Text area to display properties
        JTextArea text = new JTextArea(9, 50);
        // Setting the caret to 0 keeps the view scrolled to the top of the text rather than its
        // end.
        text.setText(configString());
        text.setCaretPosition(0);
        text.setEditable(false); // Read-only
        JScrollPane pane = new JScrollPane(text,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        b = new ResourceButton("COPY_TO_CLIPBOARD", "copy");
        b.setFocusable(true);
        b.setToolTipText(ToolkitResources.getString("COPY_TO_CLIPBOARD_HELP"));
        b.setMnemonic(ToolkitResources.getString("COPY_TO_CLIPBOARD_SHORTCUT").
                charAt(0));
        JButton b2 = new ResourceButton("OK", "ok");
        b2.setFocusable(true);
        b2.setToolTipText(ToolkitResources.getString("OK_HELP"));
        b2.setMnemonic(ToolkitResources.getString("OK_SHORTCUT").charAt(0));

        JPanel bp = new JPanel();
        bp.add(b2);
        bp.add(b);

        // One listener serves both buttons and dispatches on the action command, so it relies on
        // the two ResourceButtons reporting "ok" and "copy" as given to their constructors.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("ok")) {
                    d.setVisible(false);
                    // Disposing frees the window, since the next call builds a fresh dialog
                    // anyway.
                    d.dispose();
                } else if (e.getActionCommand().equals("copy")) {
                    // Copies freshly recomputed text rather than reading the text area.
                    ClipboardUtils.copy(configString());
                }
            }
        };

        b2.addActionListener(listener);
        b.addActionListener(listener);
        d.getContentPane().add("South", bp);
        // Added without a constraint, the scroll pane takes the border layout's center while the
        // buttons sit in "South".
        d.getContentPane().add(pane);

        // Packing first fixes the size that the centering step uses.
        d.pack();
        WindowUtils.center(d, this);
        // Because the dialog is modal, this call blocks until it is hidden.
        d.setVisible(true);
        b2.requestFocus();
    }
}
