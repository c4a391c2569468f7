/*
 * Runs the login screen. onCreateView inflates the layout and init binds the widgets, filling the
 * email and password from WelcomeActivity.spf1 when a remember or auto-login flag was stored.
 * onActivityCreated then attaches the click listeners, so init must already have run. A login
 * click posts the typed credentials through AbHttpUtil. A non-"0" reply is parsed as a user
 * record, and the session and checkbox choices are written through WelcomeActivity.editor1. The
 * content and menu frames are then swapped, and the static SlidingMenuActivity menu is closed.
 */
package org.eldelio.dictionnaire.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;

/**
 * @Title: LoginFragment
 * @Package org.eldelio.dictionnaire.fragment
 * @Description: LoginFragment是登陆界面：输入邮箱和密码登录，可选择记住密码和自动登录，也可进入注册界面。
 */
public class LoginFragment extends Fragment{

	/**用户名*/
	private EditText userName;
	/**密码*/
	private EditText passWord;
	/**记住用户名密码*/
	private CheckBox remember;
	/**自动登录*/
	private CheckBox autoLogin;
	/**登录注册界面的Logo点击用于显示侧滑菜单*/
	private ImageView back;
	/**登陆*/
	private TextView Login;
	/**注册*/
	private TextView register;
	/**通过请求网络获得登陆反馈的结果*/
	private String Login_result = null;
	/**AbHttpUtil类*/
	private AbHttpUtil mAbHttpUtil;
	/**
	 * These three fields are filled only from a successful login reply, and are stored under the
	 * "name1", "picture" and "userId" keys.
	 */
	private String name;
	private String picture;
	private String userId;
	/**
	 * The root view is kept so that init can look up its children after onCreateView has inflated
	 * it.
	 */
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the fragment manager attaches the returned view
		// to the container.
		view = inflater.inflate(R.layout.mylogin, null);
		// The client is fetched before the listeners exist, so the login click always has one to
		// post with.
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		init();
		return view;
	}
	/**
	 * 初始化，得到对应控件的实例，并根据保存的记住密码/自动登录状态填充输入框
	 */
	private void init() {
		userName = (EditText)view.findViewById(R.id.phoneMyAccountEmail);
		passWord = (EditText) view.findViewById(R.id.phoneMyAccountPwd);
		Login = (TextView) view.findViewById(R.id.phoneMyAccountLogin);
		remember = (CheckBox) view.findViewById(R.id.rememberPwd);
		autoLogin = (CheckBox) view.findViewById(R.id.autoLogin);
		register = (TextView) view.findViewById(R.id.phoneMyAccountToRegisterByEmail);
		back =  (ImageView) view.findViewById(R.id.main_homePageBtn);
		// The two checks fill the same fields, so either flag alone prefills them. With remember
		// off and auto-login on, the last login stored "" for name and pwd, so both fields are set
		// to empty text.
		if(WelcomeActivity.spf1.getBoolean("remember", false)){
			remember.setChecked(true);
			userName.setText(WelcomeActivity.spf1.getString("name", ""));
			passWord.setText(WelcomeActivity.spf1.getString("pwd", ""));
		}
		if(WelcomeActivity.spf1.getBoolean("autoLogin", false)){
			autoLogin.setChecked(true);
			userName.setText(WelcomeActivity.spf1.getString("name", ""));
			passWord.setText(WelcomeActivity.spf1.getString("pwd", ""));
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listeners are attached here rather than in onCreateView, because they rely on
		// widgets that init has already bound.
		Login();
		Register();
		Back();
	}
	/**
	 * 点击登录界面的logo时，切换侧滑菜单的显示和隐藏。
	 */
	private void Back() {
		  back.setOnClickListener(new View.OnClickListener()
		    {
		     public void onClick(View v)
		     {
		      // The one shared menu instance is toggled, so the logo opens the menu if it is
		      // closed and closes it if it is open.
		      if (SlidingMenuActivity.menu.isMenuShowing())
		      {
		       SlidingMenuActivity.menu.showContent();
		      } else
		      {
		       SlidingMenuActivity.menu.showMenu();
		      }
		     }
		    });
	};
	/**
	 * 点击注册的时候，隐藏标题栏，替换fragment，转入注册界面。
	 */
	private void Register(){
		register.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title bar is hidden for the register screen, and nothing in this
						// class shows it again.
						SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
						// There is no addToBackStack, so the register screen replaces this one
						// outright.
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new RegisterFragment()).commit();
						
						}
				});
	}
	/**
	 * 用户点击登陆按钮时候，请求网络。存储登录状态、用户信息、用户名、密码等，
	 * 并完成fragment替换，隐藏侧滑菜单栏。
	 */
	private void Login(){
		Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw field text is sent without trimming or checks, and empty strings are
				// posted as they are.
				String userLoginEmail = userName.getText().toString();
				String pwdLogin = passWord.getText().toString();
				getLoginPost(userLoginEmail, pwdLogin);

			}
			/**
			 * 请求登录接口并解析返回的json，存储登录状态、用户信息、用户名、密码等，
			 * 并完成fragment替换，隐藏侧滑菜单栏。
			 */
			private void getLoginPost(String email, String pwd) {
				AbRequestParams params = new AbRequestParams();
				params.put("email", email);
				params.put("password",pwd);
				mAbHttpUtil.setDebug(false);
				mAbHttpUtil.post("https://word-service.example/site/alogin",
						params,
						new AbStringHttpResponseListener() {

							// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								// A reply of exactly "0" means the credentials were rejected. Any
								// other reply must be JSON with username, avatar and id. If a key
								// is missing or the text is not JSON, the JSONException path shows
								// a toast and returns before anything is written to the editor.
								if (!content.equals("0")) {
									try {
										JSONObject jobj = new JSONObject(content);
										name = jobj.getString("username");
										picture = jobj.getString("avatar");
										userId = jobj.getString("id");
									} catch (JSONException e) {
										e.printStackTrace();
										((AbActivity) getActivity()).showToast("登录失败");
										return;
									}
									// These puts are only staged on editor1. They persist together
									// at the commit after the fragment swaps.
									WelcomeActivity.editor1.putBoolean("isLogin", true);
									WelcomeActivity.editor1.putString("userId", userId);
									WelcomeActivity.editor1.putString("name1",name);
									WelcomeActivity.editor1.putString("picture",picture);
									// Unchecking remember blanks the stored name and pwd, so the
									// next init has nothing real to prefill even if auto-login
									// stays on.
									if (remember.isChecked()) {
										WelcomeActivity.editor1.putBoolean("remember", true);
										WelcomeActivity.editor1.putString("name",userName.getText().toString());
										WelcomeActivity.editor1.putString("pwd",passWord.getText().toString());
									} else {
										WelcomeActivity.editor1.putBoolean("remember", false);
										WelcomeActivity.editor1.putString("pwd", "");
										WelcomeActivity.editor1.putString("name","");
									}
									// The auto-login flag is saved independently of remember, with
									// the box state taken at the moment the reply arrives.
									if (autoLogin.isChecked()) {
										WelcomeActivity.editor1.putBoolean("autoLogin", true);
									} else {
										WelcomeActivity.editor1.putBoolean("autoLogin", false);
									}

									// Both frames are replaced: the content frame shows
									// FragmentTuichu, and the menu frame gets a fresh
									// SlidingLeftFragment.
									getActivity().getSupportFragmentManager().beginTransaction()
													.replace(R.id.content_frame, new FragmentTuichu()).commit();
									getActivity().getSupportFragmentManager().beginTransaction()
											.replace(R.id.menu_frame, new SlidingLeftFragment()).commit();
									// The menu is closed so that the newly placed content is what
									// the user sees.
									SlidingMenuActivity.menu.showContent();
									// All edits staged since the isLogin put are committed in one
									// step.
									WelcomeActivity.editor1.commit();
								} else {
									((AbActivity) getActivity()).showToast("用户名或密码错误");
								}

							}

							// 开始执行前
							@Override
							public void onStart() {
								super.onStart();
							}

							// 完成后调用，失败，成功
							@Override
							public void onFinish() {
								super.onFinish();
							}

							// 失败，调用
							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								// On a network failure only a toast is shown, and no preference or
								// fragment changes.
								super.onFailure(statusCode, content, error);
								((AbActivity) getActivity()).showToast("网络异常");
							}

						});
			}
		});
	}
}
