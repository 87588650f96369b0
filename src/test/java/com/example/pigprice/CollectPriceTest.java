/*
 * Robolectric tests for the quote flow: the contact form in CollectPriceActivity, the price table
 * it opens, and how a saved quote then appears in today's list, the price index and the detail
 * screen. form fills the contact screen with a hidden phone number, a county in Shandong and the
 * purchase choice, then returns the started table screen. The other tests check that an empty
 * table and a form without a phone number are refused, without anything being posted or any screen
 * opened.
 */
package com.example.pigprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class CollectPriceTest extends AppTestCase {

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// the second of the radio button's group
	private static void clickOther(android.app.Activity activity, int id) {
		((ViewGroup) activity.findViewById(id).getParent()).getChildAt(1).performClick();
	}

	private CollectPriceTableActivity form(String name, String phone) throws Exception {
		CollectPriceActivity form = start(CollectPriceActivity.class);
		type(form, R.id.username, name);
		type(form, R.id.mobilephone, phone);
		// The second radio of each group hides the phone and picks purchase; the detail screen
		// later shows these as not public and as 收购.
		clickOther(form, R.id.show);
		select((Spinner) form.findViewById(R.id.spinner_province), "山东");
		select((Spinner) form.findViewById(R.id.spinner_cs), "济南");
		select((Spinner) form.findViewById(R.id.spinner_qx), "历下");
		clickOther(form, R.id.sale);
		form.findViewById(R.id.go_baojiaduixiang).performClick();
		return next(form, CollectPriceTableActivity.class);
	}

	@Test
	public void quoteOfTwoProductsIsSavedAndListed() throws Exception {
		CollectPriceTableActivity table = form("刘一", "13700000007");
		type(table, R.id.price_wsy, "16.10");
		type(table, R.id.amount_wsy, "20");
		type(table, R.id.price_wsyzz, "35.00");
		select((Spinner) table.findViewById(R.id.spinner_wsyzz), "20-30公斤");
		table.findViewById(R.id.savePrice).performClick();
		// Saving posts on a worker thread. The table then finishes and reopens the form, whose
		// toast carries the result.
		waitFor(table::isFinishing);
		next(table, CollectPriceActivity.class);
		assertEquals("报价成功，感谢你对天天猪价的支持！", ShadowToast.getTextOfLatestToast());

		TodayCollectPriceActivity today = TodayPriceTest.today();
		// Row 1 of today's list is the new quote: region, breed, want, price and name.
		assertEquals("山东济南历下 外三元 收购 16.10 刘一", today.listView.getAdapter().getItem(1));

		PriceIndexActivity list = start(PriceIndexActivity.class);
		// The piglet quote, titled with its weight class, and the fattening pig quote become
		// separate rows.
		List<HashMap<String, Object>> rows = list.init(0);
		assertEquals("仔猪——外三元20-30公斤", rows.get(0).get("show_title"));
		assertEquals("肥猪——外三元", rows.get(1).get("show_title"));
		assertEquals("山东济南历下 报价：16.10元/元", rows.get(1).get("show_nr"));

		CollectPriceDetailActivity detail = start(CollectPriceDetailActivity.class,
				new Intent().putExtra("wid", (String) rows.get(1).get("wid")));
		waitForText(detail, R.id.pricedetail_username, "刘一");
		assertEquals("该用户不公开联系方式", text(detail, R.id.pricedetail_phone));
		assertEquals("收购", text(detail, R.id.pricedetail_want));
		assertEquals("16.10", text(detail, R.id.pricedetail_price));

		// a quote that the server does not have
		detail = start(CollectPriceDetailActivity.class, new Intent().putExtra("wid", "999"));
		waitFor(() -> "获取报价详情失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed lookup leaves the fields empty.
		assertEquals("", text(detail, R.id.pricedetail_username));
	}

	@Test
	public void emptyTableIsNotPosted() throws Exception {
		CollectPriceTableActivity table = form("刘一", "13700000007");
		// Equal counts before and after show that nothing was posted.
		int before = start(PriceIndexActivity.class).init(0).size();
		table.findViewById(R.id.savePrice).performClick();
		assertEquals("您还没有填写报价对象！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, start(PriceIndexActivity.class).init(0).size());
		// The cancel button closes the table.
		table.findViewById(R.id.qxbj).performClick();
		assertTrue(table.isFinishing());
	}

	@Test
	public void formWithoutPhoneIsRefused() {
		CollectPriceActivity form = start(CollectPriceActivity.class);
		type(form, R.id.username, "刘一");
		form.findViewById(R.id.go_baojiaduixiang).performClick();
		assertEquals("请填写姓名和手机号码", ShadowToast.getTextOfLatestToast());
		// No started intent means the table screen was never requested.
		assertNull(Shadows.shadowOf(form).getNextStartedActivity());
	}
}
