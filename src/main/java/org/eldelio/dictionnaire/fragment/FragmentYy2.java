/*
 * Fetches every proverb in one request and shows them in a list with pinned section headers, one
 * section per group the server returns. ImageAdapter draws the proverb rows from listYanyu, and
 * SimpleSectionedListAdapter wraps it, inserting a header at each position stored in sections. A
 * successful reply rebuilds listCon, listYanyu and sections in place, then pushes the new sections
 * into the wrapper. ViewHolder caches row child views in each row's tag. The login icon opens the
 * secondary menu when the stored login flag is set, and LoginActivity otherwise.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.entities.Yanyu;
import org.eldelio.dictionnaire.library.PinnedSectionListView;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapter;

/**
 * 法语谚语界面
 */
public class FragmentYy2 extends Fragment {
	private View view;
	private AbHttpUtil mAbHttpUtil;
	private PinnedSectionListView list;
	private ImageAdapter mAdapter;
	private TextView title;
	private ImageView back, login_icon;
	private SimpleSectionedListAdapter simpleSectionedGridAdapter;
	/**
	 * Rebuilt from listCon on each successful reply; the wrapper gets a copy as an array, so it
	 * must be set again after each rebuild.
	 */
	private ArrayList<SimpleSectionedListAdapter.Section> sections = new ArrayList<SimpleSectionedListAdapter.Section>();
	private AbActivity activity;
	/**
	 * Shared with ImageAdapter, which keeps this same instance as mData, so it is cleared and
	 * refilled rather than replaced.
	 */
	private ArrayList<Yanyu> listYanyu = new ArrayList<Yanyu>();
	/**
	 * One map per group with keys "head", "position" (the first row index of the group) and
	 * "total".
	 */
	private List<Map<String, Object>> listCon = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yanyu_list, null);
		// The host activity must be an AbActivity; the cast fails otherwise.
		activity = (AbActivity) getActivity();
		activity.showProgressDialog("正在加载数据...");
		// initControls must run before getYanyu, because the reply callback uses
		// simpleSectionedGridAdapter, and before back and skip_login, which need the bound views.
		initControls();
		getYanyu();
		back();
		skip_login();
		return view;
	}

	private void skip_login() {
		// 跳转登录界面
		login_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the stored "isLogin" flag, treating a missing value as not logged in.
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					SlidingMenuActivity.menu.showSecondaryMenu();
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin,
							R.anim.hold);
				}
			}
		});
	}

	private void initControls() {
		title = (TextView) view.findViewById(R.id.title);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		login_icon = (ImageView) view.findViewById(R.id.login_icon);
		title.setText("法语谚语");
		list = (PinnedSectionListView) view.findViewById(R.id.list);
		mAdapter = new ImageAdapter(getActivity());
		// listCon is filled only by a successful reply, so on first creation this loop adds
		// nothing and the list starts without headers.
		for (int i = 0; i < listCon.size(); i++) {
			sections.add(new SimpleSectionedListAdapter.Section((Integer) listCon.get(i).get("position"),
					listCon.get(i).get("head").toString(), 0));

		}
		simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(),
				mAdapter, R.layout.yanyu_list_item_header2, new int[] {
						R.id.header, R.id.tv_total }, 1);
		simpleSectionedGridAdapter.setSections(sections
				.toArray(new SimpleSectionedListAdapter.Section[0]));
		list.setAdapter(simpleSectionedGridAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

			}
		});

	}

	// 获取法语谚语
	private void getYanyu() {
		AbRequestParams params = new AbRequestParams();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		// 设置调试模式，如果为true，log里面就打印请求日志
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post(
				"http://proverbs.example/refer/aproverbs",
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							// A reply of exactly "0" is skipped, leaving the lists and headers as
							// they were.
							if (!content.equals("0")) {
								listCon.clear();
								listYanyu.clear();
								sections.clear();
								JSONArray array = new JSONArray(content);
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject obj = array.getJSONObject(i);
									map.put("head", obj.getString("alpha"));
									// A group's first row index is the previous group's index plus
									// the previous group's "num". With "num" values 3 and 5, the
									// groups start at 0, 3 and 8.
									if (i == 0) {
										map.put("position", 0);
									} else {
										JSONObject previous = array
												.getJSONObject(i - 1);
										int prePos = (Integer) listCon.get(
												i - 1).get("position");
										int num = previous.getInt("num");
										int pos = prePos + num;
										System.out.println("=======pos===="
												+ pos);
										map.put("position", pos);
									}
									// "tnum" is kept separately from "num"; it is the count passed
									// to each header, not the value used to place it.
									map.put("total", obj.getInt("tnum"));
									listCon.add(map);
									JSONArray jaYanyu = obj
											.getJSONArray("cont");
									for (int j = 0; j < jaYanyu.length(); j++) {
										JSONObject objYy = jaYanyu
												.getJSONObject(j);
										// Constructor arguments are id, French text, Chinese text
										// and audio.
										Yanyu yanyu = new Yanyu(
												objYy.getInt("id"),
												objYy.getString("french"),
												objYy.getString("chinese"),
												objYy.getString("audio"));
										listYanyu.add(yanyu);
									}
								}
								for (int i = 0; i < listCon.size(); i++) {
									System.out.println(listCon.get(i).get(
											"position")
											+ "====="
											+ listCon.get(i).get("head")
													.toString());
									sections.add(new SimpleSectionedListAdapter.Section(
											(Integer) listCon.get(i).get(
													"position"), listCon.get(i)
													.get("head").toString(),(Integer)listCon.get(i).get("total")));
								}
								simpleSectionedGridAdapter
										.setSections(sections
												.toArray(new SimpleSectionedListAdapter.Section[0]));
								simpleSectionedGridAdapter
										.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						((AbActivity) getActivity()).showToast("网络异常");
						activity.removeProgressDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						activity.removeProgressDialog();
					}

				});

	}

	/**
	 * Caches row child views in a SparseArray stored as the row view's tag. The first lookup of an
	 * id calls findViewById, and later lookups reuse the result. A row's tag must be unused or
	 * already this SparseArray.
	 */
	public static class ViewHolder {
		public static <T extends View> T get(View view, int id) {
			@SuppressWarnings("unchecked")
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			// T is chosen by the caller; a wrong type fails with a ClassCastException where the
			// result is assigned.
			return (T) childView;
		}
	}

	// 返回
	private void back() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingMenuActivity.menu.showSecondaryMenu();
			}
		});
	}

	/**
	 * Draws the proverb rows for the section wrapper, which maps list positions past the headers
	 * onto these row positions.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Yanyu> mData;

		public ImageAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Aliases the fragment's listYanyu, so rebuilding that list in the reply callback
			// changes what this adapter shows.
			mData = listYanyu;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 本view已经初始化过则不再新建
			if (convertView == null) {
				// Recycled rows are reused as they are, and ViewHolder then returns their cached
				// children.
				convertView = mInflater.inflate(R.layout.yanyu_list_item,
						parent, false);
			}
			// Skips filling the row while the data list is empty.
			if (mData.size() > 0) {
				TextView tv_fy = ViewHolder.get(convertView, R.id.tv_fy);
				TextView tv_cy = ViewHolder.get(convertView, R.id.tv_cy);
				tv_fy.setText(mData.get(position).getFrench());
				tv_cy.setText(mData.get(position).getChinese());
			}
			return convertView;

		}

		public ArrayList<Yanyu> getmData() {
			return mData;
		}

		/**
		 * Replaces the reference, after which the adapter no longer follows listYanyu.
		 */
		public void setmData(ArrayList<Yanyu> mData) {
			this.mData = mData;
		}

	}
}
