/*
 * Feeds the HotNews screen's PullDownView touch events and direct calls, and records each listener
 * callback in calls. The listener is attached once the list holds more than ten entries, after the
 * screen's first loading.
 */
package com.example.pigprice;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pigprice.news.HotNewsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The pull-down list under every list screen: when it asks for a refresh or for more, and when not. */
public class PullDownViewTest extends AppTestCase {

	private final List<String> calls = new ArrayList<String>();
	private PullDownView pull;

	private PullDownView hotNews() throws Exception {
		HotNewsActivity news = start(HotNewsActivity.class);
		pull = (PullDownView) news.findViewById(R.id.pull_down_view);
		ListView list = pull.getListView();
		waitFor(() -> list.getCount() > 10);
		pull.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onMore() {
				calls.add("more");
			}
		});
		return pull;
	}

	/**
	 * One drag at x 50 from fromY to toY over 100 ms: down, a single move, up.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private String header() {
		return ((TextView) pull.findViewById(R.id.head_tipsTextView)).getText().toString();
	}

	@Test
	public void onlyALongPullFromTheTopRefreshesOnce() throws Exception {
		hotNews();
		// A 30 px drag is too short; a 390 px drag from the top refreshes, and pulling again
		// during the refresh adds no call.
		drag(100, 130);
		assertEquals("[]", calls.toString());
		drag(10, 400);
		assertEquals("正在刷新...", header());
		drag(10, 400); // still refreshing
		assertEquals("[refresh]", calls.toString());
		pull.RefreshComplete();
		idle();
		assertEquals("下拉刷新", header());
		// After RefreshComplete the header is back to its prompt; with row five selected the list
		// is off its top, so a long drag does nothing.
		pull.getListView().setSelection(5);
		idle();
		drag(10, 400); // not at the top
		assertEquals("[refresh]", calls.toString());
	}

	@Test
	public void moreOnceUntilNotified() throws Exception {
		hotNews();
		View footer = (View) pull.findViewById(R.id.pulldown_footer_text).getParent();
		footer.performClick();
		footer.performClick();
		// Two footer clicks and a pull-up before notifyDidMore give one more. Each notifyDidMore
		// allows one more, until enableAutoFetchMore(false, 1) stops pull-ups from asking.
		pull.onListViewBottomAndPullUp(1);
		assertEquals("[more]", calls.toString());
		pull.notifyDidMore();
		idle();
		pull.onListViewBottomAndPullUp(1);
		assertEquals("[more, more]", calls.toString());
		pull.notifyDidMore();
		idle();
		pull.enableAutoFetchMore(false, 1);
		pull.onListViewBottomAndPullUp(1);
		assertEquals("[more, more]", calls.toString());
	}
}
