/*
 * Shows French proverbs one page at a time, each a Chinese and French pair, fetched by POSTing a
 * "page" number to one endpoint. Four request paths share that endpoint: the first load, pull-down
 * refresh, pull-up load-more, and a jump to a typed page. Each HTTP callback wraps the raw reply
 * in a Message whose what code names the path and hands it to handler. handler parses the reply
 * into the shared list and updates the view. The fields page and Total carry the paging position
 * between calls. Views are bound in onCreateView, so onActivityCreated, which wires listeners and
 * starts the first load, depends on that order.
 */
package org.eldelio.dictionnaire.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.adapter.Yy_Adapter;
import org.eldelio.dictionnaire.entities.Constant;
import org.eldelio.dictionnaire.entities.Yanyu;
import org.eldelio.dictionnaire.view.XListView;

/**
 * Implements the XListView listener so that pull-down and pull-up gestures on the list call
 * onRefresh and onLoadMore.
 */
public class FragmentYy extends Fragment implements XListView.IXListViewListener {
	private XListView lv;
	private TextView title;
	private EditText et;
	private Button search,delete;
	private ImageView back;
	private Yy_Adapter adapter;
	private AbHttpUtil mAbHttpUtil;
	/**
	 * The one list instance handed to the adapter; every handler case adds to it, and only the
	 * jump case clears it first.
	 */
	private ArrayList<Yanyu> list=new ArrayList<Yanyu>();
	private TextView num;
	/**
	 * Total page count, kept as the raw "tp" text from the latest response and parsed where it is
	 * compared. It is "0" until a response has given it.
	 */
	private String Total="0";// 总页数
	/**
	 * Page number as text, since it is sent as a request parameter; onRefresh and onLoadMore parse
	 * it and write it back.
	 */
	private String page="1";// 当前页数
	/**
	 * Scratch values parsed from page and Total inside onRefresh and onLoadMore.
	 */
	private int ipage,itotal;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.yy4layout, null);
		lv=(XListView) view.findViewById(android.R.id.list);
	
		// The adapter holds the same list object, so rows added later appear after
		// notifyDataSetChanged without building a new adapter.
		adapter=new Yy_Adapter(list, getActivity());
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		title = (TextView) view.findViewById(R.id.title);
		search = (Button) view.findViewById(R.id.main_searchBtn);
		delete = (Button) view.findViewById(R.id.main_deleteTextButton);
		et = (EditText) view.findViewById(R.id.main_wordInput);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		num=(TextView) view.findViewById(R.id.num);
		title.setText("法语谚语");
		return view;
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv.setXListViewListener(this);// 设置listview的监听者
		lv.setPullLoadEnable(true);// 设置载入模式为true
		((AbActivity) getActivity()).showProgressDialog("正在加载中...");
		// page is still "1" here, so the first load always asks for page 1.
		getYanyu(page);
		edittextListen();
		delete();
		search();
		back();
	}
	private void back(){
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingMenuActivity.menu.showMenu();
			}
		});
	}
	private void edittextListen(){
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button only while the field has text; the delete button's own
				// click empties the field and so hides it again through this watcher.
				if (!et.getText().toString().equals("")) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
			}
		});
	}
	private void search() {
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed page becomes the current page once it has arrived, so later pulls
				// continue from the page the user jumped to.
				String typed = et.getText().toString();
				if (!et.getText().toString().equals("")) {
					// Stays 0 when parsing fails, and the range check below rejects 0.
					int ityped = 0;
					try {
						ityped = Integer.parseInt(typed);
					} catch (NumberFormatException e) {
						// not a page number, or too long for one: out of range like 0
					}
					// With Total "12", typing "5" loads page 5, while "0", "13" or "abc" shows the
					// out-of-range toast; before any reply Total is "0", so every typed page is
					// rejected.
					if (ityped <= Integer.parseInt(Total)
							&& ityped > 0) {
						((AbActivity) getActivity())
								.showProgressDialog("正在加载中...");
						getYanyuJump(typed);
					} else {
						((AbActivity) getActivity())
								.showToast("查询数据超出范围");
					}
				} else {
					((AbActivity) getActivity()).showToast("请输入页数");
				}
			}
			// The parameter shadows the field, so the field is reached as FragmentYy.this.page; on
			// failure the field keeps its old value.
			private void getYanyuJump(String page){
				AbRequestParams params = new AbRequestParams();
				params.put("page", page);
				mAbHttpUtil.setDebug(true);
				mAbHttpUtil.post(
						"http://proverbs.example/refer/aproverbe",
						params, new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								FragmentYy.this.page = page;
								Message msg = Message.obtain();
								msg.what = Constant.YANYU1;
								msg.obj = content;
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								super.onFailure(statusCode, content, error);
								// A reply can arrive after the fragment is detached, when there is
								// no activity to show a toast on.
								if (getActivity() == null) return;
								((AbActivity) getActivity())
										.showToast("网络异常");
								((AbActivity) getActivity()).removeProgressDialog();
							}
						});
			}
		});
	}
	private void delete() {
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et.setText("");
			}
		});
	}
	/**
	 * Reply goes to handler as YANYU; on failure only the toast and dialog removal happen, and
	 * page stays "1".
	 */
	private void getYanyu(String page) {
		AbRequestParams params = new AbRequestParams();
		params.put("page", page);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post(
				"http://proverbs.example/refer/aproverbe",
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Message msg = Message.obtain();
						msg.what = Constant.YANYU;
						msg.obj = content;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						if (getActivity() == null) return;
						((AbActivity) getActivity())
								.showToast("网络异常");
						((AbActivity) getActivity()).removeProgressDialog();
					}
				});
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage runs there rather than on the HTTP callback thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Drops replies that arrive once the fragment is detached, because every case below
			// uses the activity or the views.
			if (getActivity() == null) return;
			switch (msg.what) {
			// Every case reads the same reply shape: "tp" is the total page count as text, and "c"
			// is a JSON array text of objects with "chinese" and "french".
			case Constant.YANYU:
				String firstReply = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(firstReply);
					Total = jobj.getString("tp");
					String content = jobj.getString("c");
		           JSONArray ja=new JSONArray(content);
		           for(int i=0;i<ja.length();i++){
		        	   JSONObject jo=ja.getJSONObject(i);
		        	   Yanyu yanyu=new Yanyu();
		        	   yanyu.setChinese(jo.getString("chinese"));
		        	   yanyu.setFrench(jo.getString("french"));
		        	   list.add(yanyu);
		           }
		  
				} catch (JSONException e) {
					e.printStackTrace();
				}
				num.setText("共"+Total+"页");
				 ((AbActivity) getActivity()).removeProgressDialog();
				 // Setting the adapter again is repeated in each case; the list contents come from
				 // the shared list, not from this call.
				 lv.setAdapter(adapter);
				 adapter.notifyDataSetChanged();
				break;
			// Appends the page to the rows already shown, then closes the pull-down header and
			// stamps it with the current local time.
			case Constant.YANYU_REFRESH:
				String refreshReply = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(refreshReply);
					Total = jobj.getString("tp");
					String content = jobj.getString("c");
		           JSONArray ja=new JSONArray(content);
		           for(int i=0;i<ja.length();i++){
		        	   JSONObject jo=ja.getJSONObject(i);
		        	   Yanyu yanyu=new Yanyu();
		        	   yanyu.setChinese(jo.getString("chinese"));
		        	   yanyu.setFrench(jo.getString("french"));
		        	   list.add(yanyu);
		           }
		  
				} catch (JSONException e) {
					e.printStackTrace();
				}
       
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                lv.stopRefresh();
                lv.setRefreshTime(new Date().toLocaleString()); 
				break;
			// Appends the next page, then moves the selection to the last adapter position so the
			// new rows come into view.
			case Constant.YANYU_RELOAD:
				String moreReply = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(moreReply);
					Total = jobj.getString("tp");
					String content = jobj.getString("c");
		           JSONArray ja=new JSONArray(content);
		           for(int i=0;i<ja.length();i++){
		        	   JSONObject jo=ja.getJSONObject(i);
		        	   Yanyu yanyu=new Yanyu();
		        	   yanyu.setChinese(jo.getString("chinese"));
		        	   yanyu.setFrench(jo.getString("french"));
		        	   list.add(yanyu);
		           }
		  
				} catch (JSONException e) {
					e.printStackTrace();
				}
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                lv.setSelection(lv.getAdapter().getCount() - 1); 
                lv.stopLoadMore();
				break;
				// Clears the list first, so a jumped-to page replaces what was shown instead of
				// adding to it.
				case Constant.YANYU1:
					String jumpReply= (String) msg.obj;
					list.clear();
			
					try {
						JSONObject jobj = new JSONObject(jumpReply);
						Total = jobj.getString("tp");
						String content = jobj.getString("c");
			           JSONArray ja=new JSONArray(content);
			           for(int i=0;i<ja.length();i++){
			        	   JSONObject jo=ja.getJSONObject(i);
			        	   Yanyu yanyu=new Yanyu();
			        	   yanyu.setChinese(jo.getString("chinese"));
			        	   yanyu.setFrench(jo.getString("french"));
			        	   list.add(yanyu);
			           }
			  
					} catch (JSONException e) {
						e.printStackTrace();
					}
					((AbActivity) getActivity()).removeProgressDialog();
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
			default:
				break;
			}
		};
	};
	/**
	 * Advances to the next page and appends it. With page "3" and Total "10", page becomes "4" and
	 * page 4 is requested; with page "10", the last-page toast shows and the header closes.
	 */
	@Override
	public void onRefresh() {
		itotal = Integer.parseInt(Total);
		ipage = Integer.parseInt(page);

		if (ipage >= 1 && ipage < itotal) {
			ipage += 1;
			// page is advanced when the request is sent, before its response arrives, and set back
			// if the request fails.
			page = ipage + "";
			getYanyuRefresh(page);

		} else {
			Toast.makeText(getActivity(), "已经是最后一页啦，亲", Toast.LENGTH_SHORT).show();
			lv.stopRefresh();
		}
		
	}
	 private void getYanyuRefresh(String page){
          AbRequestParams params = new AbRequestParams();
          params.put("page", page);

           mAbHttpUtil.setDebug(true);
           mAbHttpUtil.post("http://proverbs.example/refer/aproverbe", params,
                            new AbStringHttpResponseListener() {

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                   super.onSuccess(statusCode, content);
                                   Message msg = Message.obtain();
                                         msg.what = Constant.YANYU_REFRESH;
                                         msg.obj = content;
                                         handler.sendMessage(msg);
                           }

                                 @Override
                                public void onFailure(int statusCode, String content,
                                           Throwable error) {
                                       super.onFailure(statusCode, content, error);
                                       if (getActivity() == null) return;
                                       ((AbActivity) getActivity())
                                                    .showToast("网络异常");
                                       lv.stopRefresh();
                                       // Undoes the advance made in onRefresh: a failed request
                                       // for "4" puts page back to "3".
                                       FragmentYy.this.page = Integer.parseInt(page) - 1 + "";
                         }
                     });
       }
	/**
	 * Uses the same page rule as onRefresh, so pulling in either direction fetches the next page
	 * and appends it; only the reply code and how the list is closed differ.
	 */
	@Override
	public void onLoadMore() {
		itotal = Integer.parseInt(Total);
		ipage = Integer.parseInt(page);

		if (ipage >= 1 && ipage < itotal) {
			ipage += 1;
			page = ipage + "";
			getYanyuMore(page);

		} else {
			Toast.makeText(getActivity(), "已经是最后一页啦，亲", Toast.LENGTH_SHORT).show();
			lv.stopLoadMore();
		}
	}
	private void getYanyuMore(String page) {
		AbRequestParams params = new AbRequestParams();
		params.put("page", page);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post(
				"http://proverbs.example/refer/aproverbe",
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Message msg = Message.obtain();
						msg.what = Constant.YANYU_RELOAD;
						msg.obj = content;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						if (getActivity() == null) return;
						((AbActivity) getActivity())
								.showToast("网络异常");
						lv.stopLoadMore();
						// Rolls page back by one, like the refresh failure path, so the next pull
						// asks for the same page again.
						FragmentYy.this.page = Integer.parseInt(page) - 1 + "";
					}
				});
	}
}
