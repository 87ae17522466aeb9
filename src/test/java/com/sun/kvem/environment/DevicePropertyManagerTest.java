/*
 * Checks DevicePropertyManager on device folders written to a temporary directory.
 * getPropertiesResource expands include lines in file order, so later assignments override earlier
 * ones. A device is either a folder holding a properties file of the same name or an entry in a
 * folder's index.txt, which names the device.
 */
package com.sun.kvem.environment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class DevicePropertyManagerTest {

    static {
        // The static block runs before any test method, so code in this package that reads
        // kvem.home finds the toolkit folder when the property is not given.
        if (System.getProperty("kvem.home") == null) {
            System.setProperty("kvem.home", "toolkit");
        }
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        // Written as ISO-8859-1, the encoding java.util.Properties uses to load byte streams.
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    }

    @Test
    public void includeLinesInsertTheNamedFilesInPlace() throws Exception {
        File dir = Files.createTempDirectory("devices").toFile();
        // Trace: Phone sets width 1, then base pulls in screen (width 96, colorCount 2), base then
        // sets isColor false and width 128, and Phone finally sets isColor true. This gives 128,
        // true and 2.
        write(new File(dir, "common/screen.properties"), "screen.width: 96\ncolorCount: 2\n");
        write(new File(dir, "common/base.properties"),
            "include screen.properties\nisColor: false\nscreen.width: 128\n");
        write(new File(dir, "Phone/Phone.properties"),
            "screen.width: 1\ninclude ../common/base.properties\nisColor: true\n");

        Properties p = DevicePropertyManager.getPropertiesResource(null,
            new File(dir, "Phone/Phone.properties").toURI().toURL().toString());
        // a later line wins, and an included file counts where its include line stands
        assertEquals("128", p.getProperty("screen.width"));
        assertEquals("true", p.getProperty("isColor"));
        assertEquals("2", p.getProperty("colorCount"));
    }

    @Test
    public void devicesAreFolderFilesOrIndexEntries() throws Exception {
        File dir = Files.createTempDirectory("devices").toFile();
        write(new File(dir, "Phone/Phone.properties"), "screen.width: 1\n");
        // A file whose name differs from its folder's is not a device.
        write(new File(dir, "Other/Wrong.properties"), "screen.width: 2\n");
        // index.txt maps a file name to a display name, which becomes the device name in the list.
        write(new File(dir, "Family/index.txt"), "small.properties=Small Phone\n");
        write(new File(dir, "Family/small.properties"), "screen.width: 3\n");

        DevicePropertyManager devices = new DevicePropertyManager(dir);
        // Phone comes first and the index entry second; Other adds nothing.
        assertArrayEquals(new String[] { "Phone", "Small Phone" }, devices.getDeviceList());
        assertEquals("3", devices.getDeviceProperties("Small Phone").getProperty("screen.width"));
    }
}
