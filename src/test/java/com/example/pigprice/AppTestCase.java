package com.example.pigprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import pigserver.PriceServer;

/** Runs each test against a fresh stand-in server on 127.0.0.1, which the app reaches through pigprice.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected PriceServer server;
	private HttpServer notFound;
	// on a phone an exception that ends a worker thread ends the app: here it fails the test
	private final List<Throwable> crashes = new ArrayList<Throwable>();

	/** The data the stand-in starts from: the data file, unless a test changes it. */
	protected JSONObject data() throws Exception {
		return PriceServer.readData();
	}

	@Before
	public void startServer() throws Exception {
		// Catches uncaught exceptions from every thread. stopServer fails the test if any arrived.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		serve(data());
	}

	/** Restarts the stand-in with other data. */
	protected void serve(JSONObject data) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new PriceServer(data);
		// Port 0 takes a free port, and each restart points the property at the new one.
		System.setProperty("pigprice.server", server.start(0));
	}

	/** A quote of the data file's kind, dated days from today. */
	protected static JSONObject quote(int day, String time, String type, String price, String province, String cs, String qx) throws Exception {
		return new JSONObject().put("day", day).put("time", time).put("type", type).put("price", price).put("amount", "10")
				.put("name", "测试" + type).put("phone", "13900000000").put("show", "0").put("province", province)
				.put("cs", cs).put("qx", qx).put("want", "出售");
	}

	// pigprice.server keeps pointing here: a list's worker thread that wakes after the test reaches nothing
	@After
	public void stopServer() {
		server.stop();
		if (notFound != null) {
			notFound.stop(0);
		}
		// Comparing the list's text puts the exceptions themselves into the failure message.
		assertEquals("worker threads that crashed", "[]", crashes.toString());
	}

	/** Points the app at a server that has none of its pages: every request gets 404. */
	protected void serveNotFound() throws Exception {
		// No handler is registered, so every path answers 404. Port 0 takes a free port.
		notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		notFound.start();
		System.setProperty("pigprice.server", "http://127.0.0.1:" + notFound.getAddress().getPort());
	}

	protected static Set<Thread> threads() {
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Runs the main looper and waits for the worker threads started since the snapshot, until none is running. */
	protected static void settle(Set<Thread> before) throws InterruptedException {
		// Repeats after any join, because a finished worker may have posted work to the main
		// looper that starts further workers. Ends on a pass that finds no new live worker.
		for (boolean joined = true; joined;) {
			idle();
			joined = false;
			for (Thread thread : threads()) {
				// "Thread-" is the default name of an unnamed Thread, so only plain worker threads
				// are waited on. Each join is capped at 20 s.
				if (!before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
					thread.join(20000);
					joined = true;
				}
			}
		}
	}

	/** A long pull down from the top of the list, as a finger does it. */
	protected static void pullDown(PullDownView pull) {
		long t = SystemClock.uptimeMillis();
		// Down near the top at y 5, then a move to y 300 and release, 50 ms apart.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity that the last startActivity asked for, built and started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails if nothing was started or a different activity was.
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Selects the item, once the worker thread that loads the spinner's regions has put it there. */
	protected static void select(Spinner spinner, String text) throws InterruptedException {
		waitFor(text + " in spinner", () -> {
			for (int i = 0; i < spinner.getCount(); i++) {
				if (spinner.getItemAtPosition(i).toString().equals(text)) {
					spinner.setSelection(i);
					// Runs the main looper so the spinner's selection listener fires before
					// returning.
					idle();
					return true;
				}
			}
			return false;
		});
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text that a worker thread posts. */
	protected static void waitForText(Activity activity, int id, String expected) throws InterruptedException {
		waitFor("\"" + expected + "\"", () -> expected.equals(text(activity, id)));
	}

	/** The list of a screen with a PullDownView. */
	protected static ListView list(Activity activity) {
		return ((PullDownView) activity.findViewById(R.id.pull_down_view)).getListView();
	}

	protected static int rows(ListView list) {
		// Footer rows are excluded. For example, 10 rows plus a loading footer gives getCount 11
		// and returns 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Runs the main looper until the condition holds: the lists load in worker threads that sleep 2 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor("the condition", condition);
	}

	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 20 s limit. Polls every 50 ms and runs the main looper each time, so posted results
		// reach the views.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
