package com.example.pigprice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.pigprice.zj.PhoneStatReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ComponentsTest extends AppTestCase {

	private static int overlays(Context app) {
		int overlays = 0;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("这是悬浮窗口")) {
				overlays++;
			}
		}
		return overlays;
	}

	@Test
	public void phoneStateBroadcastPutsTheOverlayUpUntilTheCallEnds() {
		Context app = RuntimeEnvironment.getApplication();
		Intent ring = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		// First confirms that the manifest routes PHONE_STATE to PhoneStatReceiver, so the
		// broadcasts below reach it.
		assertEquals(PhoneStatReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(ring, 0).get(0).activityInfo.name);
		app.sendBroadcast(ring);
		idle();
		// A second ringing broadcast must not add a second overlay.
		app.sendBroadcast(ring);
		idle();
		assertEquals(1, overlays(app));
		// The idle state removes the overlay.
		app.sendBroadcast(new Intent(ring).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle();
		assertEquals(0, overlays(app));
	}

	// a server without the pages answers 404: the popup opens with empty regions
	@Test
	public void filterPopupOfAServerWithoutThePages() throws Exception {
		MainActivity activity = start(MainActivity.class);
		// The 404 server is set after MainActivity starts, so only the popup's own loads fail.
		serveNotFound();
		Set<Thread> before = threads();
		SelectPicPopupWindow popup = new SelectPicPopupWindow(activity, v -> { }, null, null);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		settle(before);
		// Regions stay empty, while the product spinner still has its five items.
		assertEquals(0, ((Spinner) popup.getContentView().findViewById(R.id.spinner_pro)).getCount());
		assertEquals(5, ((Spinner) popup.getContentView().findViewById(R.id.spinner_pz)).getCount());
	}

	@Test
	public void filterPopupFillsItsSpinnersAndCallsItsListeners() throws Exception {
		MainActivity activity = start(MainActivity.class);
		List<String> calls = new ArrayList<String>();
		AdapterView.OnItemSelectedListener time = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				calls.add("time " + parent.getItemAtPosition(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		SelectPicPopupWindow popup = new SelectPicPopupWindow(activity, v -> calls.add("查询"), time, null);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		idle();
		View content = popup.getContentView();
		Spinner provinces = (Spinner) content.findViewById(R.id.spinner_pro);
		waitFor(() -> provinces.getCount() == 4);
		select((Spinner) content.findViewById(R.id.spinner_city), "潍坊");
		Spinner counties = (Spinner) content.findViewById(R.id.spinner_quxian);
		waitFor(() -> counties.getCount() == 2);
		assertEquals("寿光", counties.getItemAtPosition(1).toString());
		select((Spinner) content.findViewById(R.id.spinner_pz), "豆粕");
		Spinner category = (Spinner) content.findViewById(R.id.spinner_pz_lb);
		// Choosing a product fills its category spinner without a wait, so the third entry is read
		// at once.
		assertEquals("46%蛋白", category.getItemAtPosition(2).toString());
		select((Spinner) content.findViewById(R.id.spinner_sj), "近一周");
		content.findViewById(R.id.go_jgdt).performClick();
		// The time listener passed in receives the chosen item, and the query button's listener is
		// called last.
		assertEquals("time 近一周", calls.get(calls.size() - 2));
		assertEquals("查询", calls.get(calls.size() - 1));
	}
}
