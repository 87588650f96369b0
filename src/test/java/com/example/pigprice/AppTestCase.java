package com.example.pigprice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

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

	/** The data the stand-in starts from: the data file, unless a test changes it. */
	protected JSONObject data() throws Exception {
		return PriceServer.readData();
	}

	@Before
	public void startServer() throws Exception {
		serve(data());
	}

	/** Restarts the stand-in with other data. */
	protected void serve(JSONObject data) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new PriceServer(data);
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
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static void select(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(text)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(text + " not in spinner");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list of a screen with a PullDownView. */
	protected static ListView list(Activity activity) {
		return ((PullDownView) activity.findViewById(R.id.pull_down_view)).getListView();
	}

	protected static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Runs the main looper until the condition holds: the lists load in worker threads that sleep 2 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
