/*
 * Runs the app inside Robolectric against a local PriceServer, for looking at by hand: nothing is
 * asserted, and everything goes to standard output and PNG files. The server's base address is put
 * in the pigprice.server system property before MainActivity is built. A tapped screen is not
 * built by the click itself: its intent is read back from the shadow, and the named class is built
 * as a second activity.
 */
package com.example.pigprice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pigserver.PriceServer;

/**
 * The start: Robolectric is the app's host. Starts the stand-in server, builds MainActivity, prints the
 * grid's entries and saves target/main.png. With -Dtap=NAME it then taps that entry, prints what the
 * screen shows and saves target/tap.png. Run by: mvn test -Dtest=Launch [-Dtap=今日报价]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launch {

	@Test
	public void launch() throws Exception {
		PriceServer server = new PriceServer(PriceServer.readData());
		// start(0) returns the address string kept in the property; NewsTest uses that same
		// property as the prefix of loaded URLs.
		System.setProperty("pigprice.server", server.start(0));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item is a map whose ItemText key holds the label; entries print
			// numbered from 1.
			System.out.println("天天猪价 " + (i + 1) + ". " + ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"));
		}
		save(main, "main");
		String tap = System.getProperty("tap");
		// Without -Dtap the condition fails at once; a label shared by several entries would tap
		// each of them.
		for (int i = 0; tap != null && i < grid.getAdapter().getCount(); i++) {
			if (tap.equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
				@SuppressWarnings("unchecked")
				Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
				// Twenty rounds of a 100 ms sleep and a main-looper idle, about two seconds: the
				// sleep lets background work run, and the idle runs what it posted to the main
				// thread.
				for (int t = 0; t < 20; t++) {
					Thread.sleep(100);
					Shadows.shadowOf(Looper.getMainLooper()).idle();
				}
				print(screen.getWindow().getDecorView());
				save(screen, "tap");
			}
		}
		server.stop();
	}

	/**
	 * Depth first: a view that is not VISIBLE is skipped with its whole subtree, and only
	 * TextViews (buttons included) with non-empty text are printed, indented two spaces.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view's laid-out size sets the bitmap size; the PNG is written under target,
		// which must already exist.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}
}
