/*
 * Shows the user's saved word list in two pinned-section lists, one grouped by letter and one by
 * date, with `index` (1 or 2) choosing which list is visible and which one is fetched first. Each
 * fetch posts the stored user id, turns the JSON groups into section headers plus a flat word
 * list, and pushes new sections into the sectioned adapter. The inner adapters hold the fragment's
 * `listDict` and `listDictDate` lists themselves, so clearing and refilling those lists is how new
 * words reach the screen. Tapping a row opens a detail fragment for the word at that row.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import org.eldelio.dictionnaire.entities.Dict;
import org.eldelio.dictionnaire.library.PinnedSectionListView;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapter2;

public class FragmentSc2 extends Fragment {
	private View view;
	private TextView tv_sc_date, tv_sc_letter, title;
	private ImageView back, login_icon;
	private PinnedSectionListView list1,list2;	
	private ShengCiLetterAdapter mAdapter;
	private ShengCiDateAdapter mAdapter2;
	private SimpleSectionedListAdapter2 simpleSectionedGridAdapter1;
	private SimpleSectionedListAdapter2 simpleSectionedGridAdapter2;
	private ArrayList<SimpleSectionedListAdapter2.Section> sections1 = new ArrayList<SimpleSectionedListAdapter2.Section>();
	private ArrayList<SimpleSectionedListAdapter2.Section> sections2 = new ArrayList<SimpleSectionedListAdapter2.Section>();
	/**
	 * Reused as a scratch holder by both fetch callbacks; each parsed word gets a fresh instance.
	 */
	private Dict dict;
	private ArrayList<Dict> listDict = new ArrayList<Dict>();		
	/**
	 * Holds one null slot per group followed by that group's words, so row positions from a click
	 * can be looked up here directly with header rows counted. Example: groups of 2 and 1 words
	 * give [null, w1, w2, null, w3].
	 */
	private ArrayList<Dict> newlistDict1 = new ArrayList<Dict>();
	private ArrayList<Dict> newlistDict2 = new ArrayList<Dict>();
	private ArrayList<Dict> listDictDate = new ArrayList<Dict>();
	private AbHttpUtil mAbHttpUtil;
	private AbActivity activity;
	/**
	 * One map per group with keys "head" (label), "position" (index of its first word in the flat
	 * list) and "total" (the group's "tnum" value).
	 */
	private List<Map<String, Object>> listCon1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listCon2 = new ArrayList<Map<String, Object>>();
	
	/**
	 * 1 selects the letter ordering and 2 the date ordering; any other value shows neither list
	 * and starts no fetch.
	 */
	private int index = 1;

	/**
	 * A public no-argument constructor is required for the framework to recreate the fragment;
	 * `index` then comes from the saved state in `onCreate`.
	 */
	public FragmentSc2() {
	}

	public FragmentSc2(int index){
		this.index = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the selected ordering so a recreated fragment opens on the same tab.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shengci2, null);	
		activity = (AbActivity) getActivity();
		// Each fetch method shows the dialog again; the HTTP `onFinish` callback is what hides it.
		activity.showProgressDialog("正在加载数据...");
		initControls();		
		// Only the selected ordering is fetched now; the other one loads on its first tab tap.
		if (index == 1) {
			getShengCiByLetter();
		}
		if (index == 2) {
			getShengCiByDate();
		}		
		back();
		skip_login();
		return view;
	}

	//设置跳转
	private void skip_login() {
		// When the stored "isLogin" flag is true, the secondary menu opens; otherwise the login
		// screen starts with a custom transition.
		login_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到login
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					SlidingMenuActivity.menu.showSecondaryMenu();
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin, R.anim.hold);
				}
			}
		});		
	}	

	private void initControls() {
		title = (TextView) view.findViewById(R.id.title);
		login_icon = (ImageView) view.findViewById(R.id.login_icon);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		title.setText("生词本");

		tv_sc_date = (TextView) view.findViewById(R.id.tv_sc_date);
		tv_sc_date.setSelected(index == 2);
		tv_sc_letter = (TextView) view.findViewById(R.id.tv_sc_letter);		
		tv_sc_letter.setSelected(index == 1);

		list1 = (PinnedSectionListView) view.findViewById(R.id.list1);
		list2 = (PinnedSectionListView) view.findViewById(R.id.list2);		

		// Both adapters capture `listDict` and `listDictDate` by reference here, so those lists
		// must only be cleared and refilled, never reassigned.
		mAdapter = new ShengCiLetterAdapter(getActivity());
		mAdapter2 = new ShengCiDateAdapter(getActivity());

		// Rebuilds sections from any group data held from an earlier fetch when the view is
		// recreated; totals are passed as 0 here. On first creation `listCon1` is empty, so no
		// sections are set until the fetch finishes.
		sections1.clear();
		for (int i = 0; i < listCon1.size(); i++) {
			sections1.add(new SimpleSectionedListAdapter2.Section((Integer) listCon1.get(i).get("position"), listCon1.get(i).get("head").toString(), 0));
		}
		sections2.clear();
		for (int i = 0; i < listCon2.size(); i++) {
			sections2.add(new SimpleSectionedListAdapter2.Section((Integer) listCon2.get(i).get("position"), listCon2.get(i).get("head").toString(), 0));
		}
		simpleSectionedGridAdapter1 = new SimpleSectionedListAdapter2(getActivity(),
				mAdapter, R.layout.shengci_list_item_header, new int[] {
				R.id.header, R.id.tv_total }, 2);
		simpleSectionedGridAdapter2 = new SimpleSectionedListAdapter2(getActivity(),
				mAdapter2, R.layout.shengci_list_item_header, new int[] {
				R.id.header, R.id.tv_total }, 2);
		simpleSectionedGridAdapter1.setSections(sections1.toArray(new SimpleSectionedListAdapter2.Section[0]));
		simpleSectionedGridAdapter2.setSections(sections2.toArray(new SimpleSectionedListAdapter2.Section[0]));

		list1.setAdapter(simpleSectionedGridAdapter1);
		list2.setAdapter(simpleSectionedGridAdapter2);	

		// Sets the starting visibility to match the tab selection made above.
		if (index == 1) {
			list2.setVisibility(View.GONE);
			list1.setVisibility(View.VISIBLE);			
		}
		if(index == 2){
			list2.setVisibility(View.VISIBLE);
			list1.setVisibility(View.GONE);
		}

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				// Looks the word up in `newlistDict1` rather than `listDict` because row positions
				// include header rows; a header row maps to a null slot. Passes the word twice and
				// the current tab to the detail fragment and adds the swap to the back stack so
				// Back returns here.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentSc2Detail(newlistDict1.get(position).getWord(), newlistDict1.get(position).getWord(), index)).addToBackStack(null).commit();
				Log.e("HHHHHHHHHHHH", position + "**");
			}
		});	

		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Same as the letter list, but the lookup uses the date-ordered `newlistDict2`.
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentSc2Detail(newlistDict2.get(position).getWord(), newlistDict2.get(position).getWord(), index)).addToBackStack(null).commit();
				Log.e("HHHHHHHHHHHH", position + "**");
			}
		});	

		tv_sc_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				index = 2;
				list2.setVisibility(View.VISIBLE);
				list1.setVisibility(View.GONE);
				tv_sc_date.setSelected(true);
				tv_sc_letter.setSelected(false);
				// Fetches only while no words are held, so switching back and forth does not
				// reload; an empty result from the server means each tap fetches again.
				if (listDictDate.size() <= 0) {
					getShengCiByDate();
				}
			}
		});
		tv_sc_letter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				index = 1;
				list1.setVisibility(View.VISIBLE);
				list2.setVisibility(View.GONE);
				tv_sc_letter.setSelected(true);
				tv_sc_date.setSelected(false);
				if (listDict.size() <= 0) {
					getShengCiByLetter();
				}
			}
		});		
	}

	//按字母顺序排列
	private void getShengCiByLetter() {
		activity.showProgressDialog("正在加载数据...");
		AbRequestParams params = new AbRequestParams();
		// Sends the stored user id; if none is saved, `getString` gives null for the parameter.
		params.put("user_id", WelcomeActivity.spf1.getString("userId", null));
		Log.e("HHHHHHHHHHH", "" + WelcomeActivity.spf1.getString("userId", null));

		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dictionary.example/dict/anwords_alpha", params, new AbStringHttpResponseListener(){	

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// A body of just "0" leaves all lists and sections unchanged.
				if(!content.trim().equals("0")){
					// All four collections are cleared together so positions, sections and words
					// stay in step for the new data.
					listCon1.clear();
					listDict.clear();
					sections1.clear();
					newlistDict1.clear();
					try {
						JSONObject jobj = new JSONObject(content);
						JSONArray array = new JSONArray(jobj.getString("content"));
						for (int i = 0; i < array.length(); i++) {
							// Reserves the slot that lines up with this group's header row.
							newlistDict1.add(null);
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							map.put("head", obj.getString("alpha"));

							// A group starts where the previous group started plus that group's
							// "num" count. Example: "num" values 3 and 2 put the first three
							// groups at 0, 3 and 5. This assumes "num" matches the number of
							// entries in the previous "cont" array.
							if (i == 0) {
								map.put("position", 0);
							} else {
								JSONObject prevObj = array.getJSONObject(i - 1);
								int prePos = (Integer) listCon1.get(i - 1).get("position");
								int num = prevObj.getInt("num");
								int pos = num + prePos;
								System.out.println("=======pos====" + pos);
								map.put("position", pos);
							}
							map.put("total", obj.getInt("tnum"));
							listCon1.add(map);

							JSONArray jaDict = obj.getJSONArray("cont");
							for (int j = 0; j < jaDict.length(); j++) {
								JSONObject objDict = jaDict.getJSONObject(j);
								dict = new Dict();
								dict.setWord(objDict.getString("spell"));
								dict.setId(objDict.getString("id"));
								listDict.add(dict);
								newlistDict1.add(dict);
							}
						}
						// Section totals come from "tnum" here, unlike the zero totals set in
						// `initControls`.
						for (int i = 0; i < listCon1.size(); i++) {
							System.out.println(listCon1.get(i).get("position") + "=====" + listCon1.get(i).get("head").toString());
							sections1.add(new SimpleSectionedListAdapter2.Section((Integer) listCon1.get(i).get("position"), listCon1.get(i).get("head").toString(), (Integer) listCon1.get(i).get("total")));
						}
						// Sections are replaced before `notifyDataSetChanged` so the list redraws
						// headers and the refilled `listDict` together.
						simpleSectionedGridAdapter1.setSections(sections1.toArray(new SimpleSectionedListAdapter2.Section[0]));
						simpleSectionedGridAdapter1.notifyDataSetChanged();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				// Skips the toast when the fragment is no longer attached to an activity.
				if (getActivity() == null) return;
				super.onFailure(arg0, arg1, arg2);
				((AbActivity) getActivity()).showToast("网络异常"); 
				// `activity` is the reference cached in `onCreateView`, so this still works after
				// the fragment detaches.
				activity.removeProgressDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				activity.removeProgressDialog();
			}
		});
	}
	//按日期排列
	private void getShengCiByDate() {
		activity.showProgressDialog("正在加载数据...");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", WelcomeActivity.spf1.getString("userId", null));
		Log.e("HHHHHHHHHHH", "" + WelcomeActivity.spf1.getString("userId", null));

		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dictionary.example/dict/anwords_date", params, new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("HHHHHHHHHHH", content);
				// A body of just "0" leaves the date lists and sections unchanged.
				if(!content.trim().equals("0")){
					listCon2.clear();
					listDictDate.clear();					
					sections2.clear();
					newlistDict2.clear();
					try {
						JSONObject jobj = new JSONObject(content);
						JSONArray array = new JSONArray(jobj.getString("content"));
						for (int i = 0; i < array.length(); i++) {
							// Reserves the slot that lines up with this date group's header row.
							newlistDict2.add(null);
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = array.getJSONObject(i);
							map.put("head", obj.getString("date"));
							// Start positions build up from the previous group's "num" as in the
							// letter fetch: with "num" values 4 and 1, groups start at 0, 4 and 5.
							if (i == 0) {
								map.put("position", 0);
							} else {
								JSONObject prevObj = array.getJSONObject(i - 1);
								int prePos = (Integer) listCon2.get(i - 1).get("position");
								int num = prevObj.getInt("num");
								int pos = num + prePos;
								System.out.println("=======pos====" + pos);
								map.put("position", pos);
							}
							map.put("total", obj.getInt("tnum"));
							listCon2.add(map);
							JSONArray jaDict = obj.getJSONArray("cont");
							for (int j = 0; j < jaDict.length(); j++) {
								JSONObject objDict = jaDict.getJSONObject(j);
								dict = new Dict();
								dict.setWord(objDict.getString("spell"));
								dict.setId(objDict.getString("id"));
								listDictDate.add(dict);
								newlistDict2.add(dict);
							}
						}
						for (int i = 0; i < listCon2.size(); i++) {
							System.out.println(listCon2.get(i).get("position") + "=====" + listCon2.get(i).get("head").toString());
							sections2.add(new SimpleSectionedListAdapter2.Section((Integer) listCon2.get(i).get("position"), listCon2.get(i).get("head").toString(), (Integer) listCon2.get(i).get("total")));
						}
						// Replaces the date sections, then refreshes so the headers and
						// `listDictDate` redraw together.
						simpleSectionedGridAdapter2.setSections(sections2.toArray(new SimpleSectionedListAdapter2.Section[0]));
						simpleSectionedGridAdapter2.notifyDataSetChanged();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}

			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				// Skips the toast when the fragment is no longer attached; the cached `activity`
				// hides the dialog.
				if (getActivity() == null) return;
				super.onFailure(arg0, arg1, arg2);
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

	//返回键
	private void back() {
		// The back button opens the sliding menu's secondary panel instead of popping the back
		// stack.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SlidingMenuActivity.menu.showSecondaryMenu();
			}
		});
	}

	/**
	 * Serves the letter-ordered words; the sectioned wrapper inserts the headers around these
	 * rows.
	 */
	public class ShengCiLetterAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Dict> mData;

		public ShengCiLetterAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Shares the fragment's list, so words added by the fetch callback appear after
			// `notifyDataSetChanged`.
			mData = listDict; 
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every row, so callers cannot get words from this adapter; click
			// handlers read `newlistDict1` instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shengci_list_item, parent, false);
			}
			// With the list empty no rows are requested, so this check only protects against calls
			// made while data is being replaced.
			if(mData.size()>0){
				TextView tv_word = ViewHolder.get(convertView, R.id.tv_word);
				tv_word.setText(mData.get(position).getWord());
			}
			return convertView;
		}

		public ArrayList<Dict> getmData() {
			return mData;
		}

		/**
		 * Replacing the list here cuts the link to `listDict`, and later fetches will no longer
		 * update this adapter.
		 */
		public void setmData(ArrayList<Dict> mData) {
			this.mData = mData;
		}
	}

	/**
	 * Same as the letter adapter, but backed by `listDictDate` and drawn with the date row layout.
	 */
	public class ShengCiDateAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Dict> mData;

		public ShengCiDateAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Shares `listDictDate` by reference so the date fetch can fill it in place.
			mData = listDictDate; 
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; the date click handler reads `newlistDict2` instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shengci_list_item_date, parent, false);
			}
			if(mData.size()>0){
				TextView tv_word = ViewHolder.get(convertView, R.id.tv_word);
				tv_word.setText(mData.get(position).getWord());
			}
			return convertView;
		}
		public ArrayList<Dict> getmData() {
			return mData;
		}

		public void setmData(ArrayList<Dict> mData) {
			// Replacing the list here detaches the adapter from the list the date fetch refills.
			this.mData = mData;
		}
	}

	/**
	 * Caches child views per row in a `SparseArray` kept as the row view's tag, so `findViewById`
	 * runs only the first time each id is asked for on that row. The row's tag must be unused or
	 * already hold this array, or the cast fails.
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
				// A missing id caches null, so later calls return null without searching again.
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
