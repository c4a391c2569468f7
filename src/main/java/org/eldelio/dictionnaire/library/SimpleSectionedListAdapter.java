/*
 * Wraps another BaseAdapter and inserts header rows between its items, so each list position maps
 * either to a Section or to an index in the wrapped adapter. setSections sorts the sections and
 * gives each one a sectionedPosition. It stores them in a SparseArray keyed by that position.
 * Every other method checks that array first; otherwise it shifts the position back by the number
 * of headers before it. Changes in the wrapped adapter are forwarded through a DataSetObserver.
 * Header rows get one extra view type that PinnedSectionListView pins, and subclasses decide
 * through headersOpen and sectionFragment what a header click does.
 */
package org.eldelio.dictionnaire.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.fragment.FragmentYy2Item;

/**
 * 在一个列表适配器的条目之间插入分组标题（标题文字 + 该组总数），标题在 PinnedSectionListView 中停在顶端。
 * type 1：按字母的谚语，点击标题打开该字母的谚语（FragmentYy2Item）；type 2：生词本中一组的界面，标题不可点。
 */
public class SimpleSectionedListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * firstPosition comes from the caller, but sectionedPosition is filled in only by setSections,
	 * so a Section means nothing to the adapter until it has been passed there.
	 */
	public static class Section {
		int firstPosition;
		int sectionedPosition;
		CharSequence title;
		int total;

		/** firstPosition：该组第一个条目在原列表中的位置；total：标题上显示的该组总数 */
		public Section(int firstPosition, String title, int total) {
			this.firstPosition = firstPosition;
			this.title = title;
			this.total = total;
		}
	}

	private final Context mContext;
	private final BaseAdapter mBaseAdapter;
	private final LayoutInflater mInflater;
	private final int mSectionResourceId;
	private final int mHeaderId;
	private final int mTotalId;
	protected final int mType;
	/**
	 * Keyed by sectionedPosition, so one lookup at a list position tells whether a header sits
	 * there.
	 */
	private SparseArray<Section> mSections = new SparseArray<Section>();

	public SimpleSectionedListAdapter(Context context, BaseAdapter baseAdapter,
			int sectionResourceId, int[] ids, int type) {
		mContext = context;
		mBaseAdapter = baseAdapter;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSectionResourceId = sectionResourceId;
		// ids must hold at least two entries: the title TextView id, then the total TextView id,
		// both inside the sectionResourceId layout.
		mHeaderId = ids[0];
		mTotalId = ids[1];
		mType = type;
		// Forwarding keeps the header positions and the total count in step with the wrapped data;
		// without it the list would not redraw when the wrapped adapter changes.
		mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setSections(Section[] sections) {
		mSections.clear();
		// Sorting is required because each section's shift depends on how many headers come before
		// it; the caller's array is sorted in place.
		Arrays.sort(sections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.firstPosition - b.firstPosition;
			}
		});
		int offset = 0;
		for (Section section : sections) {
			// Each earlier header pushes this one down a row. Example: sections at firstPosition
			// 0, 3 and 7 get sectionedPosition 0, 4 and 9.
			section.sectionedPosition = section.firstPosition + offset;
			mSections.append(section.sectionedPosition, section);
			offset++;
		}
		notifyDataSetChanged();
	}

	private boolean isSectionHeaderPosition(int position) {
		return mSections.get(position) != null;
	}

	private int sectionedPositionToPosition(int sectionedPosition) {
		int offset = 0;
		// Counts the headers at or before the position and subtracts that count. Continuing the
		// example, list position 5 passes the headers at 0 and 4, stops at 9, and maps to wrapped
		// item 3.
		for (int i = 0; i < mSections.size(); i++) {
			if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
				break;
			}
			offset--;
		}
		return sectionedPosition + offset;
	}

	/** 点击分组标题是否打开该分组：按字母的谚语（type 1）打开；生词本某一组的界面（type 2）本身就是该分组 */
	protected boolean headersOpen() {
		return mType == 1;
	}

	/** 点击分组标题时打开的界面 */
	protected Fragment sectionFragment(Section section) {
		return new FragmentYy2Item(section.title.toString(), section.total);
	}

	@Override
	public int getCount() {
		return mBaseAdapter.getCount() + mSections.size();
	}

	@Override
	public Object getItem(int position) {
		return isSectionHeaderPosition(position) ? mSections.get(position)
				: mBaseAdapter.getItem(sectionedPositionToPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// Header ids count down from Integer.MAX_VALUE by section index, so no two headers share
		// an id.
		return isSectionHeaderPosition(position) ? Integer.MAX_VALUE - mSections.indexOfKey(position)
				: mBaseAdapter.getItemId(sectionedPositionToPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		// Headers take the one type beyond the wrapped adapter's types, so a view recycled from an
		// item is never handed to a header.
		return mBaseAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeaderPosition(position) ? getViewTypeCount() - 1
				: mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == getViewTypeCount() - 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because header rows report themselves as disabled in isEnabled.
		return false;
	}

	/** 分组标题不作为列表条目点击（它自己的点击打开该分组） */
	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeaderPosition(position)
				&& mBaseAdapter.isEnabled(sectionedPositionToPosition(position));
	}

	@Override
	public boolean hasStableIds() {
		return mBaseAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isSectionHeaderPosition(position)) {
			return mBaseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
		}
		// A non-null convertView here always came from a header, since headers have their own view
		// type.
		if (convertView == null) {
			convertView = mInflater.inflate(mSectionResourceId, parent, false);
		}
		final Section section = mSections.get(position);
		((TextView) convertView.findViewById(mHeaderId)).setText(section.title);
		((TextView) convertView.findViewById(mTotalId)).setText(String.valueOf(section.total));
		// When headers open nothing, no listener is attached. When they do open, the listener is
		// set again on every bind, so a recycled view opens its current section.
		if (!headersOpen()) {
			return convertView;
		}
		// mContext must be a FragmentActivity whose layout holds R.id.content_frame. The back
		// stack entry lets Back return to this list.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, sectionFragment(section))
						.addToBackStack(null).commit();
			}
		});
		return convertView;
	}
}
