/*
 * Runs the sign-up form. Four text watchers check the email, password, repeated password and
 * nickname as the user types. Each watcher shows a check or cross icon and keeps one boolean flag
 * up to date. The register button posts the form only when all four flags are true, then acts on
 * the server's one-character reply. init() has to run before the listeners are attached because
 * they use the view fields it fills.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eldelio.dictionnaire.R;

public class RegisterActivity extends Activity {
	private EditText email;
	private EditText pwd;
	private EditText pwd_again;
	private EditText nc;
	private ImageView emailIcon;
	private ImageView pwdIcon;
	private ImageView pwdAgainIcon;
	private ImageView ncIcon;
	private TextView register;
	private TextView warning;
	private ImageView back;
	/**
	 * Written only by the text watchers and by init(), and read together when register is tapped.
	 */
	private boolean emailOk;
	private boolean pwdOk;
	private boolean pwdAgainOk;
	private boolean ncOk;
	private AbHttpUtil mAbHttpUtil;
	ProgressDialog proDia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Must come first, since every later setup call dereferences the views and the HTTP helper
		// found here.
		init();
		emailListen();
		passListen();
		passagain();
		ncListen();
		warning();
		button();
		register();
	}

	private void register() {
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				proDia = ProgressDialog.show(RegisterActivity.this, "",
						"正在加载，请稍后...");
				proDia.setCancelable(true);
				proDia.show();
				// The progress dialog is already showing here, so every branch below ends by
				// dismissing it.
				if (emailOk && pwdOk && pwdAgainOk && ncOk) {
					AbRequestParams params = new AbRequestParams();
					params.put("email", email.getText().toString());
					params.put("username", nc.getText().toString());
					// The password is read from the repeat field, which equals pwd because
					// pwdAgainOk is required.
					params.put("password", pwd_again.getText().toString());
					mAbHttpUtil.setDebug(false);
					mAbHttpUtil.post(
							"https://dictionary-service.example/site/aregister", params,
							new AbStringHttpResponseListener() {
								@Override
								public void onSuccess(int statusCode,
										String content) {
									super.onSuccess(statusCode, content);
									// "1" closes this screen and clears the login screen's static
									// username and password fields, which must already exist.
									if (content.equals("1")) {
										finish();
										LoginActivity.et_username.setText("");
										LoginActivity.et_password.setText("");
										Toast.makeText(RegisterActivity.this,
												"注册成功", Toast.LENGTH_LONG)
												.show();
									} else if (content.equals("2")) {
										Toast.makeText(RegisterActivity.this,
												"该邮箱已被注册", Toast.LENGTH_LONG)
												.show();
										// Clearing each field fires its watcher, which shows the
										// icon and sets its flag to false on empty text; the icons
										// are hidden only after this so they stay hidden.
										email.setText("");
										pwd.setText("");
										pwd_again.setText("");
										nc.setText("");
										emailIcon.setVisibility(View.GONE);
										pwdIcon.setVisibility(View.GONE);
										pwdAgainIcon.setVisibility(View.GONE);
										ncIcon.setVisibility(View.GONE);
									} else if (content.equals("0")) {
										Toast.makeText(RegisterActivity.this,
												"注册失败", Toast.LENGTH_LONG)
												.show();
									}
									// Runs for every reply, including ones other than "0", "1" and
									// "2", which show no message.
									proDia.dismiss();
								}

								@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
									super.onFailure(statusCode, content, error);
									Toast.makeText(RegisterActivity.this,
											"网络异常", Toast.LENGTH_LONG).show();
									proDia.dismiss();
								}
							});
				} else {
					proDia.dismiss();
					Toast.makeText(RegisterActivity.this, "请按要求注册",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void button() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_news_text);
			}
		});
	}

	private void warning() {
		warning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hints = "1. 使用邮箱注册并作为登录名\n"
						+ "2. 密码为6到16位字母和数字的组合\n"
						+ "3. 重复输入密码必须一致才能注册\n"
						+ "4. 输入的昵称可以为汉字,数字和字母的组合\n\t" + "昵称可以使用字符“_”但不能放在最后一位";
				// The rules text reaches TopRightDialog through the "hint" extra.
				Intent intent = new Intent(RegisterActivity.this,
						TopRightDialog.class);
				intent.putExtra("hint", hints);
				startActivity(intent);
			}
		});
	}

	private void ncListen() {
		nc.addTextChangedListener(new TextWatcher() {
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
				// The icon stays hidden until the field is first edited, then it is always shown.
				ncIcon.setVisibility(View.VISIBLE);
				if (isNc(nc.getText().toString(), 3, 24)) {
					ncIcon.setImageResource(R.drawable.ic_checked);
					ncOk = true;
				} else {
					ncIcon.setImageResource(R.drawable.ic_closed_normal);
					ncOk = false;
				}
			}

			private boolean isNc(String snc, int min, int max) {
				// Allows 3 to 24 characters that are letters, digits, underscore or in the CJK
				// range, and the lookbehind rejects a trailing underscore: "a_bc" passes, "abc_"
				// fails, and "ab" is too short.
				String regex = "[\\w\u4e00-\u9fa5]{" + min + "," + max
						+ "}(?<!_)";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(snc);
				return matcher.matches();
			}
		});
	}

	private void passagain() {
		pwd_again.addTextChangedListener(new TextWatcher() {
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
				pwdAgainIcon.setVisibility(View.VISIBLE);
				// Compared again on every edit here, and passListen repeats the check, so editing
				// either field keeps pwdAgainOk current.
				if (pwd_again.getText().toString()
						.equals(pwd.getText().toString())) {
					pwdAgainIcon.setImageResource(R.drawable.ic_checked);
					pwdAgainOk = true;
				} else {
					pwdAgainIcon.setImageResource(R.drawable.ic_closed_normal);
					pwdAgainOk = false;
				}
			}
		});
	}

	private void passListen() {
		pwd.addTextChangedListener(new TextWatcher() {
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
				pwdIcon.setVisibility(View.VISIBLE);
				if (isPwd(pwd.getText().toString())) {
					pwdIcon.setImageResource(R.drawable.ic_checked);
					pwdOk = true;
				} else {
					pwdIcon.setImageResource(R.drawable.ic_closed_normal);
					pwdOk = false;
				}
				// Rechecks the match when the first password changes: if both fields held "abc123"
				// and pwd becomes "abc1234", the flag turns false. Only the image changes here, so
				// a hidden repeat icon stays hidden.
				pwdAgainOk = pwd_again.getText().toString().equals(pwd.getText().toString());
				pwdAgainIcon.setImageResource(pwdAgainOk ? R.drawable.ic_checked : R.drawable.ic_closed_normal);
			}

			private boolean isPwd(String password) {
				// With matches(), "abc123" passes, "abc12" is too short, and "abc_123" fails
				// because of the underscore.
				String regex = "^[a-zA-Z0-9]{6,16}$";// 只能输入6-16个字母，数字
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(password);
				return matcher.matches();
			}
		});
	}

	private void emailListen() {
		email.addTextChangedListener(new TextWatcher() {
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
				emailIcon.setVisibility(View.VISIBLE);
				if (isEmail(email.getText().toString())) {
					emailIcon.setImageResource(R.drawable.ic_checked);
					emailOk = true;
				} else {
					emailIcon.setImageResource(R.drawable.ic_closed_normal);
					emailOk = false;
				}
			}

			private boolean isEmail(String semail) {
				String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(semail);
				return matcher.matches();
			}
		});
	}

	private void init() {
		email = (EditText) findViewById(R.id.phoneMyAccountRegisterEmail);
		pwd = (EditText) findViewById(R.id.phoneMyAccountRegisterPwd);
		pwd_again = (EditText) findViewById(R.id.phoneMyAccountRegisterPwdAgain);
		nc = (EditText) findViewById(R.id.phoneMyAccountRegisterNC);
		emailIcon = (ImageView) findViewById(R.id.regist_iv_name);
		pwdIcon = (ImageView) findViewById(R.id.regist_iv_pass);
		pwdAgainIcon = (ImageView) findViewById(R.id.regist_iv_pass_again);
		ncIcon = (ImageView) findViewById(R.id.regist_iv_nc);
		register = (TextView) findViewById(R.id.phoneMyAccountRegister);
		warning = (TextView) findViewById(R.id.phoneMyAccountWarning);
		back = (ImageView) findViewById(R.id.back_img);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Starts with every check failing, so a submit with untouched fields gets the warning
		// toast.
		emailOk = false;
		pwdOk = false;
		pwdAgainOk = false;
		ncOk = false;
	}
}
