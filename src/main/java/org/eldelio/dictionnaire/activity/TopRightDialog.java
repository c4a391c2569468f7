/*
 * Puts the "hint" intent extra into the top_right_dialog layout's text; without that extra
 * getStringExtra gives null and no text appears.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.eldelio.dictionnaire.R;

/**
 * 对话框样式的提示界面，显示传入的"hint"说明文字。
 */
public class TopRightDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_right_dialog);
		TextView hint = (TextView) findViewById(R.id.hint);
		hint.setText(getIntent().getStringExtra("hint"));
	}
}
