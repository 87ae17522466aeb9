/*
 * Reads the properties file of Robolectric's test config, finds R.txt next to the resource package
 * it names, and checks every line both ways. Reflection on R's nested class for the type must give
 * the same id, and the runtime Resources must give back the qualified name for that id.
 */
package solnevio.viewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * aapt packages src/main/res (pom.xml, execution aapt) and lists the ids it gave in R.txt: each
 * is the id R.java gives the same name, and Robolectric finds that name under it in the package.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void everyIdAaptGivesIsTheOneOfRJava() throws Exception {
		Properties config = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		Path rTxt = Paths.get(config.getProperty("android_resource_apk")).resolveSibling("R.txt");
		List<String> lines = Files.readAllLines(rTxt);
		assertTrue(rTxt + " is empty", !lines.isEmpty());
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (String line : lines) {
			String[] f = line.split(" "); // int <type> <name> <id>
			// Integer.decode reads the hex id with its 0x prefix; a line "int id confirm
			// 0x7f0a0001", for example, must match R.id.confirm and be named
			// solnevio.viewActivity:id/confirm.
			int id = Integer.decode(f[3]);
			assertEquals(line, Class.forName(R.class.getName() + "$" + f[1]).getField(f[2]).getInt(null), id);
			assertEquals(line, "solnevio.viewActivity:" + f[1] + "/" + f[2], res.getResourceName(id));
		}
	}
}
