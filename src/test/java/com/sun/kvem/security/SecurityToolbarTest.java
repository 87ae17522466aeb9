/*
 * Drives the security manager from keystore creation through to signing. A keystore made in its
 * New dialog is exported into the ME store under the operator domain, and then the same window
 * signs a sample suite from its first tab. The checks cover the new SE alias and ME entry, a jar
 * signature that verifies, and a descriptor that keeps its other attributes while gaining a single
 * certificate. Each test builds a Driver first and calls its restore afterwards.
 */
package com.sun.kvem.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.kvem.environment.PropertiesFile;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The security manager makes a keystore, exports its key to the ME store and signs a suite. */
public class SecurityToolbarTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Driver driver;

    @Before
    public void saveKeystores() throws Exception {
        driver = new Driver();
    }

    @After
    public void restoreKeystores() throws Exception {
        driver.restore();
    }

    @Test
    public void newKeystoreExportsToMeStoreAndSignsSuite() throws Exception {
        final SecurityToolbar tool = new SecurityToolbar();
        tool.setVisible(true);
        final File ks = new File(tmp.getRoot(), "new.ks");

        Driver.press(tool, "New");
        JDialog create = Driver.await("New Keystore");
        // The fourth text field of the New Keystore dialog takes the file path; the other fields
        // keep their defaults, which give the alias and owner asserted below.
        final JTextField file = Driver.all(create, JTextField.class).get(3);
        SwingUtilities.invokeAndWait(() -> file.setText(ks.getPath()));
        Driver.press(create, "Create");
        JDialog domain = Driver.await("Security Domain");
        final JComboBox combo = Driver.all(domain, JComboBox.class).get(0);
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("operator"));
        Driver.press(domain, "OK");
        // The selection moving to index 1 marks the export as done: the new entry follows the
        // store's existing one.
        Driver.until(() -> tool.meKeystoreView.getKeyList().getSelectedIndex() == 1);
        assertEquals("mykey", tool.seKeystoreView.getListModel().get(0));
        assertEquals("C=myserver,O=Example Corp", tool.meKeystoreView.getListModel().get(1));

        // The window is switched back to tab 0 before Sign MIDlet Suite is pressed.
        SwingUtilities.invokeAndWait(() -> tool.setSelectedTab(0));
        File jad = Driver.sampleSuite(tmp.getRoot());
        Driver.press(tool, "Sign MIDlet Suite");
        Driver.choose("Select the descriptor to sign", jad);
        Driver.answer("Security Manager", "OK");
        byte[] jar = Files.readAllBytes(new File(tmp.getRoot(), "s.jar").toPath());
        assertTrue(Driver.verifies(jad, "MIDlet-Certificate-1-1", "MIDlet-Jar-RSA-SHA1", jar));
        PropertiesFile signed = new PropertiesFile(jad);
        // Driver.LONG_VALUE checks that a long attribute value comes through the rewritten
        // descriptor unchanged.
        assertEquals(Driver.LONG_VALUE, signed.getProperty("MIDlet-Description"));
        assertEquals("1.0", signed.getProperty("MIDlet-Version"));
        // No second entry in the certificate chain means signing wrote exactly one certificate.
        assertNull(signed.getProperty("MIDlet-Certificate-1-2"));
    }
}
