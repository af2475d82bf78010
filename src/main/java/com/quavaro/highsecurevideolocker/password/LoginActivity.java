/*
 * Shows a four-dot PIN keypad that unlocks the app's main screen. onCreate starts a media scan,
 * inflates the layout and loads a banner ad. It then binds views, paints the stored background and
 * attaches one shared click listener, in that order, because each later step reads fields set by
 * the earlier ones. Each digit tap appends to str_password and calls checkPassword, which lights
 * one dot per entered digit. Once four digits are in, checkPassword either opens MainActivity when
 * they equal the saved "pref_pin" or clears the entry with a toast. The clear key removes the last
 * digit and dims its dot.
 */
package com.quavaro.highsecurevideolocker.password;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.media.mediascanner.MediaScanner;
import com.quavaro.highsecurevideolocker.MainActivity;
import com.quavaro.highsecurevideolocker.R;
import com.quavaro.highsecurevideolocker.Utils.Utility;

public class LoginActivity extends Activity implements View.OnClickListener {

	private RelativeLayout relativeLayout;
	private ImageView ivOne, ivTwo, ivThree, ivFour, ivFive, ivSix, ivSeven,
	ivEight, ivNine, ivZero, ivClear;
	private TextView tvForgetPassword;
	private ImageView ivDotOne, ivDotTwo, ivDotThree, ivDotFour, ivBack;

	/**
	 * Digits entered so far; checkPassword empties it after a fourth digit that does not match, so
	 * while typing it holds at most four digits.
	 */
	private String str_password = "";
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Scans from the external storage root each time this screen is created, before the layout
		// is set.
		MediaScanner ms = new MediaScanner(LoginActivity.this);
		ms.startScan(Environment.getExternalStorageDirectory());

