/*
 * Shows a paged list of grammar entries fetched from a server and opens one entry in
 * GrammarViewFragment when it is tapped. Every request's raw reply goes through the shared
 * handler, which parses the JSON into Yufa objects. The first page replaces the list, while
 * refresh and load-more append to it. The page and Total strings carry the paging state between
 * requests: page is advanced before a request and rolled back by one if it fails. A broadcast
 * receiver reloads page one whenever the login state changes, and yf_login decides how many
 * entries a guest may open.
 */
package org.eldelio.dictionnaire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.Yf_Adapter;
import org.eldelio.dictionnaire.entities.Constant;
import org.eldelio.dictionnaire.entities.Yufa;
import org.eldelio.dictionnaire.view.XListView;

public class GrammarListFragment extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	/**
	 * Current page number as a decimal string. It holds the page last requested, which may not yet
	 * have been received.
	 */
	private String page = "1";
	private XListView lv;
	private Yf_Adapter adapter;
	/**
	 * The adapter is built on this same instance, so changes here show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Yufa> list = new ArrayList<Yufa>();
	private AbHttpUtil mAbHttpUtil;
	private ImageView login_icon, back;
	private Yufa yufa;
	/**
	 * Page count taken from the "tp" field of the latest reply. While it is "0", neither refresh
	 * nor load-more can request anything, because the guard needs page < total.
	 */
	private String Total = "0";
	private TextView title,num;
	private int ipage, itotal;
	/**
	 * True if the user was logged in at attach time or after an "in" broadcast. When false, only
	 * the first few rows can be opened.
	 */
	private boolean yf_login;

	/**
	 * Static so that GrammarViewFragment can read the chosen entry id through
	 * GrammarListFragment.spf. Both fields stay null until an item has been tapped.
	 */
	public static SharedPreferences.Editor editor;
	public static SharedPreferences spf;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Listens for login ("in") and logout ("out") broadcasts while the fragment is attached.
		// onDetach unregisters the same receiver, so every attach must be paired with one detach.
		IntentFilter inf = new IntentFilter();
		inf.addAction("in");
		inf.addAction("out");
		getActivity().registerReceiver(receiver, inf);
		// The login state is read once here; later changes arrive only through the receiver.
		if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
			yf_login = true;
		} else {
			yf_login = false;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("Oncreateview", "Oncreateview");
		View view = inflater.inflate(R.layout.grammar_list, null);
		login_icon = (ImageView) view.findViewById(R.id.login_icon);
		lv = (XListView) view.findViewById(android.R.id.list);
		adapter = new Yf_Adapter(list, getActivity());
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		title = (TextView) view.findViewById(R.id.title);
		num = (TextView) view.findViewById(R.id.num);
		num.setVisibility(View.GONE);
		back=(ImageView) view.findViewById(R.id.main_homePageBtn);
		title.setText("法语语法");
		skip_login();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv.setXListViewListener(this);
		lv.setPullLoadEnable(true);
		((AbActivity) getActivity()).showProgressDialog("正在加载中...");
		// The reply to this request replaces the whole list.
		getYufa(page);
		lv.setOnItemClickListener(this);
		back();
	}
	private void back(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlidingMenuActivity.menu.showSecondaryMenu();
			}
		});
	}

	/**
	 * The raw reply is forwarded as a YUFA message, so that parsing and view updates all happen in
	 * handleMessage.
	 */
	private void getYufa(String page) {
		AbRequestParams params = new AbRequestParams();
		params.put("page", page);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dictionary.example/grammaire/alist", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Message msg = Message.obtain();
						msg.what = Constant.YUFA;
						msg.obj = content;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// The reply can arrive after the fragment has left its activity; without
						// this check the casts below would fail on null.
						if (getActivity() == null) return;
						((AbActivity) getActivity()).showToast("网络异常");
						((AbActivity) getActivity()).removeProgressDialog();
					}
				});
	}

	@Override
	public void onRefresh() {
		// Refreshing here requests the next page rather than reloading the current one. Example:
		// with Total "5" and page "3", page becomes "4" and page 4 is appended. With page "5", the
		// refresh stops and the last-page toast appears.
		itotal = Integer.parseInt(Total);
		ipage = Integer.parseInt(page);
		if (ipage >= 1 && ipage < itotal) {
			ipage++;
			page = ipage + "";
			getYufaRefresh(page);
		} else {
			lv.stopRefresh();
			Toast.makeText(getActivity(), "已经是最后一页啦，亲", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same request as getYufa, but tagged YUFA_REFRESH so the handler appends instead of clearing.
	 */
	private void getYufaRefresh(String page) {
		AbRequestParams params = new AbRequestParams();
		params.put("page", page);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dictionary.example/grammaire/alist", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Message msg = Message.obtain();
						msg.what = Constant.YUFA_REFRESH;
						msg.obj = content;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						if (getActivity() == null) return;
						((AbActivity) getActivity()).showToast("网络异常");
						lv.stopRefresh();
						// Rolls page back to the one before the failed request, so the next
						// attempt asks for the same page again. Example: a failed request for "4"
						// leaves page at "3". Here page is the method parameter, not the field.
						GrammarListFragment.this.page = Integer.parseInt(page) - 1 + "";
					}
				});
	}

	@Override
	public void onLoadMore() {
		// Same paging guard as onRefresh; only the message tag and the list state that gets
		// stopped differ.
		itotal = Integer.parseInt(Total);
		ipage = Integer.parseInt(page);
		if (ipage >= 1 && ipage < itotal) {
			ipage++;
			page = ipage + "";
			getYufaMore(page);
		} else {
			lv.stopLoadMore();
			Toast.makeText(getActivity(), "已经是最后一页啦，亲", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void getYufaMore(String page) {
		AbRequestParams params = new AbRequestParams();
		params.put("page", page);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dictionary.example/grammaire/alist", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Message msg = Message.obtain();
						msg.what = Constant.YUFA_RELOAD;
						msg.obj = content;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						if (getActivity() == null) return;
						((AbActivity) getActivity()).showToast("网络异常");
						lv.stopLoadMore();
						GrammarListFragment.this.page = Integer.parseInt(page) - 1 + "";
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (yf_login) {
			// Row positions are one ahead of list indices, so row 1 opens entry 0.
			yufa = list.get(position - 1);
			// The id must be committed before the transaction, because GrammarViewFragment reads
			// it from these preferences in onActivityCreated instead of receiving it as an
			// argument.
			spf = getActivity().getSharedPreferences("YUFA", Context.MODE_PRIVATE);
			editor = spf.edit();
			editor.putString("id", yufa.getId());
			editor.commit();
			SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
			// The entry's type string is passed on as its level. Adding the transaction to the
			// back stack lets Back return to this list.
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame,new GrammarViewFragment(yufa.getTitle(),yufa.getGid()))
					.addToBackStack(null).commit();
		} else {
			// Guests may only open the first entries of the list
			if (position < 7) {
				// Only rows 1 to 6 (list entries 0 to 5) open for guests; row 7 and beyond show
				// the login prompt.
				yufa = list.get(position - 1);
				spf = getActivity().getSharedPreferences("YUFA", Context.MODE_PRIVATE);
				editor = spf.edit();
				editor.putString("id", yufa.getId());
				editor.commit();
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,new GrammarViewFragment(yufa.getTitle(),yufa.getGid()))
						.addToBackStack(null).commit();
			} else {
				Toast.makeText(getActivity(), "请登录法语角后可查看更多", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// 121: first page loaded, 122: refresh result, 123: load-more result
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages can be delivered after the fragment has detached, when the views and casts
			// below would fail.
			if (getActivity() == null) return;
			switch (msg.what) {
			case Constant.YUFA:
				// Only the first-page reply clears the list; the other two branches append.
				list.clear();
				String firstReply = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(firstReply);
					// Every reply overwrites the page total, so the paging guard always uses the
					// server's latest count.
					Total=jobj.getString("tp");
					String content = jobj.getString("c");
					// "c" holds the entries as a JSON-encoded string rather than a nested array,
					// so it is parsed a second time.
					JSONArray ja = new JSONArray(content);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						yufa = new Yufa();
						yufa.setId(jo.getString("id"));
						yufa.setGid(jo.getString("type"));
						yufa.setTitle(jo.getString("title"));
						yufa.setTime(jo.getString("time"));
						list.add(yufa);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					((AbActivity) getActivity()).showToast("网络异常");
				}
				// If parsing fails partway, the entries added so far stay in the list. This step
				// still runs, so the dialog is removed either way. The num view is hidden in
				// onCreateView.
				num.setText("共"+Total+"页");
				((AbActivity) getActivity()).removeProgressDialog();
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv.setLayoutAnimation(getListAnim());
				break;
			case Constant.YUFA_REFRESH:
				String refreshReply = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(refreshReply);
					Total=jobj.getString("tp");
					String content = jobj.getString("c");
					JSONArray ja = new JSONArray(content);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						yufa = new Yufa();
						yufa.setId(jo.getString("id"));
						yufa.setGid(jo.getString("type"));
						yufa.setTitle(jo.getString("title"));
						yufa.setTime(jo.getString("time"));
						list.add(yufa);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv.stopRefresh();
				// Shows the time of this refresh in the list's refresh header.
				lv.setRefreshTime(new Date().toLocaleString());
				break;
			case Constant.YUFA_RELOAD:
				String moreReply = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(moreReply);
					Total=jobj.getString("tp");
					String content = jobj.getString("c");
					JSONArray ja = new JSONArray(content);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						yufa = new Yufa();
						yufa.setId(jo.getString("id"));
						yufa.setGid(jo.getString("type"));
						yufa.setTitle(jo.getString("title"));
						yufa.setTime(jo.getString("time"));
						list.add(yufa);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv.setLayoutAnimation(getListAnim());
				// Selects the last row so that the newly appended page is in view after the
				// adapter has been set again.
				lv.setSelection(lv.getAdapter().getCount() - 1);
				lv.stopLoadMore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each row fades in from transparent while sliding in from one full own width to the right,
	 * both over 300 ms. The 0.3 delay starts each row 90 ms (0.3 × 300) after the one before it.
	 */
	private LayoutAnimationController getListAnim() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		return new LayoutAnimationController(set, 0.3f);
	}

	private void skip_login() {
		login_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login state is read fresh at click time, not from yf_login.
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					SlidingMenuActivity.menu.showSecondaryMenu();
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin,R.anim.hold);
				}
			}
		});
	}

	/**
	 * Either broadcast reloads from page 1 and switches the guest limit; the reply then clears and
	 * replaces the list.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("haha", intent.getAction());
			if ("in".equals(intent.getAction())) {
				((AbActivity) getActivity()).showProgressDialog("正在加载中...");
				// Resetting page here makes later load-more requests continue from page 1.
				page = "1";
				getYufa(page);
				yf_login=true;
			}
			if ("out".equals(intent.getAction())) {
				((AbActivity) getActivity()).showProgressDialog("正在加载中...");
				page="1";
				getYufa(page);
				yf_login=false;
			}

		}
	};
}
