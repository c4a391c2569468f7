/*
 * Collects feedback text and optional contact details and posts them to the server's apps/feedback
 * endpoint. The submit button rejects content that is blank after trimming, showing a toast,
 * before calling send. send adds the app type and the userId stored in WelcomeActivity.spf1, then
 * reports the outcome from the response body. The screen closes only when the server answers "1".
 */
package org.eldelio.dictionnaire.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Constant;

/**
 * 意见反馈：填写内容和联系方式，提交到服务器
 */
public class FeedBackActivity extends AbActivity {
	private ImageView back;
	private EditText content;
	private EditText contact;
	private Button submit;
	private AbHttpUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		back = (ImageView) findViewById(R.id.back);
		content = (EditText) findViewById(R.id.feedback_content);
		contact = (EditText) findViewById(R.id.feedback_contact);
		submit = (Button) findViewById(R.id.feedback_submit);
		util = AbHttpUtil.getInstance(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (text.length() == 0) {
					showToast("请填写您的意见");
					return;
				}
				send(text);
			}
		});
	}

	/**
	 * Builds the form fields and posts them. The listener shows a progress dialog in onStart, and
	 * onFinish removes it whether the post succeeded or failed. contact may be sent empty, and
	 * user_id falls back to an empty string when no userId is stored.
	 */
	private void send(String text) {
		AbRequestParams params = new AbRequestParams();
		params.put("type", Constant.APPTYPE[1]);
		params.put("content", text);
		params.put("contact", contact.getText().toString().trim());
		params.put("user_id", WelcomeActivity.spf1.getString("userId", ""));
		util.post(Constant.APP_PATH + "apps/feedback", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						showProgressDialog("正在提交...");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Any body other than exactly "1" counts as a rejection, so the user stays
						// on the screen with their text still in the fields and can retry.
						if ("1".equals(content)) {
							showToast("提交成功，谢谢您的反馈");
							finish();
						} else {
							showToast("提交失败，请稍后再试");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast("网络异常，提交失败");
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}
}
