/*
 * Exercises the SE key tool on a sample suite and the payment key tool on an update file, and
 * checks the files they write. Those checks are a jar signature that verifies, one extra ME key
 * for each new or imported pair, a certificate signing request, both pairs saved in keystore.sks,
 * and a re-signed payment update. Each test builds a Driver first and calls its restore
 * afterwards. The ME store is polled through meKeysOr0, so a read that fails does not end the
 * test.
 */
package com.sun.kvem.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.midp.mekeytool.MEKeyTool;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Project signing (SEKeyTool) and payment update signing (PaymentKeyTool). */
public class SEKeyToolTest {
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

    /**
     * Sets the text on the event thread and waits for it, so the field already holds the value
     * when a button is pressed next.
     */
    private static void text(final JTextField field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    /**
     * Opens _main.ks anew on every call, so the count follows what the tool has saved so far; any
     * read error is thrown to the caller.
     */
    private static int meKeys() throws Exception {
        return new MEKeyTool(new FileInputStream(new File(Driver.APPDB, "_main.ks")))
                .getKeystore().numberOfKeys();
    }

    @Test
    public void signsProjectMakesPairAndCsrImportsPair() throws Exception {
        File jad = Driver.sampleSuite(tmp.getRoot());
        SEKeyTool tool = new SEKeyTool(jad);
        Driver.press(tool, "Sign");
        Driver.answer("Security Manager", "OK");
        byte[] jar = Files.readAllBytes(new File(tmp.getRoot(), "s.jar").toPath());
        // The signature over s.jar must check against the certificate and signature attributes
        // that signing wrote into the descriptor.
        assertTrue(Driver.verifies(jad, "MIDlet-Certificate-1-1", "MIDlet-Jar-RSA-SHA1", jar));

        final SEKeyTool keys = new SEKeyTool(jad);
        Driver.press(keys, "New Key Pair");
        JDialog pair = Driver.await("New Key Pair");
        List<JTextField> fields = Driver.all(pair, JTextField.class);
        text(fields.get(0), "second");
        // Every field after the alias gets a distinct value, Part1, Part2 and so on; the last
        // field is then overwritten with a two-letter value.
        for (int i = 1; i < fields.size(); i++) {
            text(fields.get(i), "Part" + i);
        }
        text(fields.get(fields.size() - 1), "US");
        Driver.press(pair, "Create");
        Driver.answer("Security Domain", "OK");
        Driver.until(() -> keys.getSEKeystoreView().getListModel().contains("second"));
        // The ME store began with one key, so 2 means the new pair was also exported to it.
        Driver.until(() -> meKeysOr0() == 2);

        File csr = new File(tmp.getRoot(), "second.csr");
        Driver.press(keys, "Generate CSR");
        JDialog request = Driver.await("Generate Certificate Signing Request");
        text(Driver.all(request, JTextField.class).get(0), csr.getPath());
        Driver.press(request, "Create");
        Driver.answer("Security Manager", "OK");
        // CERTIFICATE REQUEST is part of the PEM header of a signing request.
        assertTrue(new String(Files.readAllBytes(csr.toPath())).contains("CERTIFICATE REQUEST"));

        File other = new File(tmp.getRoot(), "other.sks");
        // A second store with a key entry named imported gives Import Key Pair something to copy
        // in.
        sun.security.tools.keytool.Main.main(new String[] {"-genkeypair", "-alias", "imported",
            "-keyalg", "RSA", "-dname", "CN=Imported", "-keystore", other.getPath(),
            "-storepass", "password"});
        Driver.press(keys, "Import Key Pair");
        Driver.choose("Select the SE keystore", other);
        Driver.answer("Key pairs", "OK");
        Driver.answer("Security Domain", "OK");
        Driver.until(() -> meKeysOr0() == 3);
        // KeyStore.getInstance with a file and a password detects the store type from the file, so
        // this reads keystore.sks as saved.
        KeyStore saved = KeyStore.getInstance(new File(Driver.APPDB, "keystore.sks"),
                "password".toCharArray());
        assertTrue(saved.isKeyEntry("second") && saved.isKeyEntry("imported"));
    }

    /**
     * Any failure while reading counts as 0 keys, so a polling condition never throws and simply
     * keeps waiting.
     */
    private static int meKeysOr0() {
        try {
            return meKeys();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void signsPaymentUpdateFile() throws Exception {
        // The update starts with an old Pay-Signature-RSA-SHA1 value, so the test shows that
        // signing replaces it.
        File update = tmp.newFile("update.jpp");
        Files.write(update.toPath(),
                "Pay-Version: 1.0\nPay-Providers: TEST\nPay-Signature-RSA-SHA1: stale\n".getBytes());
        PaymentKeyTool tool = new PaymentKeyTool(update);
        Driver.press(tool, "Sign");
        Driver.answer("Sign Payment Update", "OK");
        String text = new String(Files.readAllBytes(update.toPath()), "UTF-8");
        // The signed bytes are everything before the certificate attribute; the expected text
        // shows the attributes rewritten in sorted order, one per line, with the old signature
        // left out of that part.
        byte[] signed = text.substring(0, text.indexOf("Pay-Certificate-1-1:")).getBytes("UTF-8");
        assertEquals("Pay-Providers: TEST\nPay-Version: 1.0\n", new String(signed, "UTF-8"));
        assertTrue(Driver.verifies(update, "Pay-Certificate-1-1", "Pay-Signature-RSA-SHA1", signed));
    }
}
