/*
 * Drives the MECertToolbar window through Driver: it presses buttons, answers file choosers and
 * confirmations, and polls until the keystore view's list changes. The key-store file is then read
 * back with MEKeyTool to check what was saved. Certificates come from the JDK keytool, generating
 * an RSA pair in a JKS store and exporting it. A Driver is made before each test and restored
 * after, so each test starts from the same stores.
 */
package com.sun.kvem.security;

import static org.junit.Assert.assertEquals;

import com.sun.midp.mekeytool.MEKeyTool;
import com.sun.midp.publickeystore.PublicKeyInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The certificate manager opens an ME store, imports, disables and deletes keys. */
public class MECertToolbarTest {
    /**
     * JUnit deletes this folder after each test. It holds the keystore copy, the keytool stores
     * and the exported certificates.
     */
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
    public void importDisableDeleteAreSavedInTheStore() throws Exception {
        File ks = new File(tmp.getRoot(), "copy.ks");
        // The test opens this copy, so every change it checks is read from the copy alone.
        Files.copy(new File(Driver.APPDB, "_main.ks").toPath(), ks.toPath());
        String cer = new File(tmp.getRoot(), "other.cer").getPath();
        String store = new File(tmp.getRoot(), "other.ks").getPath();
        // The pair is generated under alias "other" with password "secret" and then exported as
        // other.cer, the file that Import reads.
        sun.security.tools.keytool.Main.main(new String[] {"-genkeypair", "-alias", "other",
            "-keyalg", "RSA", "-dname", "CN=Other", "-keystore", store, "-storepass", "secret"});
        sun.security.tools.keytool.Main.main(new String[] {"-exportcert", "-alias", "other",
            "-file", cer, "-keystore", store, "-storepass", "secret"});

        final MECertToolbar tool = new MECertToolbar();
        tool.setVisible(true);
        // Before Open, row 0 shows the sample signer, the key of the store the toolbar starts
        // with.
        assertEquals("CN=Sample Signer,O=Example Corp,C=US",
                tool.meKeystoreView.getListModel().get(0));
        Driver.press(tool, "Open");
        Driver.choose("Select the ME keystore", ks);
        // The chooser's answer is handled later, so until polls for the view to switch files.
        Driver.until(() -> ks.equals(tool.meKeystoreView.getKeystoreFile()));

        Driver.press(tool, "Import...");
        Driver.choose("Select a certificate", new File(cer));
        JDialog domain = Driver.await("Security Domain");
        final JComboBox combo = Driver.all(domain, JComboBox.class).get(0);
        // The combo box is changed on the event thread, and the key is placed in the manufacturer
        // domain.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("manufacturer"));
        Driver.press(domain, "OK");
        // Two rows means the imported key has joined the sample signer.
        Driver.until(() -> tool.meKeystoreView.getListModel().getSize() == 2);

        SwingUtilities.invokeAndWait(() -> tool.meKeystoreView.getKeyList().setSelectedIndex(1));
        Driver.press(tool, "Enable/Disable");
        Driver.answer("Disable Certificate", "Yes");
        // The imported key in row 1 is disabled. The sample signer in row 0 is then deleted
        // through deleteAction, so the imported key becomes key 0.
        Driver.until(() -> tool.meKeystoreView.getKey(1).getState().equals("disabled"));
        SwingUtilities.invokeAndWait(() -> tool.meKeystoreView.getKeyList().setSelectedIndex(0));
        Driver.fire(tool.deleteAction);
        Driver.answer("Confirm Delete", "Yes");
        Driver.until(() -> tool.meKeystoreView.getListModel().getSize() == 1);
        // An empty invokeAndWait waits for events already queued, so the delete's follow-up work
        // ends before the file is read.
        SwingUtilities.invokeAndWait(() -> { });

        // A fresh MEKeyTool reads the saved file, so the owner, the state and the count of 1 come
        // from disk, not from the view.
        PublicKeyInfo key = new MEKeyTool(new FileInputStream(ks)).getKeystore().getKey(0);
        assertEquals("CN=Other", key.getOwner());
        assertEquals("disabled", key.getState());
        assertEquals(1, new MEKeyTool(new FileInputStream(ks)).getKeystore().numberOfKeys());
    }

    @Test
    public void importOfAFileWithTwoCertificatesListsBothAndDeleteTakesTheSelectedOnly() throws Exception {
        // Both aliases share one store, and their exported files are appended into two.cer.
        String store = new File(tmp.getRoot(), "two.ks").getPath();
        File cer = new File(tmp.getRoot(), "two.cer");
        FileOutputStream out = new FileOutputStream(cer);
        for (String name : new String[] {"One", "Two"}) {
            File one = new File(tmp.getRoot(), name + ".cer");
            sun.security.tools.keytool.Main.main(new String[] {"-genkeypair", "-alias", name,
                "-keyalg", "RSA", "-dname", "CN=" + name, "-keystore", store, "-storepass", "secret"});
            sun.security.tools.keytool.Main.main(new String[] {"-exportcert", "-alias", name,
                "-file", one.getPath(), "-keystore", store, "-storepass", "secret"});
            out.write(Files.readAllBytes(one.toPath()));
        }
        out.close();

        final MECertToolbar tool = new MECertToolbar();
        tool.setVisible(true);
        Driver.press(tool, "Import...");
        Driver.choose("Select a certificate", cer);
        // OK keeps the dialog's default domain.
        Driver.press(Driver.await("Security Domain"), "OK");
        Driver.until(() -> tool.meKeystoreView.getListModel().getSize() > 1);
        SwingUtilities.invokeAndWait(() -> { });
        // Three rows are the store's existing key plus both imported certificates, with CN=Two
        // last.
        assertEquals(3, tool.meKeystoreView.getListModel().getSize());
        assertEquals("CN=Two", tool.meKeystoreView.getListModel().get(2));

        // rows 0 and 2 selected: the row between them stays
        SwingUtilities.invokeAndWait(() -> tool.meKeystoreView.getKeyList().setSelectedIndices(new int[] {0, 2}));
        Driver.fire(tool.deleteAction);
        Driver.answer("Confirm Delete", "Yes");
        // Waiting for fewer than three rows, then draining and expecting one, shows both selected
        // rows went.
        Driver.until(() -> tool.meKeystoreView.getListModel().getSize() < 3);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, tool.meKeystoreView.getListModel().getSize());
        assertEquals("CN=One", tool.meKeystoreView.getKey(0).getOwner());
    }
}
