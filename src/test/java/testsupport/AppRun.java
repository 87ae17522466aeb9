/*
 * Keeps Robolectric ActivityControllers in a stack, top first, and advances the app only through
 * step, which until, follow and run call. Each step runs the main looper for 20 ms and opens the
 * intent the app last started. It then pops finished activities, resuming the one below, loads the
 * pages WebViews asked for, and draws the top screen. The records a run writes are read at
 * construction and written back by stop, unless a picture folder is given. current, views, texts
 * and show need an activity, so launch comes first.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import recordStore.RecordStoreManager;

import standin.StandIns;

/**
 * Runs the app as a device would, against the stand-in servers of stubs/ on loopback: record
 * systemTab points it at them, the manifest's launcher intent starts it, and each activity it
 * starts is created on top of the last one. Stands in for the device's web engine as well: the
 * page a WebView is asked to load is fetched from the stand-in, its text kept and the WebView's
 * client told it has loaded. With a picture folder, each screen reached is printed (activity
 * and visible texts) and saved as a PNG there.
 */
public class AppRun {
	/** The quote stand-in's address, as record systemTab [2] gives it. */
	public final String quoteUrl;
	/**
	 * push and peek work at the head, so the head is the screen on top.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * The last URL each WebView was fed, so a page is fetched once until the WebView asks for
	 * another.
	 */
	private final Map<WebView, String> loaded = new HashMap<WebView, String>();
	/** The text of each page the WebViews loaded, by URL. */
	public final Map<String, String> pages = new HashMap<String, String>();
	private final File pictures;
	/**
	 * Counts the screens shown, to number the picture files.
	 */
	private int shot;
	/**
	 * The last toast printed, so show prints each toast once.
	 */
	private android.widget.Toast toast;

	/**
	 * Starts the stand-ins once in this VM (the Robolectric sandboxes of the tests share them): the
	 * config server at 8889, where the app asks, the quote server at free ports.
	 */
	public AppRun(File pictures) throws Exception {
		new File("/data/data/solnevio.viewActivity").mkdirs();
		// Robolectric sandboxes share the VM's system properties, so a server started by an
		// earlier test is found here and not started again.
		String url = System.getProperty("apprun.quoteUrl");
		for (int i = 0; url == null; i++) {
			try {
				url = StandIns.startOnce(8889, 0, 0).quoteUrl();
				System.setProperty("apprun.quoteUrl", url);
			} catch (java.net.BindException e) { // another run on this machine has the port: wait for it
				if (i == 300)
					throw e;
				Thread.sleep(500);
			}
		}
		quoteUrl = url;
		this.pictures = pictures;
		if (pictures != null)
			pictures.mkdirs();
		else
			for (String r : RECORDS)
				kept.put(r, RecordStoreManager.getInstance().readRecord(r));
	}

	/** The records a run writes; a test puts them back when it ends. */
	private static final String[] RECORDS = { "systemTab", "connTypeTab", "certificateTab", "mobileTab", "useridTab",
			"userTypeTab", "QSuseridTab", "quoteaddTab" };
	/**
	 * The values of RECORDS found at construction; a null value is written back as "".
	 */
	private final Map<String, String> kept = new HashMap<String, String>();
	/** Intents the app sent to other apps (browser, SMS): no activity of its own. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** Records this device as registered and activated for the mobile, as the activation reply does. */
	public void register(String mobile) throws Exception {
		String reply;
		// Posts the mobile as a form field; the reply's certificate and qsuserid leaves become
		// records, as activation would write them.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:8889/activereg").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("mobile=" + mobile).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		RecordStoreManager.getInstance().insertRecord("mobileTab", mobile);
		RecordStoreManager.getInstance().insertRecord("certificateTab", util.Util.getLeaf(reply, "certificate"));
		RecordStoreManager.getInstance().insertRecord("QSuseridTab", util.Util.getLeaf(reply, "qsuserid"));
	}

	/** The back key pressed and let go on the current screen. */
	public void back() {
		current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
	}

