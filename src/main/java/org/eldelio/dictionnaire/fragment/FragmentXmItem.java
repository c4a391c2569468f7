/*
 * Shows the French names that start with one letter, which is passed in along with the group total
 * by the two-argument constructor. onCreateView looks up the views and builds the adapters, posts
 * the letter to the server, then wires the back and login icons. The response fills xinming and
 * adds one header section at row 0, labelled with the letter. Back replaces the content frame with
 * a new FragmentXm, returning to the full list.
 */
package org.eldelio.dictionnaire.fragment;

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
import org.eldelio.dictionnaire.entities.XinMing;
import org.eldelio.dictionnaire.library.PinnedSectionListView;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapterXMitem;
import org.eldelio.dictionnaire.library.SimpleSectionedListAdapterXMitem.Section;

public class FragmentXmItem extends Fragment implements FragmentManager.OnBackStackChangedListener{

	private SimpleSectionedListAdapterXMitem simpleSectionedGridAdapter;
	private TextView title;
	private ArrayList<Section> sections = new ArrayList<Section>();
	private ArrayList<XinMing> xinming=new ArrayList<XinMing>();
	private List<Map<String, Object>> listCon = new ArrayList<Map<String, Object>>(); 

	private PinnedSectionListView list;
	private ImageAdapter mAdapter;
	private AbActivity activity;
	private AbHttpUtil mAbHttpUtil;
	private ImageView back;
	private ImageView login_icon;

	private View view;
	private String alpha;
	private int total;

	
	 /**
	  * Used when the framework recreates the fragment; alpha and total are then restored in
	  * onCreate from the saved state.
	  */
	 public FragmentXmItem() {
	 }

	 public FragmentXmItem(String alpha, int total) {
	        this.alpha = alpha;
	        this.total=total;
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh instance has no saved state and keeps the values set by its constructor.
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


	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yanyu_list, null);
		
		activity = (AbActivity) getActivity();
		activity.showProgressDialog("正在加载数据...");
		// Stops a touch outside the activity window from finishing the activity while data loads.
		activity.setFinishOnTouchOutside(false);
		
		
		// initControls must run first: it creates the adapter that getXM's callback uses and finds
		// the back and login views that back() and skip_login() attach listeners to.
		initControls();
		getXM();
		back();
		skip_login();
		
		return view;
	}
	private void skip_login() {
		login_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users get the secondary menu, and everyone else gets the login screen.
				if(WelcomeActivity.spf1.getBoolean("isLogin", false)){
					SlidingMenuActivity.menu.showSecondaryMenu();

				}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class); 
				//通过Intent对象启动另外一个Activity 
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
		// The home icon gets a back drawable, matching its click action of returning to
		// FragmentXm.
		back.setImageDrawable(getResources().getDrawable(R.drawable.back_n));
		title.setText("法语姓名");
		list = (PinnedSectionListView) view.findViewById(R.id.list);
		mAdapter = new ImageAdapter(getActivity());
		// listCon is empty at this point on first creation, so the list starts without sections.
		for (int i = 0; i < listCon.size(); i++) {
			sections.add(new Section((Integer) listCon.get(i).get("position"),listCon.get(i).get("head").toString(),0));
		}
		simpleSectionedGridAdapter = new SimpleSectionedListAdapterXMitem(getActivity(), mAdapter,R.layout.yanyu_list_item_header,new int[]{R.id.header,R.id.tv_total},1);
		simpleSectionedGridAdapter.setSections(sections.toArray(new Section[0]));
		list.setAdapter(simpleSectionedGridAdapter);

	}

	private void getXM(){
		// Cleared before the request so that the shared name list the adapter reads starts empty
		// for this letter.
		listCon.clear();
		xinming.clear();
		AbRequestParams params = new AbRequestParams();
		params.put("alpha", alpha);
		
		System.out.println("======content====alpha="+alpha);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://api.example//refer/aprenom", params, new AbStringHttpResponseListener() {

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				try {
					// 获取返回过来的是个JSONArray
					JSONArray array = new JSONArray(content);
					// Unlike the all-groups screen, this response is a flat array of names, so a
					// single section is built: header alpha at row 0, with the total from the
					// constructor.
					Map<String, Object> map=new HashMap<String,Object>();
					map.put("head", alpha);
					map.put("position", 0);
					map.put("total", total);
					listCon.add(map);
					for (int i = 0; i < array.length(); i++) {
						JSONObject objXm = array.getJSONObject(i);
						XinMing xm = new XinMing(objXm.getInt("id"),objXm.getString("french"), objXm.getString("chinese"),objXm.getString("genre"));
						xinming.add(xm);
					}
					for(int i=0;i<listCon.size();i++){	
						System.out.println(listCon.get(i).get("position")+"====="+listCon.get(i).get("head").toString());
						sections.add(new Section((Integer) listCon.get(i).get("position"), listCon.get(i).get("head").toString(),(Integer) listCon.get(i).get("total")));
					}
					// setSections gets every section collected so far, and notifyDataSetChanged
					// redraws the headers and rows.
					simpleSectionedGridAdapter.setSections(sections.toArray(new Section[0]));
					simpleSectionedGridAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
					activity.showToast("网络异常");
				}
			}


			// The dialog is removed here, while the fragment is attached, and again in onFinish.
			public void onFailure(int statusCode, String content,Throwable error) {
				super.onFailure(statusCode, content, error);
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
	private void back() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the activity's title bar before swapping FragmentXm into the content
				// frame.
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				// The transaction is not added to the back stack, so it replaces the current
				// screen outright.
				getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame,
						new FragmentXm()).commit();




			}
		});

	}
	
	

		@Override
		public void onBackStackChanged() {
			// Each back-stack change notification pops the top entry.
			getActivity().getSupportFragmentManager().popBackStack();
			
		}
	
	/**
	 * 法语数据适配器
	 */
	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reads the fragment's xinming field directly, so the list shows whatever getXM's in-place
		 * clear and refill leaves there.
		 */
		public int getCount() {
			return xinming.size();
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Only new rows are inflated; recycled rows keep their cached child views in the tag
			// that ViewHolder uses.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xinming_list_item2, parent, false);
			}

			if (xinming.size() > 0) {
				TextView cname = ViewHolder.get(convertView, R.id.cname);
				TextView fname = ViewHolder.get(convertView, R.id.fname);
				TextView genre=ViewHolder.get(convertView, R.id.genre);

				cname.setText(xinming.get(position).getCh());
				fname.setText(xinming.get(position).getFr());
				// Genre "1" is shown as female and "2" as male; other values show no genre.
				if(xinming.get(position).getGenre().equals("1"))
				{
					genre.setText("女");
				}
				else if(xinming.get(position).getGenre().equals("2"))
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
	}

	/**
	 * 法语数据项Item的显示
	 */
	public static class ViewHolder {

		/**
		 * Looks up a child view through a SparseArray cache kept in the row's tag and calls
		 * findViewById only on a cache miss; the tag must hold nothing else.
		 */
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
