/*
 * Shows a page whose content comes entirely from the guanzhu layout; the only behaviour is the
 * back icon, which finishes the activity with the out_news_text exit animation and no enter
 * animation.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.eldelio.dictionnaire.R;

/**
 * 关注法语角：微信公众号和网站
 */
public class GuanzhuActivity extends Activity {
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanzhu);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.out_news_text);
			}
		});
	}
}