	/** A finger going down and up at (x, y) of the view, given to the screen as a device does. */
	public void touch(View v, float x, float y) {
		// The view's offset makes x and y window coordinates, since the events go to the activity;
		// the up comes 50 ms after the down, a tap rather than a long press.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		current().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		current().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
	}

	/** Writes record systemTab as the settings screen does, using the stand-in quote server. */
	public void pointAtStandIns() {
		// Field [2] is the quote address and [5] is the lock time the settings write, 15 here.
		RecordStoreManager.getInstance().insertRecord("systemTab", "0|1|" + quoteUrl + "|1|0|15|");
	}

	/** Starts the activity the manifest's launcher intent names. */
	public Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(launcher);
	}

	public Activity current() {
		// null before launch and after the last activity is popped.
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Follows the app until an activity of the class is on top, for ten seconds at most. */
	public <T extends Activity> T follow(final Class<T> cls) throws Exception {
		// If time runs out with another activity on top, the cast throws ClassCastException; with
		// none open, null is returned.
		until(() -> cls.isInstance(current()), 10000);
		return cls.cast(current());
	}

	/** Runs the app for the time given. */
	public void run(long ms) throws Exception {
		// The condition never holds, so the whole time is run.
		until(() -> false, ms);
	}

	/** Runs the app (main looper, started activities, page loads) until cond holds or time is up. */
	public boolean until(BooleanSupplier cond, long ms) throws Exception {
		// The limit is wall-clock time; each step also idles the looper 20 ms, so the app's
		// delayed messages move on as the wait goes.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// A step always runs before the first check, so cond sees the app after at least one
			// step.
			step();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			// Gives network threads and the servers real time between steps.
			Thread.sleep(20);
		}
	}

	private void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Taking the intent removes it from the queue; one with a component is opened as an
		// activity of the app, and one without is kept in outside.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null)
			open(next);
		else if (next != null)
			outside.add(next);
		// A loop, because removing one finished activity can uncover another; the one left on top
		// is restarted and resumed as on a device.
		while (!stack.isEmpty() && current().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty())
				stack.peek().restart().resume();
		}
		// Done after the lifecycle work, so a screen uncovered in this step loads its pages at
		// once.
		for (WebView w : views(WebView.class))
			load(w);
		if (current() != null)
			draw(current().getWindow().getDecorView(), null); // a device draws its frames: views paint
	}

	private Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The order a device uses: the lower activity pauses, setup creates, starts and resumes
		// the new one, and only then does the lower one stop.
		ActivityController<? extends Activity> below = stack.peek();
		if (below != null)
			below.pause();
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		if (below != null) {
			below.stop();
			// An activity that finished itself while starting the next one is destroyed here, and
			// remove succeeds only while it is still on the stack.
			if (below.get().isFinishing() && stack.remove(below))
				below.destroy();
		}
		// Runs the messages posted during creation before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return current();
	}

	/** Loads the page the WebView was last asked for, as the device's web engine would. */
	private void load(WebView w) throws Exception {
		String url = shadowOf(w).getLastLoadedUrl();
		// Skips a WebView never asked to load, a URL already loaded, and addresses that are not
		// http, such as goto:: verbs, which tap leaves to the client.
		if (url == null || url.equals(loaded.get(w)) || !url.startsWith("http"))
			return;
		loaded.put(w, url);
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			html = "";
		}
		pages.put(url, html);
		// onPageStarted comes before onPageFinished, in the order a device gives them; with no
		// client, the page text is still kept.
		if (shadowOf(w).getWebViewClient() != null) {
			shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
			shadowOf(w).getWebViewClient().onPageFinished(w, url);
		}
	}

	/** The href of the first link on the current screen's page that starts with prefix. */
	public String link(String prefix) {
		for (WebView w : views(WebView.class)) {
			// Pattern.quote keeps signs like the ? of news? literal; prefix goto::active:: against
			// href="goto::active::x" gives goto::active::x, and only double-quoted hrefs match.
			Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(pages.getOrDefault(loaded.get(w), ""));
			if (m.find())
				return m.group(1);
		}
		return null;
	}

	/** Taps a link of the current screen's page: the WebView's client decides where it goes. */
	public void tap(String href) {
		// Uses the first WebView in tree order, which must have a client; when the client does not
		// take the link, loadUrl records it and the next step fetches it.
		WebView w = views(WebView.class).get(0);
		if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, href))
			w.loadUrl(href);
	}

	public <V extends View> List<V> views(Class<V> cls) {
		List<V> found = new ArrayList<V>();
		if (current() != null)
			collect(current().getWindow().getDecorView(), cls, found);
		return found;
	}

	/**
	 * Depth first with the parent before its children, so the list is in tree order.
	 */
	private static <V extends View> void collect(View v, Class<V> cls, List<V> found) {
		if (cls.isInstance(v))
			found.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), cls, found);
	}

	/** The texts the screen draws (a dialog's on top of its activity's), in drawing order. */
	public List<String> texts() {
		List<String> texts = draw(current().getWindow().getDecorView(), null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it is showing, and its texts follow the activity's.
		if (d != null && d.isShowing())
			texts.addAll(draw(d.getWindow().getDecorView(), null));
		return texts;
	}

	/** Prints the screen: its activity, its texts and the text of its pages; saves its picture. */
	public void show() throws Exception {
		Activity a = current();
		// The third screen shown on HomeViewActivity, for example, is saved as
		// 03-HomeViewActivity.png.
		String name = String.format("%02d-%s", ++shot, a.getClass().getSimpleName());
		System.out.println("== " + a.getClass().getName());
		System.out.println("   texts: " + String.join(" | ", texts()));
		// Printed only for a toast not seen by an earlier show.
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast)
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		toast = ShadowToast.getLatestToast();
		// Tags become spaces and runs of whitespace shrink to one space.
		for (WebView w : views(WebView.class))
			System.out.println("   page " + loaded.get(w) + ": " + pages.getOrDefault(loaded.get(w), "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		File png = new File(pictures, name + ".png");
		draw(a.getWindow().getDecorView(), png);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			draw(d.getWindow().getDecorView(), new File(pictures, name + "-dialog.png"));
		System.out.println("   picture: " + png.getPath());
	}

	/** Draws the view, keeping the texts drawn; saves the picture when png is given. */
	private static List<String> draw(View v, File png) {
		final List<String> texts = new ArrayList<String>();
		// At least 1 by 1, since a view not laid out yet has size 0 and a bitmap cannot be empty.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		// Records every text passed to any drawText or drawTextRun form, then draws it as usual,
		// so the texts come in drawing order.
		Canvas c = new Canvas(b) {
			void keep(CharSequence s) {
				// The byte order mark is removed and the ends trimmed; a blank text is dropped,
				// and so is one equal to the text just kept, so A, A, B gives [A, B].
				String t = s.toString().replace("\uFEFF", "").trim();
				if (t.length() > 0 && (texts.isEmpty() || !texts.get(texts.size() - 1).equals(t)))
					texts.add(t);
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				keep(text);
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				keep(text.substring(start, end));
				super.drawText(text, start, end, x, y, paint);
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				keep(text.subSequence(start, end));
				super.drawText(text, start, end, x, y, paint);
			}

			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				keep(new String(text, index, count));
				super.drawText(text, index, count, x, y, paint);
			}

			@Override
			public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x,
					float y, boolean isRtl, Paint paint) {
				keep(new String(text, index, count));
				super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
			}

			@Override
			public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x,
					float y, boolean isRtl, Paint paint) {
				keep(text.subSequence(start, end));
				super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
			}
		};
		v.draw(c);
		if (png != null) {
			try (FileOutputStream out = new FileOutputStream(png)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return texts;
	}

	/** Destroys the activities left; a test puts back the records it found. */
	public void stop() {
		while (!stack.isEmpty()) {
			try {
				// Destroys the screens from the top down, and goes on past an activity that throws
				// because it has already gone.
				stack.pop().pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity that has finished itself already
			}
		}
		// Only the records kept at construction are written back, so with a picture folder nothing
		// is written.
		for (Map.Entry<String, String> r : kept.entrySet())
			RecordStoreManager.getInstance().insertRecord(r.getKey(), r.getValue() == null ? "" : r.getValue());
	}
}
