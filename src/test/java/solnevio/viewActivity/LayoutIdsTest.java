package solnevio.viewActivity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.AppInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout the code names is inflated, file by file: each view id a file looks up with
 * findViewById must be in one of the layouts that file names.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutIdsTest {
	private static final Pattern LAYOUT = Pattern.compile("(?<!android\\.)R\\.layout\\.(\\w+)");
	private static final Pattern LOOKUP = Pattern.compile("findViewById\\(\\s*R\\.id\\.(\\w+)");

	private static Set<String> find(Pattern p, String text) {
		Set<String> names = new TreeSet<String>();
		Matcher m = p.matcher(text);
		while (m.find())
			names.add(m.group(1));
		return names;
	}

	private static void collectIds(View v, Set<Integer> ids) {
		ids.add(v.getId());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectIds(((ViewGroup) v).getChildAt(i), ids);
	}

	@Test
	public void everyLookedUpIdIsInTheFilesLayouts() throws Exception {
		new File("/data/data/solnevio.viewActivity").mkdirs();
		AppInfo.loadingActiviyFlag = true;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> problems = new ArrayList<String>();
		List<Path> sources;
		try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
			sources = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path source : sources) {
			String text = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
			Set<String> layouts = find(LAYOUT, text);
			if (layouts.isEmpty())
				continue;
			Set<Integer> ids = new TreeSet<Integer>();
			for (String layout : layouts) {
				try {
					int res = R.layout.class.getField(layout).getInt(null);
					collectIds(inflater.inflate(res, new android.widget.FrameLayout(activity), false), ids);
				} catch (Throwable e) {
					problems.add(source.getFileName() + ": " + layout + " does not inflate: " + e);
				}
			}
			for (String id : find(LOOKUP, text)) {
				if (!ids.contains(R.id.class.getField(id).getInt(null)))
					problems.add(source.getFileName() + ": R.id." + id + " is in none of " + layouts);
			}
		}
		assertTrue(String.join("\n", problems), problems.isEmpty());
	}
}
