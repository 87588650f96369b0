/*
 * Covers the ten news and recommend list screens against data with twelve items per type: each
 * list's first row and the page it opens, paging from ten rows to twelve, a pull-down refresh back
 * to ten, and 404 answers. Rows arrive later, so checks wait on a row count instead of asserting
 * at once. threads() and settle(before) bracket the steps whose point is that nothing more
 * arrives.
 */
package com.example.pigprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.pigprice.news.GDNewsActivity;
import com.example.pigprice.news.HotNewsActivity;
import com.example.pigprice.news.HyNewsActivity;
import com.example.pigprice.news.NewsDetailActivity;
import com.example.pigprice.news.PigNewsActivity;
import com.example.pigprice.news.ZcNewsActivity;
import com.example.pigprice.recommend.RecommendDetailActivity;
import com.example.pigprice.recommend.Recommend_sbActivity;
import com.example.pigprice.recommend.Recommend_slActivity;
import com.example.pigprice.recommend.Recommend_syActivity;
import com.example.pigprice.recommend.Recommend_ymActivity;
import com.example.pigprice.recommend.Recommend_zzActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

public class NewsTest extends AppTestCase {

	/**
	 * Five news screens and then five recommend screens; two of the tests start all ten together.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Activity>[] LISTS = new Class[] { HotNewsActivity.class, PigNewsActivity.class,
			HyNewsActivity.class, ZcNewsActivity.class, GDNewsActivity.class, Recommend_zzActivity.class,
			Recommend_slActivity.class, Recommend_syActivity.class, Recommend_ymActivity.class, Recommend_sbActivity.class };

	// 12 items of each type, two pages: 热点新闻's 12 in the data file, and 11 older ones for each other type
	@Override
	protected JSONObject data() throws Exception {
		JSONObject data = super.data();
		for (String list : new String[] { "news", "recommend" }) {
			// News starts at type 02 because type 01's twelve items are in the data file; each
			// other code gets eleven items, and every wid (list, type, index) is distinct.
			for (int type = list.equals("news") ? 2 : 1; type <= 5; type++) {
				for (int i = 1; i <= 11; i++) {
					data.getJSONArray(list).put(new JSONObject().put("type", "0" + type).put("wid", list + type + "-" + i)
							.put("title", "旧条目" + i).put("sj", String.format("2026-01-%02d", i)).put("text", "旧条目。"));
				}
			}
		}
		return data;
	}

	// the list's newest item, and the page that a tap on it opens
	private void opens(Class<? extends Activity> type, String title, Class<? extends Activity> detailType, String page) throws Exception {
		// Takes row 0, whose title is under news_title for news rows and under title for recommend
		// rows, and taps it. The detail WebView's last URL must start with the server address plus
		// page, and fetching that URL directly must return the title inside h2 tags, so the URL
		// points at that same item.
		Activity activity = start(type);
		ListView list = list(activity);
		waitFor(() -> rows(list) > 0);
		Map<?, ?> item = (Map<?, ?>) list.getItemAtPosition(0);
		assertEquals(title, item.containsKey("news_title") ? item.get("news_title") : item.get("title"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = next(activity, detailType);
		WebView web = (WebView) detail.findViewById(detailType == NewsDetailActivity.class ? R.id.news_detail : R.id.recommend_detail);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("pigprice.server") + page));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h2>" + title + "</h2>"));
		}
	}

	@Test
	public void eachListShowsItsOwnTypeAndOpensItsPage() throws Exception {
		String news = "/collectprice/androidNews.jsp?wid=";
		opens(HotNewsActivity.class, "热点新闻第12条：生猪价格周报", NewsDetailActivity.class, news);
		opens(PigNewsActivity.class, "规模猪场冬季防疫要点", NewsDetailActivity.class, news);
		opens(HyNewsActivity.class, "玉米价格走势分析", NewsDetailActivity.class, news);
		opens(ZcNewsActivity.class, "畜禽养殖污染防治条例解读", NewsDetailActivity.class, news);
		opens(GDNewsActivity.class, "专家谈猪周期", NewsDetailActivity.class, news);
		String recommend = "/collectprice/androidRecommend.jsp?wid=";
		opens(Recommend_zzActivity.class, "长白种猪", RecommendDetailActivity.class, recommend);
		opens(Recommend_slActivity.class, "育肥猪全价饲料", RecommendDetailActivity.class, recommend);
		opens(Recommend_syActivity.class, "猪用广谱抗菌药", RecommendDetailActivity.class, recommend);
		opens(Recommend_ymActivity.class, "猪瘟活疫苗", RecommendDetailActivity.class, recommend);
		opens(Recommend_sbActivity.class, "自动喂料设备", RecommendDetailActivity.class, recommend);
	}

	// each list: the second page, a pull from the top for the first page, then the second page again
	@Test
	public void refreshStartsAgainFromTheFirstPage() throws Exception {
		Set<Thread> before = threads();
		List<ListView> lists = new ArrayList<ListView>();
		for (Class<? extends Activity> type : LISTS) {
			lists.add(list(start(type)));
		}
		for (ListView list : lists) {
			waitFor(() -> rows(list) == 10);
			// Row nine is the last of page one, and selecting it makes the list ask for page two;
			// all lists are moved before any of them is waited on.
			list.setSelection(9);
		}
		for (ListView list : lists) {
			waitFor(() -> rows(list) == 12);
		}
		settle(before); // the empty third page
		for (ListView list : lists) {
			// Back at the top, with an idle so the selection applies before the pull; the list's
			// parent is the PullDownView.
			list.setSelection(0);
			idle();
			pullDown((PullDownView) list.getParent());
		}
		for (ListView list : lists) {
			// Ten again, not twelve: a refresh replaces the rows with the first page, and paging
			// again must reach twelve without keeping the old rows.
			waitFor(() -> rows(list) == 10);
			list.setSelection(9);
		}
		for (ListView list : lists) {
			waitFor(() -> rows(list) == 12);
		}
	}

	// a server without the lists' pages answers 404: the lists stay empty
	@Test
	public void listsOfAServerWithoutTheirPagesStayEmpty() throws Exception {
		serveNotFound();
		Set<Thread> before = threads();
		List<ListView> lists = new ArrayList<ListView>();
		for (Class<? extends Activity> type : LISTS) {
			lists.add(list(start(type)));
		}
		settle(before);
		for (ListView list : lists) {
			assertEquals(0, rows(list));
		}
	}

	@Test
	public void pagingToTheEndAddsNothingTwice() throws Exception {
		ListView list = list(start(HotNewsActivity.class));
		waitFor(() -> rows(list) == 10);
		list.setSelection(9);
		waitFor(() -> rows(list) == 12);
		Thread.sleep(2500); // the empty third page
		idle();
		Set<Object> wids = new HashSet<Object>();
		// Twelve distinct news_wid values over twelve rows: no row came twice, even after the
		// empty third page was asked for.
		for (int i = 0; i < rows(list); i++) {
			wids.add(((Map<?, ?>) list.getItemAtPosition(i)).get("news_wid"));
		}
		assertEquals(12, wids.size());
		assertEquals(12, rows(list));
	}
}