		setContentView(R.layout.password_lock_activity);
		// loadAd must follow setContentView, since it looks up the ad view in the inflated layout.
		loadAd();
		bindView();
		init();
		addListener();

	}

	private void bindView() {

		ivOne = (ImageView) findViewById(R.id.ivOne);
		ivTwo = (ImageView) findViewById(R.id.ivTwo);
		ivThree = (ImageView) findViewById(R.id.ivThree);
		ivFour = (ImageView) findViewById(R.id.ivFour);
		ivFive = (ImageView) findViewById(R.id.ivFive);
		ivSix = (ImageView) findViewById(R.id.ivSix);
		ivSeven = (ImageView) findViewById(R.id.ivSeven);
		ivEight = (ImageView) findViewById(R.id.ivEight);
		ivNine = (ImageView) findViewById(R.id.ivNine);
		ivZero = (ImageView) findViewById(R.id.ivZero);
		ivClear = (ImageView) findViewById(R.id.ivClear);

		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);

		ivDotOne = (ImageView) findViewById(R.id.ivDotOne);
		ivDotTwo = (ImageView) findViewById(R.id.ivDotTwo);
		ivDotThree = (ImageView) findViewById(R.id.ivDotThree);
		ivDotFour = (ImageView) findViewById(R.id.ivDotFour);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
	}

	private void init() {

		Utility.setFont(this, (TextView) findViewById(R.id.tvPasswordTitle));
		Utility.setFont(this, (TextView) findViewById(R.id.tvForgetPassword));
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The background comes from the "bg" preference as a Base64 bitmap. The default argument
		// encodes the bundled bg drawable and is built on every call, even when a saved background
		// exists.
		BitmapDrawable backgroung = new BitmapDrawable(Utility.decodeBase64(pref.getString("bg", Utility.encodeTobase64(Utility.getAppsBg(R.drawable.bg, this)))));
		relativeLayout.setBackgroundDrawable(backgroung);

	}

	private void addListener() {

		ivOne.setOnClickListener(this);
		ivTwo.setOnClickListener(this);
		ivThree.setOnClickListener(this);
		ivFour.setOnClickListener(this);
		ivFive.setOnClickListener(this);
		ivSix.setOnClickListener(this);
		ivSeven.setOnClickListener(this);
		ivEight.setOnClickListener(this);
		ivNine.setOnClickListener(this);
		ivZero.setOnClickListener(this);
		ivClear.setOnClickListener(this);

		tvForgetPassword.setOnClickListener(this);
		ivBack.setOnClickListener(this);

	}

	public void loadAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {

		// All keys share this handler. Each digit case appends one character and then rechecks, so
		// the dots and the unlock test follow every tap.
		switch (v.getId()) {

		case R.id.ivOne:
				str_password = str_password + "1";
				checkPassword();
			break;

		case R.id.ivTwo:
			str_password = str_password + "2";
			checkPassword();
			break;

		case R.id.ivThree:
				str_password = str_password + "3";
				checkPassword();
			break;

		case R.id.ivFour:
			str_password = str_password + "4";
			checkPassword();
			break;

		case R.id.ivFive:
				str_password = str_password + "5";
				checkPassword();
			break;

		case R.id.ivSix:
				str_password = str_password + "6";
				checkPassword();
			break;

		case R.id.ivSeven:
				str_password = str_password + "7";
				checkPassword();
			break;

		case R.id.ivEight:
				str_password = str_password + "8";
				checkPassword();
			break;

		case R.id.ivNine:
				str_password = str_password + "9";
				checkPassword();
			break;

		case R.id.ivZero:
				str_password = str_password + "0";
				checkPassword();
			break;

		case R.id.ivClear:

			// With more than three digits, the whole entry is dropped and all dots are dimmed
			// instead of removing one digit. With an empty entry, nothing is removed.
			if (str_password.length() > 3) {
				wrongAnswer();
				str_password = "";
				break;
			} else if (str_password.length() != 0) {
				str_password = str_password.substring(0,
						str_password.length() - 1);
			}
			// length + 1 is the position of the digit just removed, so that dot is dimmed:
			// deleting from "12" leaves "1" and dims dot two. With an empty entry this dims dot
			// one, which is already dim.
			if (str_password.length() + 1 == 1) {
				ivDotOne.setImageResource(R.drawable.point_unpress);
			} else if (str_password.length() + 1 == 2) {
				ivDotTwo.setImageResource(R.drawable.point_unpress);
			} else if (str_password.length() + 1 == 3) {
				ivDotThree.setImageResource(R.drawable.point_unpress);
			} else if (str_password.length() + 1 == 4) {
				ivDotFour.setImageResource(R.drawable.point_unpress);
			}

			break;

		case R.id.tvForgetPassword:
			Intent intentForgetPass = new Intent(LoginActivity.this, ForgotPassActivity.class);
			startActivity(intentForgetPass);
			// Finishing takes the keypad off the back stack, so pressing back from
			// ForgotPassActivity does not return here.
			finish();
			break;

		case R.id.ivBack:
			finish();
			break;
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void checkPassword() {
		// Unlocks only when the entry has at least four digits and equals the stored pin. This
		// activity is finished before MainActivity starts, and CLEAR_TOP closes any activities
		// above an existing MainActivity in the task. The overridePendingTransition(0, 0) calls
		// suppress the switch animation.
		if (Utility.getStringPreference(this, "pref_pin")
				.equals(str_password) && str_password.length() > 3) {
			LoginActivity.this.finish();

			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			overridePendingTransition(0, 0);
			startActivity(intent);
			overridePendingTransition(0, 0);


		}
		// The dot updates still run after a match. Only the dot for the current length is lit, so
		// the earlier dots keep the state set by previous taps.
		if (str_password.length() <= 4) {

			if (str_password.length() == 1) {
				ivDotOne.setImageResource(R.drawable.point_press);
			} else if (str_password.length() == 2) {
				ivDotTwo.setImageResource(R.drawable.point_press);
			}
			if (str_password.length() == 3) {
				ivDotThree.setImageResource(R.drawable.point_press);
			}
			if (str_password.length() == 4) {
				ivDotFour.setImageResource(R.drawable.point_press);
			}

			// A fourth digit that does not match resets the entry and all dots, so the next tap
			// starts a fresh attempt. The length check keeps shorter entries from being judged.
			if (!Utility.getStringPreference(this, "pref_pin")
					.equals(str_password) && str_password.length() > 3) {
				str_password = "";
				wrongPassword();
				ivDotOne.setImageResource(R.drawable.point_unpress);
				ivDotTwo.setImageResource(R.drawable.point_unpress);
				ivDotThree.setImageResource(R.drawable.point_unpress);
				ivDotFour.setImageResource(R.drawable.point_unpress);
			}

		}

	}

	private void wrongPassword() {
		Toast.makeText(this, getString(R.string.toastWrongPassword),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Dims all four dots but leaves str_password alone; the clear key empties it right after
	 * calling this.
	 */
	public void wrongAnswer() {
		ivDotOne.setImageResource(R.drawable.point_unpress);
		ivDotTwo.setImageResource(R.drawable.point_unpress);
		ivDotThree.setImageResource(R.drawable.point_unpress);
		ivDotFour.setImageResource(R.drawable.point_unpress);
	}

}
