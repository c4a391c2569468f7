/*
 * Sells VIP plans. getPrices asks Constant.ISVIP whether the user is already VIP, then requests
 * each of the three plan prices from Constant.PRICE. Each price reply fills prices[plan] and
 * enables that plan's radio button. The pay button maps the checked radio to a plan index, and pay
 * hands its name and price to Billing.pay. Only when that returns true is VipResultActivity
 * started with the order details.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import billing.Billing;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Constant;

/**
 * VIP 开通/续费界面：按用户是否已是 VIP 取得一个月、一年、永久三种套餐的价格，选择后付款，
 * 付款成功转入VipResultActivity提交订单。
 */
public class VipActivity extends Activity {
	/**
	 * Indexes 0 to 2 line up with planButtons and prices, and plus one with the server's type
	 * codes 1 to 3.
	 */
	private static final String[] PLANS = { "一个月", "一年", "永久" };
	private ImageView back;
	private RadioGroup plans;
	private RadioButton[] planButtons = new RadioButton[3];
	private Button topay;
	/**
	 * A plan's slot stays 0 until its price reply arrives.
	 */
	private int[] prices = new int[3];
	private AbHttpUtil util;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip);
		back = (ImageView) findViewById(R.id.back);
		plans = (RadioGroup) findViewById(R.id.vip_plans);
		planButtons[0] = (RadioButton) findViewById(R.id.plan_month);
		planButtons[1] = (RadioButton) findViewById(R.id.plan_year);
		planButtons[2] = (RadioButton) findViewById(R.id.plan_forever);
		topay = (Button) findViewById(R.id.topay);
		util = AbHttpUtil.getInstance(this);
		userId = WelcomeActivity.spf1.getString("userId", "");
		getPrices();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_news_text);
			}
		});
		topay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked the id is -1, so no button matches and the toast asks for a
				// choice.
				int checked = plans.getCheckedRadioButtonId();
				for (int i = 0; i < planButtons.length; i++) {
					if (planButtons[i].getId() == checked) {
						pay(i);
						return;
					}
				}
				Toast.makeText(VipActivity.this, "请选择 VIP 套餐",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 先验证是否已是 VIP（续费价格不同），再取三种套餐的价格。 */
	private void getPrices() {
		util.setDebug(true);
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", userId);
		util.post(Constant.ISVIP, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Any body other than "0" is treated as already VIP.
				String isvip = content.equals("0") ? "0" : "1";
				for (int i = 0; i < planButtons.length; i++) {
					// The three requests go out without waiting for each other. Each callback
					// writes only its own slot, so the order in which replies arrive does not
					// matter.
					getPrice(isvip, i);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				Toast.makeText(VipActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private void getPrice(String isvip, final int plan) {
		AbRequestParams params = new AbRequestParams();
		params.put("isvip", isvip);
		params.put("type", (plan + 1) + "");
		util.post(Constant.PRICE, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The reply must be a bare integer of yuan; for example "30" shows 一个月 VIP：30元 on
				// the first button.
				prices[plan] = Integer.parseInt(content.trim());
				planButtons[plan].setText(PLANS[plan] + " VIP：" + prices[plan] + "元");
				planButtons[plan].setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				Toast.makeText(VipActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private void pay(int plan) {
		if (!Billing.pay("法语角 VIP " + PLANS[plan], prices[plan])) {
			Toast.makeText(this, "支付未完成，未开通 VIP", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, VipResultActivity.class);
		intent.putExtra("id", userId);
		intent.putExtra("pay", prices[plan]);
		// num is always 1, and type repeats the plan code used for pricing, so plan 0 is "1".
		// finish keeps this screen off the back stack.
		intent.putExtra("num", 1);
		intent.putExtra("type", (plan + 1) + "");
		startActivity(intent);
		finish();
	}
}
