/*
 * Shows the lessons of one book. init builds the views and makes sure the local audio folder
 * exists, then getJiaocai posts ebook_id and fills the static jiaocai_arraylist from the "menu"
 * array, which is bound through JiaocaiItemAdapter together with the book's isvip flag. Tapping a
 * lesson opens Jiaocai_AudioActivity2 directly for a free book. A VIP book needs a stored login
 * and a server verify call before Jiaocai_AudioActivity opens. Both activities receive the lesson
 * id, title, position, cname and the whole list. The back icon rebuilds JiaocaiFragment from the
 * category and cname passed in, so those two values must reach this fragment intact.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.Jiaocai_AudioActivity;
import org.eldelio.dictionnaire.activity.Jiaocai_AudioActivity2;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.JiaocaiItemAdapter;
import org.eldelio.dictionnaire.entities.Jiaocai;
import org.eldelio.dictionnaire.utils.Common;

public class JiaocaiitemFragment extends Fragment {
	private View view;
	private AbHttpUtil httputil;
	private AbRequestParams params;
	private TextView title;
	/**
	 * Public and static, and replaced by a new empty list in every init call, so it holds the
	 * lessons of the most recently created view of this fragment.
	 */
	public static ArrayList<Jiaocai> jiaocai_arraylist;
	private ListView jiaocailistview;
	private JiaocaiItemAdapter jiaocaiadp;
	private ImageView content2left;
	private ImageView content2right;
	private String the_title;
	private String ebook_id;
	private String introduction;
	private String isvip;
	private int category;
	private String cname;
	/**
	 * path is the external storage root joined with audiofolder; init creates that folder.
	 */
	private String path;
	private String audiofolder;
	private File file;
	private String mSdRootPath;
	private TextView itemtitle;

	/**
	 * Called from JiaocaiFragment's row click; the no-argument constructor serves system
	 * re-creation, after which onCreate restores these fields.
	 */
	public JiaocaiitemFragment(String the_title, String ebook_id,
			String introduction, String isvip,int category, String cname) {
		this.the_title = the_title;
		this.ebook_id = ebook_id;
		this.introduction = introduction;
		this.isvip = isvip;
		this.category = category;
		this.cname = cname;
	}
	
	public JiaocaiitemFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			the_title = savedInstanceState.getString("the_title");
			ebook_id = savedInstanceState.getString("ebook_id");
			introduction = savedInstanceState.getString("introduction");
			isvip = savedInstanceState.getString("isvip");
			// category is stored and read back under the key "i_position", and both sides must
			// keep using the same key.
			category = savedInstanceState.getInt("i_position");
			cname = savedInstanceState.getString("cname");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("the_title", the_title);
		outState.putString("ebook_id", ebook_id);
		outState.putString("introduction", introduction);
		outState.putString("isvip", isvip);
		outState.putInt("i_position", category);
		outState.putString("cname", cname);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// init must run first, because it creates the params, HTTP helper, list and views that
		// movetoLeftRight, getJiaocai and listitem all use.
		view = inflater.inflate(R.layout.fragmentjiaocaiitem, null);
		init();
		movetoLeftRight();
		getJiaocai();
		listitem();
		return view;
	}

	private void listitem() {

		jiaocailistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// isvip comes from the book chosen in JiaocaiFragment; any value other than
				// exactly "1" takes the free path below.
				if (isvip.equals("1")) {
					if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {

						httputil.setDebug(true);
						// This is the same params object getJiaocai filled, so the verify request
						// carries ebook_id alongside user_id.
						params.put("user_id",
								WelcomeActivity.spf1.getString("userId", ""));
						httputil.post("http://learning-portal.example/vip/verify", params,
								new AbStringHttpResponseListener() {

									@Override
									public void onSuccess(int arg0, String arg1) {
										super.onSuccess(arg0, arg1);
										if (getActivity() == null) return;
										// The verify reply body is compared as plain text: exactly
										// "0" means no VIP and only shows a toast, and any other
										// body opens the lesson.
										if (arg1.equals("0"))
											Toast.makeText(
													getActivity(),
													"请升级法语角 VIP 后查看相关内容",
													Toast.LENGTH_LONG).show();
										else {
											// position is final, so this callback, which runs
											// later, still indexes the row that was tapped.
											Jiaocai jiaocaiitem = jiaocai_arraylist.get(position);
											String aecoute_id = jiaocaiitem.getId();
											String itemtt = jiaocaiitem.getTitle();
											Intent intent = new Intent(getActivity(),Jiaocai_AudioActivity.class);
											Bundle bundle =  new Bundle(); 
											bundle.putString("aecoute_id", aecoute_id);
											bundle.putString("itemtt", itemtt);
											bundle.putInt("position", position);
											bundle.putString("cname", cname);
											intent.putExtras(bundle);//捆绑一点内容
											// An ArrayList resolves to the Serializable overload
											// of putExtra, so the whole lesson list travels with
											// the intent and its elements must serialize.
											intent.putExtra("list", jiaocai_arraylist);
											startActivity(intent);
										}
									}

									@Override
									public void onFailure(int arg0, String arg1,
											Throwable arg2) {
										super.onFailure(arg0, arg1, arg2);
										if (getActivity() == null) return;
										Toast.makeText(getActivity(),
												"网络异常", Toast.LENGTH_LONG)
												.show();
									}

								});
					} else
						Toast.makeText(getActivity(),
								"请先登录法语角",Toast.LENGTH_LONG).show();
				} else {
					// The free path puts the same extras as the VIP path but skips the login and
					// server check and opens a different activity.
					Jiaocai jiaocaiitem = jiaocai_arraylist.get(position);
					String aecoute_id = jiaocaiitem.getId();//课文ID
					String itemtt = jiaocaiitem.getTitle();//课文标题
					Intent intent = new Intent(getActivity(),Jiaocai_AudioActivity2.class);
					Bundle bundle =  new Bundle(); 
					bundle.putString("aecoute_id", aecoute_id);
					bundle.putString("itemtt", itemtt);
					bundle.putInt("position", position);
					bundle.putString("cname", cname);
					intent.putExtras(bundle);//捆绑一点内容
					intent.putExtra("list", jiaocai_arraylist);//捆绑列表
					startActivity(intent);
				}
			}
		});
	}

	private void getJiaocai() {
		// Sends the book id chosen in JiaocaiFragment, and the response lists that book's lessons.
		params.put("ebook_id", ebook_id);
		httputil.setDebug(true);
		httputil.setTimeout(10 * 1000);
		httputil.post("http://learning-portal.example//ecoute/aebook", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						((AbActivity) getActivity()).showProgressDialog("正在加载...");
					};

					@Override
					public void onSuccess(int statusCode, String result) {
						super.onSuccess(statusCode, result);
						try {
							JSONObject jobj = new JSONObject(result);
							// The reply must hold a "menu" key whose value is a JSON array string,
							// and every element needs all nine keys read below, or getString
							// throws and the loop stops.
							String content = jobj.getString("menu");
							JSONArray ja = new JSONArray(content);
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								Jiaocai jiaocai = new Jiaocai();
								jiaocai.setTitle(jo.getString("title"));
								jiaocai.setPicture(jo.getString("picture"));
								// "duration" is stored through setTime, the same field that
								// JiaocaiFragment fills from "time".
								jiaocai.setTime(jo.getString("duration"));
								jiaocai.setId(jo.getString("id"));
								jiaocai.setAudioSize(jo.getString("audioSize"));
								jiaocai.setLyricSize(jo.getString("lyricSize"));
								jiaocai.setName(jo.getString("name"));
								// The lyric and audio values are server-relative paths, made
								// absolute by prefixing the host.
								jiaocai.setLyricUri("http://learning-portal.example"+jo.getString("lyric"));
								jiaocai.setAudioUri("http://learning-portal.example"+jo.getString("audio"));
								jiaocai_arraylist.add(jiaocai);
							}
							
						} catch (JSONException e) {
							// On a parse error the lessons added so far are kept and are still
							// bound below.
							e.printStackTrace();
						}
						// The adapter receives the book's VIP flag as well as the list.
						jiaocaiadp = new JiaocaiItemAdapter(getActivity(),
								jiaocai_arraylist,isvip);
						jiaocailistview.setAdapter(jiaocaiadp);
						jiaocaiadp.notifyDataSetChanged();
						jiaocailistview.setLayoutAnimation(getListAnim());
					}

					// The same entry animation as in JiaocaiFragment: a 300 ms fade plus a slide
					// from one own width to the right, each row starting 90 ms (0.3 × 300) after
					// the one before it.
					private LayoutAnimationController getListAnim() {   
						  AnimationSet set = new AnimationSet(true);   
						  Animation animation = new AlphaAnimation(0.0f, 1.0f);   
						  animation.setDuration(300);   
						  set.addAnimation(animation);   
						  animation = new TranslateAnimation(
					                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
					                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					                Animation.RELATIVE_TO_SELF, 0.0f
					                );
						        animation.setDuration(300);
						        set.addAnimation(animation);
						  return new LayoutAnimationController(set, 0.3f);   
						}
					
					@Override
					public void onFailure(int arg0, String arg1, Throwable arg2) {
						super.onFailure(arg0, arg1, arg2);
						// Guards against a detached fragment, as onFinish also does, and onFinish
						// clears the dialog after both success and failure.
						if (getActivity() == null) return;
						((AbActivity) getActivity()).removeProgressDialog();
						((AbActivity) getActivity()).showToast("网络异常");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (getActivity() == null) return;
						((AbActivity) getActivity()).removeProgressDialog();
					}

				});
	}

	private void movetoLeftRight() {

		content2left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the book list of the same category, rebuilt from the category and
				// cname fields held here.
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,
								new JiaocaiFragment(category, cname))
						.commit();
			}
		});
		content2right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users get the secondary sliding menu; everyone else is sent to the
				// login screen with a custom transition.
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

 

	private void init() {
		title = (TextView) view.findViewById(R.id.jiaocaiitemtitle);
		title.setText(the_title);
		jiaocailistview = (ListView) view.findViewById(R.id.jiaocailist);
		httputil = AbHttpUtil.getInstance(getActivity());
		params = new AbRequestParams();
		jiaocai_arraylist = new ArrayList<Jiaocai>();
		content2left = (ImageView) view.findViewById(R.id.iv_content2left);
		content2right = (ImageView) view.findViewById(R.id.iv_content2right);
		// The audio folder lives under the external storage root. It is created only when
		// Common.isExistSdCard reports a card and the folder is missing; otherwise a toast reports
		// that there is no card.
		mSdRootPath = Environment.getExternalStorageDirectory().getPath();
		audiofolder = "/examplevendor/lcfe/audio";
		path = mSdRootPath + audiofolder;
		File folderFile = new File(path);
		if (Common.isExistSdCard()) {
			// mkdirs also creates any missing parent folders.
			if (!folderFile.exists())
				folderFile.mkdirs();
		} else
			Toast.makeText(getActivity(), "无存储卡", Toast.LENGTH_SHORT).show();
		itemtitle = (TextView) view.findViewById(R.id.itemtitle);
		// This header shows the category name, while the title set above shows the book title from
		// the constructor or the bundle.
		itemtitle.setText("法语听力 - " + cname);
	}

}
