/*
 * Submits a VIP payment result to the server using the extras this activity was started with, and
 * closes once the server answers. onCreate finds the retry button, reads the extras into the four
 * string fields, then posts them. The retry button is shown only after a failed post, and it
 * reposts the same fields. getIntents must run before dealdata, or the joined parameter is built
 * from nulls.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.eldelio.dictionnaire.R;

public class VipResultActivity extends Activity {
	private Button retry;
	private AbHttpUtil util;
	private AbRequestParams params;
	private String id, pay, type, num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_ok);
		init();
		getIntents();
		dealdata();
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealdata();
			}
		});
	}

	private void dealdata() {
		util.setDebug(true);
		util.setTimeout(200000);
		// Joined in the order id, pay, num, type: id "a1", pay 30, num 2 and type "m" give
		// "a1*30.00*2*m".
		params.put("param", id + "*" + pay + "*" + num + "*" + type);
		util.post("http://appserver.example//vip/ajoin", params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Only a body of exactly "0" is treated as a parameter error; any other body
				// counts as success, and both branches close the activity.
				if (content.equals("0")) {
					Toast.makeText(getApplicationContext(), "参数异常，请提交反馈", Toast.LENGTH_LONG).show();
					finish();
				} else {
					retry.setVisibility(View.GONE);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				Toast.makeText(getApplicationContext(), "数据提交失败，请点击重试", Toast.LENGTH_LONG).show();
				retry.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	private void getIntents() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getString("id");
		// The amount is read as an int and gets a ".00" suffix, so 30 becomes "30.00"; a missing
		// "pay" key reads as 0 and gives "0.00".
		pay = bundle.getInt("pay") + "";
		pay = pay + ".00";
		num = bundle.getInt("num") + "";
		type = bundle.getString("type");
	}

	private void init() {
		util = AbHttpUtil.getInstance(this);
		params = new AbRequestParams();
		retry = (Button) findViewById(R.id.toretry);
	}

}
