/*
 * Signs the user in by email and password against Constant.DICTLOGIN and keeps the result in
 * WelcomeActivity.spf1 through editor1. onCreate restores the saved credentials and the auto-login
 * flag, then wires the login, register and back buttons. getLoginPost treats a body of "0" as bad
 * credentials. Otherwise it parses the user JSON, saves the session and the checkbox choices in
 * one commit, broadcasts the action "in" and closes the screen.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Constant;

/**
 * 登录界面：输入邮箱和密码登录，可选择记住密码和自动登录，也可进入注册界面。
 */
public class LoginActivity extends Activity {
	/** 邮箱，注册成功后由RegisterActivity清空 */
	public static EditText et_username;
	/** 密码，注册成功后由RegisterActivity清空 */
	public static EditText et_password;
	private CheckBox remember;
	private CheckBox autoLogin;
	private TextView login;
	private TextView register;
	private ImageView back;
	private AbHttpUtil mAbHttpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylogin);
		et_username = (EditText) findViewById(R.id.phoneMyAccountEmail);
		et_password = (EditText) findViewById(R.id.phoneMyAccountPwd);
		login = (TextView) findViewById(R.id.phoneMyAccountLogin);
		remember = (CheckBox) findViewById(R.id.rememberPwd);
		autoLogin = (CheckBox) findViewById(R.id.autoLogin);
		register = (TextView) findViewById(R.id.phoneMyAccountToRegisterByEmail);
		back = (ImageView) findViewById(R.id.main_homePageBtn);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Saved name and password are filled in only when remember is true. They are written by
		// the success path below, which blanks them when the box is unticked.
		if (WelcomeActivity.spf1.getBoolean("remember", false)) {
			remember.setChecked(true);
			et_username.setText(WelcomeActivity.spf1.getString("name", ""));
			et_password.setText(WelcomeActivity.spf1.getString("pwd", ""));
		}
		// Only the checkbox reflects the stored flag here; this screen does not log in by itself.
		if (WelcomeActivity.spf1.getBoolean("autoLogin", false)) {
			autoLogin.setChecked(true);
		}
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are sent exactly as typed, so the server's reply alone decides
				// whether they are acceptable.
				String email = et_username.getText().toString();
				String pwd = et_password.getText().toString();
				getLoginPost(email, pwd);
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
				overridePendingTransition(R.anim.otherin, R.anim.hold);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_news_text);
			}
		});
	}

	/**
	 * 请求登录接口并解析返回的json，存储登录状态、用户信息、用户名、密码等，并通知其他界面已登录。
	 */
	private void getLoginPost(String email, String pwd) {
		AbRequestParams params = new AbRequestParams();
		params.put("email", email);
		params.put("password", pwd);
		mAbHttpUtil.setDebug(false);
		mAbHttpUtil.post(Constant.DICTLOGIN, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// A body of "0" means the server rejected the credentials, and nothing is
						// stored.
						if (content.equals("0")) {
							Toast.makeText(LoginActivity.this, "用户名或密码错误",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// If the JSON lacks id, username or avatar, the method returns before
						// commit. In that case no login is committed and no broadcast is sent.
						try {
							JSONObject jobj = new JSONObject(content);
							WelcomeActivity.editor1.putBoolean("isLogin", true);
							WelcomeActivity.editor1.putString("userId", jobj.getString("id"));
							WelcomeActivity.editor1.putString("name1", jobj.getString("username"));
							WelcomeActivity.editor1.putString("picture", jobj.getString("avatar"));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						// Unticking remember also wipes any name and password saved earlier. The
						// stored values are read from the fields when the reply arrives.
						if (remember.isChecked()) {
							WelcomeActivity.editor1.putBoolean("remember", true);
							WelcomeActivity.editor1.putString("name", et_username.getText().toString());
							WelcomeActivity.editor1.putString("pwd", et_password.getText().toString());
						} else {
							WelcomeActivity.editor1.putBoolean("remember", false);
							WelcomeActivity.editor1.putString("name", "");
							WelcomeActivity.editor1.putString("pwd", "");
						}
						// All edits are committed together before the "in" broadcast, so listening
						// screens already find isLogin and the new user fields saved.
						WelcomeActivity.editor1.putBoolean("autoLogin", autoLogin.isChecked());
						WelcomeActivity.editor1.commit();
						Intent intent = new Intent();
						intent.setAction("in");
						sendBroadcast(intent);
						Toast.makeText(LoginActivity.this, "登录成功",
								Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(0, R.anim.out_news_text);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						Toast.makeText(LoginActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
