/*
 * Shows the about screen: it reads this package's versionName from the PackageManager, prints it
 * after the label 版本, and closes when the back icon is tapped.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.eldelio.dictionnaire.R;

/**
 * 关于法语角：应用名称和版本
 */
public class AboutActivity extends Activity {
	private ImageView back;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		back = (ImageView) findViewById(R.id.back);
		version = (TextView) findViewById(R.id.version);
		// If the lookup throws NameNotFoundException, only the stack trace is printed, and the
		// version view keeps whatever text the layout gave it.
		try {
			version.setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
