/*
 * Settings screen built on TopActivity. onCreate inflates the layout, applies the app fonts and
 * registers this activity as the click listener of two ripple rows. onClick then starts the screen
 * that belongs to the clicked row's id.
 */
package com.quavaro.highsecurevideolocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavaro.highsecurevideolocker.Utils.Utility;
import com.quavaro.highsecurevideolocker.password.ChangePasswordActivity;

/**
 * Settings: opens Change PIN and Change background, which come back here. Back returns to
 * MainActivity, which finished when this screen opened.
 */
public class SettingActivity extends TopActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Utility.setHeaderFont(this, R.id.tvHeaderForSetting);
		Utility.setFont(this, (TextView) findViewById(R.id.tvChangePassForSetting));
		Utility.setFont(this, (TextView) findViewById(R.id.tvBackgroundForSetting));
		// Both rows share this activity as their listener, so onClick has to tell them apart by
		// view id.
		findViewById(R.id.rippleChangePassForSetting).setOnClickListener(this);
		findViewById(R.id.rippleBackgroundForSetting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rippleChangePassForSetting:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.rippleBackgroundForSetting:
			startActivity(new Intent(this, GalleryActivity.class));
			break;
		// Any other id falls through here and does nothing.
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finish comes first so this screen leaves the back stack. CLEAR_TOP drops any screens
		// above an existing MainActivity, and NO_ANIMATION together with the zero transitions on
		// both sides of startActivity makes the swap without animation.
		finish();
		Intent intentBack = new Intent(this, MainActivity.class);
		intentBack.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(0, 0);
		startActivity(intentBack);
		overridePendingTransition(0, 0);
	}
}
