/*
 * LinearLayout that stacks a pull-to-refresh header above a ListView whose footer loads more rows,
 * and reports both gestures to an OnPullDownListener. dispatchTouchEvent tracks the vertical drag
 * while the list is at its top and starts a refresh when the finger lifts past PULL_DISTANCE.
 * onScroll starts a load when the last row becomes visible. mIsRefreshing and mIsFetchMoreing
 * block repeat requests until the caller calls RefreshComplete() or notifyDidMore(); both post
 * their UI changes to the main thread.
 */
package com.example.pigprice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、到底部加载更多的列表：头部（pull_down_head）、ListView、尾部（pulldown_footer）
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		/** 下拉后松开：刷新 */
		void onRefresh();

		/** 到达底部或点击尾部：加载更多 */
		void onMore();
	}

	// 从顶部下拉超过此距离（dp）松开即刷新
	private static final int PULL_DISTANCE = 60;

	private ListView mListView;
	private View mHeaderView;
	private TextView mHeaderText;
	private View mHeaderProgress;
	private View mFooterView;
	private TextView mFooterText;
	private View mFooterLoading;
	private OnPullDownListener mOnPullDownListener;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	private boolean mEnableAutoFetchMore;
	private boolean mIsRefreshing;
	private boolean mIsFetchMoreing;
	// 上次到达底部时的列表项数：项数不变，不再自动加载
	private int mBottomCount = -1;
	/**
	 * This is the Y of the last ACTION_DOWN, and the pull distance is measured from it.
	 */
	private float mDownY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header is inflated without attaching and then added first, so it sits above the list
		// as the layout's first child.
		mHeaderView = inflater.inflate(R.layout.pull_down_head, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mHeaderProgress = mHeaderView.findViewById(R.id.head_progressBar);
		mHeaderText.setText("下拉刷新");
		addView(mHeaderView);

		mListView = new ListView(context);
		mFooterView = inflater.inflate(R.layout.pulldown_footer, mListView, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterText.setText("更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fetchMore();
			}
		});
		// The footer is added as a non-selectable row with no data; getItemCount subtracts it so
		// that an empty adapter counts as 0.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * 是否在到达底部时自动加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
	}

	/**
	 * 列表到达底部并继续上拉：列表不为空且开启自动加载时加载更多
	 */
	public void onListViewBottomAndPullUp(int delta) {
		// The count check keeps an empty list, where only the footer is visible and so the bottom
		// is reached at once, from triggering loads.
		if (mEnableAutoFetchMore && getItemCount() > 0) {
			fetchMore();
		}
	}

	public void setHideHeader() {
		mHeaderView.setVisibility(View.GONE);
	}

	public void setShowHeader() {
		mHeaderView.setVisibility(View.VISIBLE);
	}

	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
	}

	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新结束（可在其他线程调用）
	 */
	public void RefreshComplete() {
		mUIHandler.post(new Runnable() {
			public void run() {
				mIsRefreshing = false;
				// Resetting this lets onScroll auto-load again even if the refreshed list has the
				// same length as before.
				mBottomCount = -1;
				mHeaderText.setText("下拉刷新");
				mHeaderProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 加载更多结束（可在其他线程调用）
	 */
	public void notifyDidMore() {
		mUIHandler.post(new Runnable() {
			public void run() {
				mIsFetchMoreing = false;
				mFooterText.setText("更多");
				mFooterLoading.setVisibility(View.GONE);
			}
		});
	}

	private int getItemCount() {
		// For example, 20 rows plus the footer give getCount() 21 and a result of 20.
		return mListView.getCount() - mListView.getFooterViewsCount();
	}

	private void fetchMore() {
		// Only one load runs at a time, and none runs without a listener; the flag is cleared only
		// through notifyDidMore().
		if (mIsFetchMoreing || mOnPullDownListener == null) {
			return;
		}
		mIsFetchMoreing = true;
		mFooterText.setText("加载中...");
		mFooterLoading.setVisibility(View.VISIBLE);
		mOnPullDownListener.onMore();
	}

	private boolean isListTop() {
		// The list is at its top when adapter position 0 is showing and its view has not scrolled
		// above the list's top edge; a list with no child views yet also counts.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This is computed before the switch from the current event; on ACTION_DOWN it still uses
		// the previous mDownY, but the result is not used there. With a density of 2.0 the
		// threshold is 60 × 2 = 120 px.
		boolean pulled = !mIsRefreshing && isListTop()
				&& ev.getY() - mDownY > PULL_DISTANCE * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsRefreshing) {
				mHeaderText.setText(pulled ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release past the threshold starts a refresh only when a listener is set; otherwise
			// the header text just goes back to its idle prompt.
			if (pulled && mOnPullDownListener != null) {
				mIsRefreshing = true;
				mHeaderText.setText("正在刷新...");
				mHeaderProgress.setVisibility(View.VISIBLE);
				mOnPullDownListener.onRefresh();
			} else if (!mIsRefreshing) {
				mHeaderText.setText("下拉刷新");
			}
			break;
		}
		// The event is always passed on, so the ListView keeps scrolling and receiving taps during
		// a pull.
		return super.dispatchTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一项可见：到达底部
		int count = getItemCount();
		// This fires once per item count. After a load adds rows, the count differs and the next
		// bottom can fetch again; a load that adds nothing leaves the count equal, which stops
		// auto-loading.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && count != mBottomCount && !mIsFetchMoreing) {
			mBottomCount = count;
			onListViewBottomAndPullUp(0);
		}
	}
}
