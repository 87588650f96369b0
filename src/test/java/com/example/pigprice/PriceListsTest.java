/*
 * Drives PriceIndexActivity, PriceLsActivity and PriceFxActivity through their filter popups,
 * against the data file's quotes plus four more. The tiaojian view opens menuWindow; spinners are
 * set, go_jgdt sends the query, and the test waits until the list shows the expected rows before
 * reading columns of the row maps. filterRules skips the list and calls init(0) for the rows
 * directly. Other tests cover paging, row details, a start without network, 404 answers and a
 * pull-down refresh.
 */
package com.example.pigprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PriceListsTest extends AppTestCase {

	// the data file's 9 quotes and 4 more: 13, two pages
	@Override
	protected JSONObject data() throws Exception {
		JSONObject data = super.data();
		// Thirteen quotes make a full first page of ten and a second page of three, as
		// bottomLoadsTheNextPageOnce expects.
		data.getJSONArray("quotes").put(quote(0, "06:00", "1_1", "15.80", "SD", "3701", "370103"))
				.put(quote(-5, "06:00", "2_2", "2.30", "JS", "", ""))
				.put(quote(-6, "06:00", "2_3", "2.20", "JS", "", ""))
				.put(quote(-7, "06:00", "3_3", "3.90", "JS", "", ""));
		return data;
	}

	/**
	 * Row values as strings, with footer views left out of the count; a missing key shows as
	 * "null".
	 */
	@SuppressWarnings("unchecked")
	private static List<String> column(ListView list, String key) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			values.add(String.valueOf(((Map<String, Object>) list.getItemAtPosition(i)).get(key)));
		}
		return values;
	}

	/**
	 * The same for rows that init returns, which never went through a list.
	 */
	private static List<String> column(List<HashMap<String, Object>> rows, String key) {
		List<String> values = new ArrayList<String>();
		for (HashMap<String, Object> row : rows) {
			values.add(String.valueOf(row.get(key)));
		}
		return values;
	}

	@Test
	public void newestQuotesFilterAndDetail() throws Exception {
		PriceIndexActivity index = start(PriceIndexActivity.class);
		ListView list = list(index);
		// The first page holds ten of the thirteen quotes.
		waitFor(() -> rows(list) == 10);
		assertEquals("肥猪——外三元", column(list, "show_title").get(0));

		index.findViewById(R.id.tiaojian).performClick();
		View popup = index.menuWindow.getContentView();
		// Chosen from kind down to district, and the list must shrink to the two quotes that match
		// all five choices.
		select((Spinner) popup.findViewById(R.id.spinner_pz), "肥猪");
		select((Spinner) popup.findViewById(R.id.spinner_pz_lb), "外三元");
		select((Spinner) popup.findViewById(R.id.spinner_pro), "山东");
		select((Spinner) popup.findViewById(R.id.spinner_city), "济南");
		select((Spinner) popup.findViewById(R.id.spinner_quxian), "历下");
		popup.findViewById(R.id.go_jgdt).performClick();
		waitFor(() -> rows(list) == 2);
		assertEquals("[山东济南历下 报价：15.60元/元, 山东济南历下 报价：15.00元/元]", column(list, "show_nr").toString());

		// The detail's fields fill in later, so the test waits on the name before reading the
		// rest.
		Shadows.shadowOf(list).performItemClick(0);
		CollectPriceDetailActivity detail = next(index, CollectPriceDetailActivity.class);
		waitForText(detail, R.id.pricedetail_username, "张三");
		assertEquals("13800000001", text(detail, R.id.pricedetail_phone));
		assertEquals("外三元", text(detail, R.id.pricedetail_lb));
		assertEquals("山东济南历下", text(detail, R.id.pricedetail_local));

		// a new popup left at its defaults searches the whole list again
		index.findViewById(R.id.tiaojian).performClick();
		// The idle lets the new popup's queued main-thread work run before go_jgdt is pressed.
		idle();
		index.menuWindow.getContentView().findViewById(R.id.go_jgdt).performClick();
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void filterRules() throws Exception {
		PriceIndexActivity index = start(PriceIndexActivity.class);
		index.findViewById(R.id.tiaojian).performClick();
		View popup = index.menuWindow.getContentView();
		select((Spinner) popup.findViewById(R.id.spinner_pz), "玉米");
		// init(0) returns the first page's rows for the popup's current choices at once, so each
		// spinner step can be counted: three 玉米 rows, then one when its kind is chosen.
		assertEquals(3, column(index.init(0), "show_title").size());
		select((Spinner) popup.findViewById(R.id.spinner_pz_lb), "水分15%以下");
		assertEquals("[玉米——水分15%以下]", column(index.init(0), "show_title").toString());

		select((Spinner) popup.findViewById(R.id.spinner_pz), "肥猪");
		select((Spinner) popup.findViewById(R.id.spinner_pro), "山东");
		select((Spinner) popup.findViewById(R.id.spinner_city), "济南");
		assertEquals(3, index.init(0).size());
		select((Spinner) popup.findViewById(R.id.spinner_quxian), "历下");
		assertEquals(2, index.init(0).size());

		// With the city back at its prompt and 历下 still set, the count is six, more than the city
		// alone gave, so the leftover district no longer narrows.
		select((Spinner) popup.findViewById(R.id.spinner_city), "请选择地市");
		assertEquals(6, index.init(0).size());
		select((Spinner) popup.findViewById(R.id.spinner_quxian), "请选择区县");
		select((Spinner) popup.findViewById(R.id.spinner_pro), "请选择省份");
		select((Spinner) popup.findViewById(R.id.spinner_pz), "请选择品种");
		// With every spinner at its prompt, the first page is full again.
		assertEquals(10, index.init(0).size());
		select((Spinner) popup.findViewById(R.id.spinner_sj), "48小时");
		// %tF prints yyyy-MM-dd, so plain string comparison orders the dates; two days is 2 ×
		// 86,400,000 ms.
		String twoDaysAgo = String.format("%tF", System.currentTimeMillis() - 2 * 86400000L);
		for (String time : column(index.init(0), "show_time")) {
			assertTrue(time, time.compareTo(twoDaysAgo) >= 0);
		}
		assertEquals(7, index.init(0).size());
	}

	@Test
	public void bottomLoadsTheNextPageOnce() throws Exception {
		PriceIndexActivity index = start(PriceIndexActivity.class);
		ListView list = list(index);
		waitFor(() -> rows(list) == 10);
		list.setSelection(9);
		// Page two brings the remaining three, and no wid may repeat.
		waitFor(() -> rows(list) == 13);
		assertEquals(13, new HashSet<String>(column(list, "wid")).size());
		Thread.sleep(2500); // the empty third page
		idle();
		// Still thirteen after the wait: the empty page added no rows.
		assertEquals(13, rows(list));
	}

	@Test
	public void historyThroughThePopup() throws Exception {
		PriceLsActivity ls = start(PriceLsActivity.class);
		ListView list = list(ls);
		// today's pigs in 山东, by hour: a row for each hour and kind quoted so far
		waitFor(() -> column(list, "show_title").contains("肥猪——内三元"));
		assertTrue(column(list, "show_time").get(0).endsWith(":00"));

		ls.findViewById(R.id.tiaojian).performClick();
		View popup = ls.menuWindow.getContentView();
		select((Spinner) popup.findViewById(R.id.spinner_pz), "肥猪");
		select((Spinner) popup.findViewById(R.id.spinner_pz_lb), "外三元");
		select((Spinner) popup.findViewById(R.id.spinner_pro), "山东");
		select((Spinner) popup.findViewById(R.id.spinner_sj), "天数");
		// With 天数 chosen, starttime opens a DatePickerDialog, which is fetched as the latest
		// dialog.
		popup.findViewById(R.id.starttime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar.MONTH and the picker's month are both zero-based, so the value passes through
		// unchanged.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		popup.findViewById(R.id.go_jgdt).performClick();
		// The wait is on 肥猪——内三元 leaving the list, because that row belongs only to the first
		// query's results.
		waitFor(() -> !column(list, "show_title").contains("肥猪——内三元"));
		assertEquals("[山东 均价：15.53, 山东 均价：15.00]", column(list, "show_nr").toString());
		// The second row is dated yesterday, the start date picked above.
		assertEquals(String.format("%tF", yesterday), column(list, "show_time").get(1));

		// a new popup shows today in both date fields and 请选择品种: today's pigs of each kind
		ls.findViewById(R.id.tiaojian).performClick();
		idle();
		popup = ls.menuWindow.getContentView();
		select((Spinner) popup.findViewById(R.id.spinner_pro), "山东");
		select((Spinner) popup.findViewById(R.id.spinner_sj), "天数");
		popup.findViewById(R.id.go_jgdt).performClick();
		waitFor(() -> column(list, "show_title").contains("肥猪——内三元"));
		assertEquals("[山东 均价：14.80, 山东 均价：15.53]", column(list, "show_nr").toString());

		// 济南 chosen, then the province changed to 河南: the hidden city is not sent
		ls.findViewById(R.id.tiaojian).performClick();
		idle();
		popup = ls.menuWindow.getContentView();
		select((Spinner) popup.findViewById(R.id.spinner_pz), "玉米");
		select((Spinner) popup.findViewById(R.id.spinner_pz_lb), "水分15%以下");
		select((Spinner) popup.findViewById(R.id.spinner_pro), "山东");
		select((Spinner) popup.findViewById(R.id.spinner_sj), "天数");
		select((Spinner) popup.findViewById(R.id.spinner_city), "济南");
		select((Spinner) popup.findViewById(R.id.spinner_pro), "河南");
		popup.findViewById(R.id.go_jgdt).performClick();
		waitFor(() -> !column(list, "show_title").contains("肥猪——内三元"));
		assertEquals("[河南 均价：2.45]", column(list, "show_nr").toString());
	}

	/**
	 * Opens the button's MultiChoicDialog and clicks every row whose text equals one of texts;
	 * names that are not found are passed over. OK must then close the dialog.
	 */
	private static void check(Button button, String... texts) {
		button.performClick();
		MultiChoicDialog dialog = (MultiChoicDialog) ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.listView);
		for (String text : texts) {
			for (int i = 0; i < items.getCount(); i++) {
				if (items.getItemAtPosition(i).toString().equals(text)) {
					Shadows.shadowOf(items).performItemClick(i);
				}
			}
		}
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void analysisByProvinceThenCity() throws Exception {
		PriceFxActivity fx = start(PriceFxActivity.class);
		ListView list = list(fx);
		waitFor(() -> rows(list) == 9);

		fx.findViewById(R.id.tiaojian).performClick();
		View popup = fx.menuWindow.getContentView();
		// list_city fills later; waiting here gives the city dialog opened below rows to tick.
		waitFor(() -> !fx.menuWindow.list_city.isEmpty());
		select((Spinner) popup.findViewById(R.id.spinner_pz_fx), "肥猪");
		Button provinces = (Button) popup.findViewById(R.id.multi_pro);
		check(provinces, "山东");
		// The button lists each ticked name followed by a comma.
		assertEquals("山东,", provinces.getText().toString());
		popup.findViewById(R.id.go_jgdt).performClick();
		waitFor(() -> rows(list) == 2);
		assertEquals("[山东均价：15.40, 山东均价：14.90]", column(list, "show_nr").toString());

		Button cities = (Button) popup.findViewById(R.id.multi_city);
		cities.performClick();
		MultiChoicDialog dialog = (MultiChoicDialog) ShadowDialog.getLatestDialog();
		// Row 1 is ticked and then Cancel pressed: the tick is dropped and the button keeps its
		// prompt.
		Shadows.shadowOf((ListView) dialog.findViewById(R.id.listView)).performItemClick(1);
		dialog.findViewById(R.id.btnCancel).performClick();
		assertEquals("请选择城市", cities.getText().toString());
		check(cities, "济南", "潍坊");
		assertEquals("济南,潍坊,", cities.getText().toString());
		popup.findViewById(R.id.go_jgdt).performClick();
		// The province filter and the city filter both give two rows, so the wait is on a
		// city-level row instead of on the count.
		waitFor(() -> column(list, "show_nr").contains("山东潍坊均价：14.90"));
		assertEquals("[山东济南均价：15.47, 山东潍坊均价：14.90]", column(list, "show_nr").toString());

		// a new popup with nothing ticked: one row per province and kind again
		fx.findViewById(R.id.tiaojian).performClick();
		idle();
		fx.menuWindow.getContentView().findViewById(R.id.go_jgdt).performClick();
		waitFor(() -> rows(list) == 9);
	}

	// started without network, the screens still query once the filter is used
	@Test
	public void filterQueriesAfterAStartWithoutNetwork() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the index screen toasts at start, and the info stays null for the
		// rest of the test, yet each popup query must still fill its list.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PriceIndexActivity index = start(PriceIndexActivity.class);
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		PriceLsActivity ls = start(PriceLsActivity.class);
		PriceFxActivity fx = start(PriceFxActivity.class);
		index.findViewById(R.id.tiaojian).performClick();
		index.menuWindow.getContentView().findViewById(R.id.go_jgdt).performClick();
		ls.findViewById(R.id.tiaojian).performClick();
		View popup = ls.menuWindow.getContentView();
		select((Spinner) popup.findViewById(R.id.spinner_pro), "山东");
		select((Spinner) popup.findViewById(R.id.spinner_sj), "天数");
		popup.findViewById(R.id.go_jgdt).performClick();
		fx.findViewById(R.id.tiaojian).performClick();
		fx.menuWindow.getContentView().findViewById(R.id.go_jgdt).performClick();
		waitFor(() -> rows(list(index)) == 10);
		waitFor(() -> rows(list(ls)) == 2);
		waitFor(() -> rows(list(fx)) == 9);
	}

	// a server without the pages answers 404: empty lists and filters, and the screens go on
	@Test
	public void aServerWithoutThePagesGivesEmptyListsAndFilters() throws Exception {
		serveNotFound();
		Set<Thread> before = threads();
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(start(PriceIndexActivity.class));
		screens.add(start(PriceLsActivity.class));
		screens.add(start(PriceFxActivity.class));
		for (Activity screen : screens) {
			screen.findViewById(R.id.tiaojian).performClick();
		}
		settle(before);
		// Only the prompt entry is left in the spinners, and the province list is empty, because
		// the 404s supplied no places.
		assertEquals(1, ((Spinner) ((PriceIndexActivity) screens.get(0)).menuWindow.getContentView().findViewById(R.id.spinner_pro)).getCount());
		assertEquals(1, ((Spinner) ((PriceLsActivity) screens.get(1)).menuWindow.getContentView().findViewById(R.id.spinner_city)).getCount());
		assertTrue(((PriceFxActivity) screens.get(2)).menuWindow.list_pro.isEmpty());
		((PriceIndexActivity) screens.get(0)).menuWindow.getContentView().findViewById(R.id.go_jgdt).performClick();
		((PriceLsActivity) screens.get(1)).menuWindow.getContentView().findViewById(R.id.go_jgdt).performClick();
		((PriceFxActivity) screens.get(2)).menuWindow.getContentView().findViewById(R.id.go_jgdt).performClick();
		// Settled again after the three queries: every list stays empty and no screen is
		// finishing.
		settle(before);
		for (Activity screen : screens) {
			assertEquals(0, rows(list(screen)));
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void pullDownRefreshesWithoutThePopup() throws Exception {
		PriceFxActivity fx = start(PriceFxActivity.class);
		PullDownView pull = (PullDownView) fx.findViewById(R.id.pull_down_view);
		waitFor(() -> rows(pull.getListView()) == 9);
		// The new server holds only the data file's quotes. The pull must reload from it without
		// the popup, and the count drops from nine to six once the four extra quotes are gone.
		server.stop();
		serve(super.data());
		pullDown(pull);
		waitFor(() -> rows(pull.getListView()) == 6);
		assertFalse(fx.isFinishing());
	}
}
