/*
 * A ListView that draws a copy of the current section header over its top edge. On each scroll,
 * updatePinned walks back from the first visible row to the nearest pinned row and builds that
 * header from the adapter. It also works out how far to push the copy up when the next header
 * arrives. dispatchDraw paints the copy after the rows, and dispatchTouchEvent turns a tap on it
 * into performClick.
 */
package org.eldelio.dictionnaire.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：滚动时当前分组的标题停在列表顶端，下一个分组的标题到达时把它推上去。
 * 适配器实现 PinnedSectionListAdapter，说明哪些 view type 是分组标题。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapters that do not implement this interface get no pinned header; updatePinned checks with
	 * instanceof.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedPosition = -1;
	private int mPinnedOffset;
	private boolean mTouchOnPinned;
	private float mDownX, mDownY;

	/**
	 * Forgets the cached header on any data change so the next scroll rebuilds it from the new
	 * data.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mPinnedPosition = -1;
			mPinnedView = null;
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			updatePinned(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The pinning depends on this listener, so a later setOnScrollListener call from outside
		// would replace it.
		super.setOnScrollListener(mScrollListener);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getAdapter();
		if (old != null) {
			old.unregisterDataSetObserver(mObserver);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// The reset comes before super.setAdapter so the old adapter's header is never drawn over
		// the new rows.
		mObserver.onChanged();
		super.setAdapter(adapter);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinned(int first, int count) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || count == 0 || getChildCount() == 0) {
			mPinnedView = null;
			return;
		}
		int section = first;
		// Example: first visible row 7 with header rows at 0 and 5; the loop stops at 5, which
		// becomes the pinned section.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// 分组标题本身完整可见时不用再画一份
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		// The header is built only when the section changes, so scrolling within one section
		// reuses the measured copy.
		if (section != mPinnedPosition || mPinnedView == null) {
			View view = adapter.getView(section, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			mPinnedView = view;
			mPinnedPosition = section;
		}
		// 下一个分组标题顶上来时把停住的标题往上推
		mPinnedOffset = 0;
		for (int i = first + 1; i < first + count && i < adapter.getCount(); i++) {
			if (isPinned(adapter, i)) {
				// Visible rows are children from index 0, hence i - first. Example: a header 40 px
				// tall and the next header 25 px below the top give an offset of -15, moving the
				// copy up.
				int top = getChildAt(i - first).getTop() - getPaddingTop();
				if (top < mPinnedView.getHeight()) {
					mPinnedOffset = top - mPinnedView.getHeight();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
			drawChild(canvas, mPinnedView, getDrawingTime());
			canvas.restore();
		}
	}

	/** 在停住的标题上轻点一下，等于点这个标题（它的点击打开该分组）；拖动照常滚动列表。 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// A down inside the copy's drawn bounds, offset included, is kept from the list so the
			// row underneath never sees it.
			mTouchOnPinned = mPinnedView != null
					&& ev.getX() >= getPaddingLeft()
					&& ev.getX() < getPaddingLeft() + mPinnedView.getWidth()
					&& ev.getY() >= getPaddingTop() + mPinnedOffset
					&& ev.getY() < getPaddingTop() + mPinnedOffset + mPinnedView.getHeight();
			mDownX = ev.getX();
			mDownY = ev.getY();
			if (mTouchOnPinned) {
				return true;
			}
		}
		if (!mTouchOnPinned) {
			return super.dispatchTouchEvent(ev);
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (action == MotionEvent.ACTION_UP) {
			mTouchOnPinned = false;
			if (mPinnedView != null) {
				mPinnedView.performClick();
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mTouchOnPinned = false;
		} else if (action == MotionEvent.ACTION_MOVE
				&& (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop)) {
			mTouchOnPinned = false;
			MotionEvent down = MotionEvent.obtain(ev);
			down.setAction(MotionEvent.ACTION_DOWN);
			super.dispatchTouchEvent(down);
			down.recycle();
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}
}
