/*
 * Shows the proverbs stored under one letter. The letter `alpha` is posted to a server, and the
 * JSON array that comes back is parsed into `Yanyu` objects. `ImageAdapter` renders each proverb
 * as a row, and `SimpleSectionedListAdapter_yyitem` wraps it to add a pinned header carrying the
 * letter and `total`. `onCreateView` builds the empty list first and then starts the request, so
 * rows appear only after `onSuccess` refreshes the wrapping adapter. A progress dialog is shown
 * before the request and removed in `onFinish`.
 */
package org.eldelio.dictionnaire.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapter_yyitem;

@SuppressLint("UseSparseArrays")
public class FragmentYy2Item extends Fragment implements
		FragmentManager.OnBackStackChangedListener {
	/**
	 * Inflated root; `initControls`, `back` and `skip_login` all look up their views from it, so
	 * it must be set before they run.
	 */
	private View view;
	private ImageView back, login_icon;
	private TextView title;
	private PinnedSectionListView list;
	private AbActivity activity;
	private ImageAdapter mAdapter;
	private SimpleSectionedListAdapter_yyitem simpleSectionedGridAdapter;
	/**
	 * Section headers handed to the wrapping adapter; each one holds a row position, a header text
	 * and a count.
	 */
	private ArrayList<SimpleSectionedListAdapter_yyitem.Section> sections = new ArrayList<SimpleSectionedListAdapter_yyitem.Section>();
	private ArrayList<Yanyu> listYanyu = new ArrayList<Yanyu>();
	private List<Map<String, Object>> listCon = new ArrayList<Map<String, Object>>();
	private AbHttpUtil mAbHttpUtil;
	private String alpha;
	private int total;

	/**
	 * Used when the system recreates the fragment; `alpha` and `total` are then restored in
	 * `onCreate` from the saved bundle.
	 */
	public FragmentYy2Item() {
	}

	public FragmentYy2Item(String alpha, int total) {
		this.alpha = alpha;
		this.total = total;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means the fragment is new, so the values passed to the two-argument
		// constructor are kept.
		if (savedInstanceState != null) {
			alpha = savedInstanceState.getString("alpha");
			total = savedInstanceState.getInt("total");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("alpha", alpha);
		outState.putInt("total", total);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yanyu_list, null);
		activity = (AbActivity) getActivity();
		activity.showProgressDialog("正在加载数据...");
		activity.setFinishOnTouchOutside(false);
		// Order matters here: `initControls` must create the adapters before `getYanyu` starts,
		// because the response callback calls `setSections` on `simpleSectionedGridAdapter`.
		initControls();
		getYanyu();
		back();
		skip_login();
		return view;
	}

	private void skip_login() {
		login_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the stored `isLogin` flag is true, the secondary menu opens; otherwise the
				// login screen is started with a custom transition.
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					SlidingMenuActivity.menu.showSecondaryMenu();
				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.otherin,
							R.anim.hold);
				}
			}
		});
	}

	private void initControls() {
		title = (TextView) view.findViewById(R.id.title);
		login_icon = (ImageView) view.findViewById(R.id.login_icon);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		back.setImageDrawable(getResources().getDrawable(R.drawable.back_n));
		title.setText("法语谚语");
		list = (PinnedSectionListView) view.findViewById(R.id.list);
		mAdapter = new ImageAdapter(getActivity());
		// On a first load `listCon` is still empty here, so no section is added; the header comes
		// from the response in `getYanyu`.
		for (int i = 0; i < listCon.size(); i++) {
			sections.add(new SimpleSectionedListAdapter_yyitem.Section((Integer) listCon
					.get(i).get("position"), listCon.get(i).get("head")
					.toString(),0));
		}
		// `R.id.header` and `R.id.tv_total` are the ids inside the header layout where the header
		// text and count are shown.
		simpleSectionedGridAdapter = new SimpleSectionedListAdapter_yyitem(
				getActivity(), mAdapter, R.layout.yanyu_list_itemyy, new int[] {
						R.id.header ,R.id.tv_total}, 1);
		simpleSectionedGridAdapter.setSections(sections
				.toArray(new SimpleSectionedListAdapter_yyitem.Section[0]));
		list.setAdapter(simpleSectionedGridAdapter);
	}

	private void getYanyu() {
		// Both lists are cleared before the request, so results from an earlier load are not kept.
		listCon.clear();
		listYanyu.clear();
		AbRequestParams params = new AbRequestParams();
		params.put("alpha", alpha);
		System.out.println("======content====alpha=" + alpha);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://proverbs.example/refer/aproverb", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONArray jsonArrayYanyu = new JSONArray(content);

							// A single section header for the selected letter
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("head", alpha);
							map.put("position", 0);
							map.put("total", total);
							listCon.add(map);
							for (int i = 0; i < jsonArrayYanyu.length(); i++) {
								JSONObject obj = jsonArrayYanyu
										.getJSONObject(i);
								// `getInt` and `getString` throw if a key is missing. The catch
								// below then stops parsing, so any proverbs after that object are
								// left out and the adapter is not refreshed.
								Yanyu yanyu = new Yanyu(obj.getInt("id"),
										obj.getString("french"),
										obj.getString("chinese"),
										obj.getString("audio"));
								listYanyu.add(yanyu);
							}

							for (int i = 0; i < listCon.size(); i++) {
								System.out
										.println(listCon.get(i).get("position")
												+ "====="
												+ listCon.get(i).get("head")
														.toString());
								sections.add(new SimpleSectionedListAdapter_yyitem.Section((Integer) listCon
										.get(i).get("position"), listCon.get(i)
										.get("head").toString(),(Integer) listCon
										.get(i).get("total")));
							}
							simpleSectionedGridAdapter
									.setSections(sections
											.toArray(new SimpleSectionedListAdapter_yyitem.Section[0]));
							// `setSections` alone does not redraw the list; this call makes the
							// list pick up the new rows and header.
							simpleSectionedGridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// A null activity means the fragment has been detached, so there is
						// nothing to show the toast on.
						if (getActivity() == null) return;
						((AbActivity) getActivity()).showToast("网络异常");
						activity.removeProgressDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the dialog shown in `onCreateView` is
						// always removed.
						activity.removeProgressDialog();
					}
				});
	}

	private void back() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the shared title bar and swaps this fragment for `FragmentYy2`. No
				// back-stack entry is added, so the back key will not return here.
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, new FragmentYy2())
						.commit();
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listYanyu.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; rows read `listYanyu` directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.yanyu_list_itemyycontent, parent, false);
			}
			// The size check keeps `get(position)` from being called on an empty list.
			if (listYanyu.size() > 0) {
				TextView tv_fy = ViewHolder.get(convertView, R.id.tv_fy);
				TextView tv_cy = ViewHolder.get(convertView, R.id.tv_cy);
				tv_fy.setText(listYanyu.get(position).getFrench());
				tv_cy.setText(listYanyu.get(position).getChinese());
			}
			return convertView;
		}
	}

	/**
	 * Caches child lookups per row view in a `SparseArray` stored as the view's tag. The first
	 * `get(row, R.id.tv_fy)` calls `findViewById` and stores the result, and later calls on that
	 * recycled row return the cached view.
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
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
			return (T) childView;
		}
	}

	@Override
	public void onBackStackChanged() {
		// Pops the back stack each time it changes.
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
