/*
 * A ListView with a pull header and a load footer. The header is its first row: it grows as the
 * user drags down at the top and triggers onRefresh when released past mHeaderViewHeight. Clicking
 * the footer text triggers onLoadMore. onTouchEvent tracks the drag in raw screen coordinates and
 * resizes the header. mPullRefreshing and mPullLoading block repeat triggers until stopRefresh or
 * stopLoadMore resets them.
 */
package org.eldelio.dictionnaire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的ListView。头部是列表的第0项（点击位置要减1），底部在第一次setAdapter时加上。
 */
public class XListView extends ListView {
	// 拉动距离与头部高度之比
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that no drag is in progress; it is reset on every event that is neither a down nor
	 * a move.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint, mHeaderTime;
	// 头部展开到这个高度以上松开即刷新
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private TextView mFooterView;
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 60 dp in pixels. It is also the refresh threshold, and a quarter of it pads the footer.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header starts at height 0, hidden, and grows only through setHeaderHeight.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		// Added as not selectable, so it takes no item clicks, but it still occupies position 0.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, mHeaderViewHeight / 4, 0, mHeaderViewHeight / 4);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden, and its clicks are ignored until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证它在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Adding the footer before super.setAdapter lets ListView wrap the adapter with it;
			// older Android versions reject footers added after setAdapter.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling also clears any load in progress.
			mPullLoading = false;
			mFooterView.setText("查看更多");
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			// Collapses the header, which stays at mHeaderViewHeight while a refresh is running.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// Ignored while loading is disabled or a load is still pending.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0, so an upward drag cannot make the height negative.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 90 px downward move adds 50 px of header height at the 1.8 ratio. Once
			// the height passes 60 dp, the hint switches to the release text.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 列表在顶部时向下拉出头部
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getLayoutParams().height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (mHeaderView.getLayoutParams().height + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(mHeaderView.getLayoutParams().height > mHeaderViewHeight
						? "松开刷新数据" : "下拉刷新");
				// Keeps the list scrolled to the header while it grows.
				setSelection(0);
			}
			break;
		default:
			// Covers UP, CANCEL and other actions, so both releasing and cancelling a drag decide
			// between refresh and collapse.
			mLastY = -1;
			if (!mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
				if (mHeaderView.getLayoutParams().height > mHeaderViewHeight) {
					// The header snaps to exactly mHeaderViewHeight and stays there until
					// stopRefresh.
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					setHeaderHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling and clicks work alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		/**
		 * Called from touch or click handling on the UI thread. The implementation must later call
		 * stopRefresh or stopLoadMore before the next trigger can fire.
		 */
		public void onRefresh();

		public void onLoadMore();
	}
}
