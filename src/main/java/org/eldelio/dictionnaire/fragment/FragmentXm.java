/*
 * Fetches every group of French names from the server and shows them in a pinned-section list,
 * with one header per group above its names. The response callback turns each group into a map in
 * listCon (header text, starting row, total), flattens all names into xinming, and rebuilds
 * sections from listCon. ImageAdapter reads the same xinming list and SimpleSectionedListAdapterXM
 * wraps it to place the headers, so the callback only refills the shared lists and hands over new
 * sections. The back icon opens the secondary menu; the login icon does the same for a logged-in
 * user and otherwise opens the login screen.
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
import org.eldelio.dictionnaire.entities.XinMing;
import org.eldelio.dictionnaire.library.PinnedSectionListView;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapterXM;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapterXM.Section;

public class FragmentXm extends Fragment {

	private SimpleSectionedListAdapterXM simpleSectionedGridAdapter;
	private TextView title;
	private ArrayList<Section> sections = new ArrayList<Section>();
	/**
	 * One map per group with keys head, position and total; each position is derived from the
	 * previous group's entry, so the order of entries matters.
	 */
	private List<Map<String, Object>> listCon = new ArrayList<Map<String, Object>>();
	/**
	 * Flattened names of all groups; the adapter holds this same list object, so it is cleared and
	 * refilled in place rather than reassigned.
	 */
	private ArrayList<XinMing> xinming = new ArrayList<XinMing>();
	private PinnedSectionListView list;
	private AbActivity activity;
	private ImageAdapter mAdapter;
	private AbHttpUtil mAbHttpUtil;
	private ImageView back;
	private ImageView login_icon;
	private View view;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.yy2layout, null);

		title = (TextView) view.findViewById(R.id.titlexm);
		title.setText("法语姓名");
		activity = (AbActivity) getActivity();
		// The dialog stays up until the request's onFinish or onFailure removes it.
		activity.showProgressDialog("正在加载数据...");
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		login_icon = (ImageView) view.findViewById(R.id.login_icon);
		list = (PinnedSectionListView) view.findViewById(R.id.listxm);

		initControls();
		// Must run after initControls, because the response callback calls setSections on the
		// adapter created there.
		getXM();
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		login_icon = (ImageView) view.findViewById(R.id.login_icon);
		skip_login();
		return view;
	}

	private void getXM() {
		AbRequestParams params = new AbRequestParams();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post(
				"http://api.example//refer/aprenoms",
				params, new AbStringHttpResponseListener() {

					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							// A body of "0" is treated as no data: the lists and sections are left
							// as they are.
							if (!content.equals("0")) {
								// Cleared before parsing so that a repeated response does not
								// duplicate groups, names or headers.
								listCon.clear();
								xinming.clear();
								sections.clear();
								JSONArray array = new JSONArray(content);
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject obj = array.getJSONObject(i);
									map.put("head", obj.getString("alpha"));
									// Each group's first row is the previous group's start plus
									// that group's num; with num values 3 and 5, the positions
									// come out 0, 3 and 8. These line up with the flattened names
									// only when each num equals the length of that group's cont
									// array.
									if (i == 0) {
										map.put("position", 0);
									} else {
										JSONObject previous = array.getJSONObject(i - 1);
										int prePos = (Integer) listCon.get(i - 1).get("position");
										int num = previous.getInt("num");
										int pos = num + prePos;
										System.out.println("=======pos===="
												+ pos);
										map.put("position", pos);
									}
									map.put("total", obj.getInt("tnum"));
									listCon.add(map);
									// 该分组下的所有姓名
									JSONArray jaXm = obj.getJSONArray("cont");
									for (int j = 0; j < jaXm.length(); j++) {
										JSONObject objXm = jaXm
												.getJSONObject(j);
										XinMing xm = new XinMing(objXm.getInt("id"),objXm.getString("french"), objXm.getString("chinese"),objXm.getString("genre"));
										xinming.add(xm);
									}
								}
								for (int i = 0; i < listCon.size(); i++) {
									System.out.println(listCon.get(i).get("position") + "====="
											+ listCon.get(i).get("head").toString());
									sections.add(new Section((Integer) listCon.get(i).get("position"),
											listCon.get(i).get("head").toString(), (Integer) listCon.get(i).get("total")));
								}
								// The wrapping adapter gets a fresh array of sections, then
								// notifyDataSetChanged redraws both the headers and the names.
								simpleSectionedGridAdapter.setSections(sections
										.toArray(new Section[0]));
								simpleSectionedGridAdapter
										.notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
							activity.showToast("网络异常");
						}
					}

					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// Returns early once the fragment is detached, since there is no activity
						// to show the toast on.
						if (getActivity() == null) return;
						((AbActivity) getActivity()).showToast("网络异常");
						activity.removeProgressDialog();
					}

					public void onFinish() {
						super.onFinish();
						// Removes the loading dialog when the request completes.
						activity.removeProgressDialog();
					}

				});
	}

	private void initControls() {
		mAdapter = new ImageAdapter(getActivity());
		// On a first creation listCon is still empty, so the adapter starts with no sections and
		// the response fills them in.
		for (int i = 0; i < listCon.size(); i++) {
			sections.add(new Section((Integer) listCon.get(i).get("position"), listCon
					.get(i).get("head").toString(), 0));
		}
		simpleSectionedGridAdapter = new SimpleSectionedListAdapterXM(
				getActivity(), mAdapter, R.layout.yanyu_list_item_header2,
				new int[] { R.id.header, R.id.tv_total }, 1);
		simpleSectionedGridAdapter.setSections(sections.toArray(new Section[0]));
		list.setAdapter(simpleSectionedGridAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void skip_login() {
		login_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user gets the secondary menu; anyone else is sent to LoginActivity
				// with a custom enter animation.
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					SlidingMenuActivity.menu.showSecondaryMenu();

				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					// 通过Intent对象启动另外一个Activity
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin,
							R.anim.hold);
				}

			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 显示ProgressDialog
		((AbActivity) getActivity()).showProgressDialog("正在加载中...");

		// back() is wired here because the back view was looked up in onCreateView, which runs
		// before this method.
		back();
	}

	private void back() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingMenuActivity.menu.showSecondaryMenu();
			}
		});

	}

	/**
	 * Row adapter for the names; it holds a reference to the fragment's xinming list, so the
	 * in-place refill shows up after notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<XinMing> mData;

		public ImageAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = xinming;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 取到ListView中相应资源并填充到ListView中去
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only new rows are inflated, and ViewHolder
			// caches their child views on the row's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xinming_list_item2,
						parent, false);
			}

			if (mData.size() > 0) {
				TextView cname = ViewHolder.get(convertView, R.id.cname);
				TextView fname = ViewHolder.get(convertView, R.id.fname);
				TextView genre = ViewHolder.get(convertView, R.id.genre);
				cname.setText(mData.get(position).getCh());
				fname.setText(mData.get(position).getFr());
				// Genre "1" is shown as female and "2" as male; any other value shows no genre.
				if(mData.get(position).getGenre().equals("1"))
				{
				genre.setText("女");
				}
				else if(mData.get(position).getGenre().equals("2"))
				{
				genre.setText("男");
				}
				else
				{
				genre.setText("");
				}
			}
			return convertView;
		}
		
		public ArrayList<XinMing> getmData() {
			return mData;
		}

		public void setmData(ArrayList<XinMing> mData) {
			// Replacing mData detaches the adapter from the fragment's xinming list, so later
			// responses no longer reach it.
			this.mData = mData;
		}
	}

	/**
	 * Per-row view cache: a SparseArray stored as the row's tag maps view ids to child views, so
	 * findViewById runs once per id per row. The row's tag must hold nothing else, or the cast
	 * fails.
	 */
	public static class ViewHolder {

		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			@SuppressWarnings("unchecked")
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}

			View childView = viewHolder.get(id);

			// A miss does the lookup and stores the result; a null result is stored too, and is
			// looked up again on the next call.
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}

			return (T) childView;
		}

	}

}
