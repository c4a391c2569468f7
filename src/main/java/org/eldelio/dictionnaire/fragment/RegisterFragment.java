/*
 * Runs the registration form with four inputs. Each input's TextWatcher re-validates it on every
 * edit, showing a check or cross icon and setting a matching boolean. The register click posts
 * only when all four booleans are true, and the server's reply code decides the outcome: "1"
 * returns to LoginFragment, "2" clears the whole form, and "0" shows a failure toast. init, called
 * from onCreateView, binds the views and resets the flags; onActivityCreated then attaches the
 * watchers and click handlers. The warning link opens TopRightDialog with the rules, and the back
 * icon returns to login.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.TopRightDialog;

/**
 * @Title: RegisterFragment
 * @Package org.eldelio.dictionnaire.fragment
 * @Description: RegisterFragment类是登录界面中进行注册操作的界面
 * 				是在LoginFragment中的操作实现被调用的
 */
public class RegisterFragment extends Fragment {
	/**声明email*/
	private EditText email ;
	/**声明pwd*/
	private EditText pwd ;
	/**声明pwd_again*/
	private EditText pwd_again;
	/**声明nc（昵称）*/
	private EditText nc ;
	/**声明emailOk*/
	private boolean emailOk;
	/**声明pwdOk*/
	private boolean pwdOk;
	/**声明pwdAgainOk*/
	private boolean pwdAgainOk;
	/**声明ncOk*/
	private boolean ncOk;
	/**4个输入框对应的校验结果图片*/
	private ImageView emailIcon ;
	/**
	 * These icons are shown by each watcher on its field's first change, and hidden again after a
	 * duplicate-email reply.
	 */
	private ImageView pwdIcon ;
	private ImageView pwdAgainIcon ;
	private ImageView ncIcon ;
	/**声明register*/
	private TextView register;
	/**声明warning*/
	private TextView warning;
	/**声明back*/
	private ImageView back;
	/**声明一个mAbHttpUtil对象*/
	private AbHttpUtil mAbHttpUtil;
	/**申明一个view*/
	 View view;
	/**
	 * The view is inflated here, and init runs right away so every field is bound before
	 * onActivityCreated attaches listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register, null);
		init();
		return view;
	}
	/**
	 * 用于view中各个控件的初始化和实例化，以及标志位的初始化
	 */
	private void init() {
		email = (EditText) view.findViewById(R.id.phoneMyAccountRegisterEmail);
		pwd = (EditText) view.findViewById(R.id.phoneMyAccountRegisterPwd);
		pwd_again = (EditText) view.findViewById(R.id.phoneMyAccountRegisterPwdAgain);
		nc = (EditText) view.findViewById(R.id.phoneMyAccountRegisterNC);
		emailIcon = (ImageView) view.findViewById(R.id.regist_iv_name);
		pwdIcon = (ImageView) view.findViewById(R.id.regist_iv_pass);
		pwdAgainIcon = (ImageView) view.findViewById(R.id.regist_iv_pass_again);
		ncIcon = (ImageView) view.findViewById(R.id.regist_iv_nc);
		register = (TextView) view.findViewById(R.id.phoneMyAccountRegister);
		warning = (TextView) view.findViewById(R.id.phoneMyAccountWarning);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		// The HTTP client is obtained from the host activity and used only by the register click.
		mAbHttpUtil= AbHttpUtil.getInstance(getActivity());
		// The flags start false and change only in the watchers, so a field the user never edits
		// keeps registration blocked.
		emailOk=false;
		pwdOk=false;
		pwdAgainOk=false;
		ncOk=false;
	
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The watchers on the two password fields both write pwdAgainOk, so whichever field
		// changed last decides it.
		emailListen();
		passListen();
		passagain();
		ncListen();
		warning();
		button();
		register();
	}
	/**
	 * 通过正则表达式判断用户在Email输入框中输入的是否合法并显示
	 * 主要的是图片切换
	 */
	private void emailListen(){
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
				// The icon becomes visible on the first edit and stays visible after that.
				emailIcon.setVisibility(View.VISIBLE);
				if (isEmail(email.getText().toString())) {
					emailIcon.setImageResource(R.drawable.ic_checked);
					emailOk = true;
				} else {
					emailIcon.setImageResource(R.drawable.ic_closed_normal);
					emailOk = false;
				}
			}
			/**
			 * 邮箱的正则表达式
			 */
			private boolean isEmail(String value) {
				String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				// The pattern is compiled again on every keystroke.
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(value);
				return matcher.matches();
			}
		});
	}
	/**
	 * 完成TextView控件――register的点击提交按钮。
	 * 点击后，进行emailOk、pwdOk、pwdAgainOk、ncOk的判断，若都为真才可以进入请求网络，进而返回数据。
	 * 返回不同的内容，给用户相应的提示。                                     
	 */
	private void register(){
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One false flag is enough to send the user to the "follow the instructions" toast
				// instead of posting. For example, a valid email and password with a two-character
				// nickname is refused here.
				if(emailOk && pwdOk && pwdAgainOk && ncOk){
					AbRequestParams params = new AbRequestParams();
					params.put("email", email.getText().toString());
					params.put("username", nc.getText().toString());
					// The confirmation field is posted. The two watchers recompute pwdAgainOk on
					// every edit of either field, so when all the flags are true it equals pwd.
					params.put("password", pwd_again.getText().toString());
					String url = "https://word-service.example/site/aregister";
					mAbHttpUtil.setDebug(false);
					mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							// Only "1", "2" and "0" have handlers; any other reply shows nothing
							// and leaves the form as it is.
							if (content.equals("1")){
								((AbActivity) getActivity())
								.showToast("注册成功");
								// Like the back icon, this replaces the content frame without a
								// back stack.
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new LoginFragment()).commit();
							}else if(content.equals("2")){
								((AbActivity) getActivity())
								.showToast("该邮箱已被注册");
								// Clearing each field fires its watcher, which resets the flags
								// and makes the icons visible. The icons are therefore hidden only
								// after all four fields are cleared. The email and nickname flags
								// end up false, so the next click is refused.
								email.setText("");
								pwd.setText("");
								pwd_again.setText("");
								nc.setText("");
								emailIcon.setVisibility(View.GONE);
								pwdIcon.setVisibility(View.GONE);
								pwdAgainIcon.setVisibility(View.GONE);
								ncIcon.setVisibility(View.GONE);
							}else if(content.equals("0")){
								((AbActivity) getActivity())
								.showToast("注册失败");
							}
						}
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							((AbActivity) getActivity()).showToast("网络异常");
						}
					});
				}else {
					((AbActivity) getActivity())
					.showToast("请按照说明注册");
				}
			
			
			}
		});
	}
	/**
	 * 点击后，返回登录界面。
	 */
	private void button(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new LoginFragment is created, so its init prefills the fields again from
				// stored preferences.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new LoginFragment()).commit();
				}
		});
	}
	/**
	 * 点击该TextView后，弹出注册说明对话框。
	 */
	private void warning() {
		warning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rules text is built here and handed to TopRightDialog under the "hint"
				// extra.
				String hints = "1.使用邮箱注册并作为登录名";
				hints += "\n2.密码为6到16位字母和数字的组合";
				hints += "\n3.重复输入密码必须一致才能注册";
				hints += "\n4.输入的昵称可以为汉字,数字和字母的组合";
				hints += "\n\t昵称可以使用字符“_”但不能放在最后一位";
				Intent intent=new Intent(getActivity(),
						TopRightDialog.class);
				intent.putExtra("hint", hints);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Passagain函数主要判断第二次输入的密码和第一次是否相同。
	 * 相同则进行图片的切换。                                     
	 */
	private void passagain(){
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
				// The check is an exact, case-sensitive comparison with the current first
				// password, so two empty fields count as a match.
				if (pwd_again.getText().toString().equals(pwd.getText().toString())) {
					pwdAgainIcon.setImageResource(R.drawable.ic_checked);
					pwdAgainOk = true;
				} else {
					pwdAgainIcon.setImageResource(R.drawable.ic_closed_normal);
					pwdAgainOk = false;
				}
			}
		});
	}
	/**
	 * 通过正则表达式判断输入的昵称是否合法，并显示。
	 * 主要的是图片切换。                                     
	 */
	private void ncListen(){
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
				ncIcon.setVisibility(View.VISIBLE);
				// Nicknames must be 3 to 24 characters long.
				if (isNc(nc.getText().toString(), 3, 24)) {
					ncIcon.setImageResource(R.drawable.ic_checked);
					ncOk = true;
				} else {
					ncIcon.setImageResource(R.drawable.ic_closed_normal);
					ncOk = false;
				}
			}

			/**
			 * 对昵称进行正则表达式匹配：min到max位的字母、数字、下划线或汉字，且不能以下划线结尾
			 */
			private boolean isNc(String value, int min, int max) {
				String regex = "[\\w\u4e00-\u9fa5]{" +  min
						+ "," + max + "}(?<!_)";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(value);
				return matcher.matches();
				
			}
		});
	}
	/**
	 * 通过正则表达式判断用户在pwd输入框中输入的是否合法并显示
	 * 主要的是图片切换
	 */
	private void passListen(){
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
				// Changing the first password re-checks the confirmation. For example, both fields
				// at "abc123", then pwd changed to "abc124", clears pwdAgainOk. Only the image is
				// swapped here, so a confirmation icon that is still hidden stays hidden.
				pwdAgainOk = pwd_again.getText().toString().equals(pwd.getText().toString());
				pwdAgainIcon.setImageResource(pwdAgainOk ? R.drawable.ic_checked : R.drawable.ic_closed_normal);
			}
			/**
			 * 密码的合法判断――严格的正则表达式匹配。
			 */
			private boolean isPwd(String value) {
				// The password must be 6 to 16 ASCII letters or digits: "abc123" passes, while
				// "abc12" (five characters) and "abc 123" (contains a space) fail.
				String regex = "^[a-zA-Z0-9]{6,16}$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(value);
				return matcher.matches();
			}
		});
	}
}
