/*
 * Runs AppRun with a picture folder named start under buildDir (target by default) and loops until
 * HomeViewActivity is on top. On each screen it taps an activation link if the page has one, then
 * waits up to 20 seconds for a different activity, failing with the name of the one that stays. It
 * lets each new screen run 1.5 seconds before printing and saving it. stop runs in finally, so the
 * activities are destroyed even when the start fails.
 */
package solnevio.viewActivity;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.AppRun;

/**
 * The start (README, "Android app: start"): starts the stand-in servers on loopback, points the
 * app at them through record systemTab, launches the manifest's launcher activity and follows the
 * app to its home screen, printing each screen reached and saving its picture under
 * target/start/. A new device registers first: the start taps the activation link of the
 * registration page. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		AppRun app = new AppRun(new File(System.getProperty("buildDir", "target"), "start"));
		try {
			app.pointAtStandIns();
			app.launch();
			app.show();
			while (!(app.current() instanceof HomeViewActivity)) {
				String active = app.link("goto::active::");
				if (active != null) {
					System.out.println("   tap: " + active);
					app.tap(active);
				}
				Activity before = app.current();
				if (!app.until(() -> app.current() != before, 20000))
					throw new AssertionError("the app stays on " + before.getClass().getName());
				app.run(1500);
				app.show();
			}
		} finally {
			app.stop();
		}
	}
}
