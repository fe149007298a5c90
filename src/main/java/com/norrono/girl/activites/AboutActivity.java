package com.norrono.girl.activites;

import android.os.Bundle;
import android.widget.TextView;

import com.norrono.library.util.Util;
import com.elvetec.girl.R;

/**
 * 关于: the app's logo, name and version under a title bar whose back closes the screen.
 */
public class AboutActivity extends BaseActivity {
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void initData() {
		version.setText("V" + Util.getVersionName(this));
	}
}
