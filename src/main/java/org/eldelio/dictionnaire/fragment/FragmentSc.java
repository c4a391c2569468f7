/*
 * Shows a grid of the current user's word-list weeks and records which week was tapped.
 * onCreateView inflates the layout and binds the grid and back button. onActivityCreated shows a
 * progress dialog, posts the user id in showGrid, and builds the adapter over dataList, which the
 * response callback fills in place. Tapping a cell stores its week number in the "scword"
 * preferences through the static spf and editor, which FragmentList and FragmentListDetail also
 * read and write, and swaps FragmentList into content_frame.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.GridViewAdapter;
import org.eldelio.dictionnaire.entities.Shoucang;

public class FragmentSc extends Fragment {
	int test;
	private ArrayList<Shoucang> dataList;
	private GridViewAdapter adp;
	private GridView gv;
	public String number;
	/**
	 * Static so the other fragments can reach them; only onItemClick assigns editor and spf, so
	 * they are null until a grid cell has been tapped.
	 */
	public static Editor editor;
	public static SharedPreferences spf;
	private View view;
	private ImageView back;
	private AbHttpUtil mAbHttpUtil;
	JSONArray ja=null;
	int x=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.shengci, null);
		
		
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		init();
		return view;
	}

	/**
	 * 初始化 ，拿到网格控件，，，
	 */
	private void init() {
		gv = (GridView) view.findViewById(R.id.grid_sc);
		// Created once per view and only appended to by the response callback; the adapter wraps
		// this same list.
		dataList = new ArrayList<Shoucang>();
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AbActivity) getActivity()).showProgressDialog("正在加载...");
		showGrid(WelcomeActivity.spf1.getString("userId", ""));
		back();
		// The adapter holds a reference to dataList, so the callback's notifyDataSetChanged shows
		// the items it appended.
		adp = new GridViewAdapter(dataList, getActivity());
	}

	private void back() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back opens the sliding menu held statically by SlidingMenuActivity instead of
				// changing fragments.
				SlidingMenuActivity.menu.showMenu();
			}
		});
	}

	/**
	 * 进入每个按钮后，会进入到单词的分类界面，它们都以个索引进入到list中
	 * 
	 * @param id
	 */
	private void showGrid(String id) {
		AbRequestParams params=new AbRequestParams();
		params.put("user_id", WelcomeActivity.spf1.getString("userId", ""));
		System.out.println("======user_id="+WelcomeActivity.spf1.getString("userId", ""));
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://wordbook.example/dict/noteweeks",params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String result) {
				super.onSuccess(statusCode, result);
				Log.e("FRAgment", result);
				try {
					// The reply is a JSON object whose "content" field is a string holding a JSON
					// array; each element's integer "w" becomes one cell's number.
					JSONObject jsobj=new JSONObject(result);
					JSONArray ja = new JSONArray(jsobj.getString("content"));
					
				
					
					for (int i = 0; i < ja.length(); i++) {
						// 取得json中的对象
						JSONObject jo = ja.getJSONObject(i);
						Shoucang shoucang = new Shoucang();

						shoucang.setNumber(jo.getInt("w"));

						dataList.add(shoucang);

					}
					gv.setAdapter(adp);
					adp.notifyDataSetChanged();

				
					gv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, new FragmentList())
									.commit();
							// commit only schedules the replacement, so the week is written before
							// FragmentList's onActivityCreated reads it from spf.
							spf = getActivity().getSharedPreferences("scword",
									Context.MODE_PRIVATE);
							editor = spf.edit();

							// Stores position plus one as a string: the first cell (position 0)
							// gives week "1", the fourth gives "4". This is the weekno
							// FragmentList posts.
							editor.putString("week", position + 1 + "");
							editor.commit();
						}
					});
					
					
				} catch (JSONException e1) {
					e1.printStackTrace();
					((AbActivity) getActivity()).showToast("网络异常");
				}
				
				
				
				
			}
			// Dialog removal sits in onFinish rather than in the success or failure handler, so
			// neither path has to close it.
			@Override
			public void onFinish() {
				super.onFinish();
				((AbActivity) getActivity()).removeProgressDialog();
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				super.onFailure(statusCode, content, error);
				((AbActivity) getActivity()).showToast("网络异常4444");
			}
		});

	}

}
