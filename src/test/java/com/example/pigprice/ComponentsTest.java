package com.example.pigprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.pigprice.zj.PhoneStatReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ComponentsTest extends AppTestCase {

	@Test
	public void phoneStateBroadcastPutsTheOverlayUp() {
		Context app = RuntimeEnvironment.getApplication();
		Intent ring = new Intent("android.intent.action.PHONE_STATE");
		assertEquals(PhoneStatReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(ring, 0).get(0).activityInfo.name);
		app.sendBroadcast(ring);
		idle();
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		assertTrue(((TextView) views.get(views.size() - 1)).getText().toString().startsWith("这是悬浮窗口"));
	}

	@Test
	public void filterPopupFillsItsSpinnersAndCallsItsListeners() {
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
		assertEquals(4, ((Spinner) content.findViewById(R.id.spinner_pro)).getCount());
		select((Spinner) content.findViewById(R.id.spinner_city), "潍坊");
		assertEquals("寿光", ((Spinner) content.findViewById(R.id.spinner_quxian)).getItemAtPosition(1).toString());
		select((Spinner) content.findViewById(R.id.spinner_pz), "豆粕");
		Spinner category = (Spinner) content.findViewById(R.id.spinner_pz_lb);
		assertEquals("46%蛋白", category.getItemAtPosition(2).toString());
		select((Spinner) content.findViewById(R.id.spinner_sj), "近一周");
		content.findViewById(R.id.go_jgdt).performClick();
		assertEquals("time 近一周", calls.get(calls.size() - 2));
		assertEquals("查询", calls.get(calls.size() - 1));
	}
}
