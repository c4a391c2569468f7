/*
 * Makes header rows always open on click, whatever type is, and open a FragmentSc2Item for the
 * section.
 */
package org.eldelio.dictionnaire.library;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import org.eldelio.dictionnaire.fragment.FragmentSc2Item;

/**
 * 生词本（按字母 / 按日期）的分组适配器：点击分组标题打开该组的全部生词 FragmentSc2Item，
 * type 为从那里返回时生词本的显示方式。
 */
public class SimpleSectionedListAdapter2 extends SimpleSectionedListAdapter {

	public SimpleSectionedListAdapter2(Context context, BaseAdapter baseAdapter,
			int sectionResourceId, int[] ids, int type) {
		super(context, baseAdapter, sectionResourceId, ids, type);
	}

	@Override
	protected boolean headersOpen() {
		return true;
	}

	@Override
	protected Fragment sectionFragment(Section section) {
		return new FragmentSc2Item(section.title.toString(), section.total, mType);
	}
}
