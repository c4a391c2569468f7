/*
 * Shows the signed-in user's account page: a greeting, an avatar fetched asynchronously and drawn
 * at double size, and VIP membership dates fetched by one POST. The server reply decides the
 * button label and sets vipflag, and the button's click handler then reads vipflag. Until a reply
 * arrives vipflag holds its initial value, so taps on the button do nothing. The back image and
 * the hardware back key both close the page with the same exit animation.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.utils.AsyncImageLoader;
import org.eldelio.dictionnaire.view.CircleImageView;

public class MyAccountActivity extends Activity {
	private ImageView back;
	private CircleImageView head;
	private TextView tovip;
	SlidingMenuActivity main;
	private TextView username1;
	private TextView st_tv;
	private TextView end_tv;
	private TextView lf_tv;
	private AbHttpUtil util;
	private AbRequestParams params;
	private String starttime;
	private String endtime;
	private String left;
	private AsyncImageLoader loder = new AsyncImageLoader();
	private String vipinfo;
	/**
	 * 2 means no reply yet, 0 means no membership, 1 means active membership, and -1 means the
	 * last request failed; only getVipinfo's callbacks change it.
	 */
	private int vipflag = 2;
	private String vipname;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuichu);
		back = (ImageView) this.findViewById(R.id.back);
		head = (CircleImageView) this.findViewById(R.id.headimg);
		tovip = (TextView) this.findViewById(R.id.tovip);
		username1 = (TextView) findViewById(R.id.username1);
		util = AbHttpUtil.getInstance(this);
		st_tv = (TextView) findViewById(R.id.starttime);
		end_tv = (TextView) findViewById(R.id.endtime);
		lf_tv = (TextView) findViewById(R.id.remaintime);
		params = new AbRequestParams();
		main = new SlidingMenuActivity();
		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; "pic" holds the avatar path handed to the loader.
		String url_path = intent.getExtras().getString("pic");
		username1
				.setText("Bonjour, " + WelcomeActivity.spf1.getString("name1", ""));
		// The avatar is requested only when the shared preferences mark the user as logged in;
		// otherwise the head view keeps its layout image.
		if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
			bitmap = loder.loadImage(url_path, new AsyncImageLoader.ImageCallBack() {

				@Override
				public void imageLoaded(String path, Bitmap bitmap) {
					// Either value may be null by the time the callback fires, so both are checked
					// before drawing.
					if (head != null && bitmap != null) {
						head.setImageBitmap(big(bitmap));
					}
				}

				private Bitmap big(Bitmap bitmap) {
					Matrix matrix = new Matrix();
					// Both axes are scaled by 2 with filtering, so a 60x60 source becomes a
					// 120x120 bitmap.
					matrix.postScale(2, 2); // 长和宽放大缩小的比例
					Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					return resizeBmp;
				}
			});
		}
		getVipinfo();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_news_text);
			}
		});
		tovip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 retries the request, while 0 and 1 both open VipActivity; any other value,
				// such as the initial 2, is ignored.
				if (vipflag == -1) {
					getVipinfo();
				} else if (vipflag == 0) {
					startActivity(new Intent(getApplicationContext(),
							VipActivity.class));
					overridePendingTransition(R.anim.otherin, R.anim.hold);
				} else if (vipflag == 1) {
					startActivity(new Intent(getApplicationContext(),
							VipActivity.class));
					overridePendingTransition(R.anim.otherin, R.anim.hold);
				}
			}
		});
	}

	private void getVipinfo() {
		util.setDebug(true);
		util.setTimeout(10000);
		// Falls back to an empty user id when none is stored.
		params.put("user_id",
				WelcomeActivity.spf1.getString("userId", ""));
		util.post("http://dictionary-service.example/user/vip", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							// A body of exactly "0" means no membership; any other body is parsed
							// as JSON with start_date, end_date and left, and left is shown with a
							// day suffix.
							if (content.equals("0")) {
								tovip.setText("法语角 VIP 升级");
								vipflag = 0;
							} else {
								JSONObject jobj = new JSONObject(content);
								starttime = jobj.getString("start_date");
								endtime = jobj.getString("end_date");
								left = jobj.getString("left");
								st_tv.setText(starttime);
								end_tv.setText(endtime);
								lf_tv.setText(left + "天");
								tovip.setText("法语角 VIP 续费");
								vipflag = 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						Toast.makeText(MyAccountActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
						tovip.setText("点击重试");
						// Marks the failure so that the next tap on the button retries instead of
						// navigating.
						vipflag = -1;
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with the same animation as the back image, then still passes the event on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.out_news_text);
		}
		return super.onKeyDown(keyCode, event);
	}
}
