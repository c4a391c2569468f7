/*
 * Lists the words for one letter (alpha) under a single pinned section header that shows the
 * letter and a total count. onCreateView opens a loading dialog and builds the list with the row
 * adapter wrapped in a sectioned adapter, then requests the letter's words from the dictionary
 * service. The reply fills listDict, which the row adapter reads by reference, and rebuilds the
 * header. Tapping a row opens FragmentSc2Detail with index 11 so that its back button returns
 * here; this screen's own back button returns to FragmentSc2(index).
 */
package org.eldelio.dictionnaire.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.entities.Dict;
import org.eldelio.dictionnaire.library.PinnedSectionListView;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapter;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapter.Section;

/**
 * The system recreates this fragment through the empty constructor; onCreate then restores alpha,
 * total and index from the saved bundle.
 */
@SuppressLint("ValidFragment")
public class FragmentSc2Item extends Fragment implements
		FragmentManager.OnBackStackChangedListener {
	private View view;
	private SimpleSectionedListAdapter simpleSectionedGridAdapter;
	private ShengCiDateAdapter mAdapter;
	private ArrayList<Section> sections = new ArrayList<Section>();
	private PinnedSectionListView list;
	private AbActivity activity;
	private ImageView back;
	private TextView title;

	private String alpha;
	/**
	 * total is shown in the header exactly as passed in, never computed from the reply; index is
	 * only handed back to FragmentSc2.
	 */
	private int total, index;
	/**
	 * The row adapter holds this same list object, so clearing and filling it changes the rows
	 * directly.
	 */
	private ArrayList<Dict> listDict = new ArrayList<Dict>();

	private AbHttpUtil mAbHttpUtil;
	/**
	 * Each map describes one header, with keys head, position and total.
	 */
	private List<Map<String, Object>> listCon = new ArrayList<Map<String, Object>>();

	public FragmentSc2Item() {
	}

	public FragmentSc2Item(String alpha, int total, int index) {
		this.alpha = alpha;
		this.total = total;
		this.index = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			alpha = savedInstanceState.getString("alpha");
			total = savedInstanceState.getInt("total");
			index = savedInstanceState.getInt("index");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("alpha", alpha);
		outState.putInt("total", total);
		outState.putInt("index", index);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yanyu_list, null);
		activity = (AbActivity) getActivity();
		activity.showProgressDialog("正在加载数据...");
		activity.setFinishOnTouchOutside(false);
		// initControls must run before getDictAlpha, because the reply callback uses the sectioned
		// adapter that initControls creates.
		initControls();
		getDictAlpha();
		back();
		return view;
	}

	private void initControls() {
		title = (TextView) view.findViewById(R.id.title);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		back.setImageDrawable(getResources().getDrawable(R.drawable.back_n));
		title.setText("生词本");

		list = (PinnedSectionListView) view.findViewById(R.id.list);
		mAdapter = new ShengCiDateAdapter(getActivity());
		sections.clear();
		// listCon is empty on first creation, so the list starts with no headers; these sections
		// would carry a total of 0.
		for (int i = 0; i < listCon.size(); i++) {
			sections.add(new Section(Integer.valueOf(listCon.get(i).get(
					"position").toString()), listCon.get(i).get("head")
					.toString(), 0));
		}

		simpleSectionedGridAdapter = new SimpleSectionedListAdapter(
				getActivity(), mAdapter, R.layout.shengci_list_item_header,
				new int[] { R.id.header, R.id.tv_total }, 2);

		simpleSectionedGridAdapter.setSections(sections
				.toArray(new Section[0]));

		list.setAdapter(simpleSectionedGridAdapter);

		// The header occupies row 0, so list positions are shifted by one against listDict.
		// Example: the first word sits at position 1 and maps to listDict.get(0). The word is
		// passed as both mot and mot_id, so the detail screen speaks and looks up the same
		// spelling.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.content_frame,
								new FragmentSc2Detail(listDict.get(position - 1)
										.getWord(), listDict.get(position - 1)
										.getWord(), alpha, total, 11))
						.addToBackStack(null).commit();
			}
		});

	}

	/**
	 * Both lists are cleared before posting, so a reload does not duplicate rows; until the reply
	 * arrives the adapter shows no words.
	 */
	private void getDictAlpha() {
		listCon.clear();
		listDict.clear();
		AbRequestParams params = new AbRequestParams();
		params.put("alpha", alpha);
		System.out.println("======content====alpha=" + alpha);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dict-service.example/dict/anword_alpha", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						JSONArray array;
						try {
							array = new JSONArray(content);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("head", alpha);
							map.put("position", 0);
							map.put("total", total);
							// Only one header is built, at position 0, labelled with alpha and the
							// constructor's total. Example: alpha "a", total 12 and three words
							// give one header row "a"/12 followed by three word rows.
							listCon.add(map);
							for (int i = 0; i < array.length(); i++) {
								JSONObject objDict = array.getJSONObject(i);
								Dict dict = new Dict();
								dict.setWord(objDict.getString("spell"));
								dict.setId(objDict.getString("id"));
								listDict.add(dict);
							}

							sections.clear();
							for (int i = 0; i < listCon.size(); i++) {
								sections.add(new Section(Integer.valueOf(listCon
										.get(i).get("position").toString()),
										listCon.get(i).get("head").toString(),
										Integer.valueOf(listCon.get(i)
												.get("total").toString())));
							}
							simpleSectionedGridAdapter.setSections(sections
									.toArray(new Section[0]));
							simpleSectionedGridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							activity.showToast("网络异常");
						}
					}

					@Override
					public void onFailure(int statusCode, String error,
							Throwable throwable) {
						if (getActivity() == null) return;
						super.onFailure(statusCode, error, throwable);
						((AbActivity) getActivity()).showToast("网络异常");
						activity.removeProgressDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The loading dialog opened in onCreateView is removed here.
						activity.removeProgressDialog();
					}
				});
	}

	private void back() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				// Unlike the item click, this replacement is not added to the back stack.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,
								new FragmentSc2(index))
						.commit();
			}
		});
	}

	public void onBackStackChanged() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * getItem returns null, so callers read a row's word from listDict by position, as the item
	 * click does.
	 */
	public class ShengCiDateAdapter extends BaseAdapter {
		private ArrayList<Dict> mData;
		private LayoutInflater mInflater;

		public ShengCiDateAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = listDict;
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

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.shengci_list_item_date, parent, false);
			}

			if (mData.size() > 0) {
				TextView tv_word = ViewHolder.get(convertView, R.id.tv_word);
				tv_word.setText(mData.get(position).getWord());
			}
			return convertView;
		}

		public ArrayList<Dict> getmData() {
			return mData;
		}

		public void setmData(ArrayList<Dict> mData) {
			this.mData = mData;
		}
	}

	/**
	 * Caches child lookups in a SparseArray stored as the row view's tag, so findViewById runs
	 * once per id for each recycled row. The cast assumes the tag is either null or that
	 * SparseArray.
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
}
