/*
 * Handles the security question in two modes, chosen by the "from_class" extra. With "from_create"
 * (any case) it is a setup step: spinner selections write "sec_question", and the button,
 * relabelled done, saves the typed answer under "sec_answer". Any other value, or no extra, means
 * recovery. The chosen question must equal the stored one and the answer must match the stored
 * answer, both ignoring case; then the pattern and PIN entries are emptied and
 * CreatePasswordActivity is opened.
 */
package com.quavaro.highsecurevideolocker.password;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaro.highsecurevideolocker.R;
import com.quavaro.highsecurevideolocker.Utils.Utility;

import java.util.Arrays;

public class ForgotPassActivity extends Activity implements View.OnClickListener {

	Spinner spQuestions;
	EditText etAnswer;
	Button btnResetPassword, btnCancel;
	String[] qustions;
	ArrayAdapter<String> dataAdapter;
	/**
	 * True in recovery mode and false in setup mode. It is set once in init and read by the
	 * spinner listener and by onClick.
	 */
	boolean isFromForgot;
	private Typeface typeFace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.lock_unlock_layout);
		loadAd();
		bindView();
		init();
		addListener();
		loadSpinnerData();
	}

	private void bindView() {
		spQuestions = (Spinner) findViewById(R.id.spSecurityQuestion);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		btnResetPassword = (Button) findViewById(R.id.btnResetPassword);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-MEDIUM_0.TTF");
		Utility.setHeaderFont(ForgotPassActivity.this, R.id.tvHeaderForSetting);
		Utility.setFont(this, (TextView) findViewById(R.id.tvSelectSecurityQues));
		Utility.setFont(this, (EditText) findViewById(R.id.etAnswer));
		Utility.setFont(this, (Button) findViewById(R.id.btnResetPassword));
		Utility.setFont(this, (Button) findViewById(R.id.btnCancel));
		// A missing extra yields null and falls through to recovery mode.
		String fromClass = getIntent().getStringExtra("from_class");
		if (fromClass != null && fromClass.equalsIgnoreCase("from_create")) {
			isFromForgot = false;
		} else {
			isFromForgot = true;
		}
		// Must stay the same array the adapter uses, so a spinner position indexes the matching
		// question.
		qustions = getResources().getStringArray(R.array.security_question);
		if (!isFromForgot) {
			btnResetPassword.setText(getString(R.string.done));
		}
	}

	private void addListener() {
		btnResetPassword.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		spQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// In recovery mode a selection writes nothing, so the stored question stays intact
				// for the comparison in onClick.
				if (!isFromForgot) {
					Utility.setStringPreference(getApplicationContext(), qustions[position], "sec_question");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Banner and interstitial loading, as on the other password screens; a failed interstitial
	 * load is ignored.
	 */
	public void loadAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adView_ad = new AdRequest.Builder().build();
		// Start loading the adView_ad in the background.
		mAdView.loadAd(adView_ad);
		InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest interstitial_ad = new AdRequest.Builder().build();
		interstitial.loadAd(interstitial_ad);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		});

	}

	public void loadSpinnerData() {
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Arrays
				.asList(getResources().getStringArray(R.array.security_question))) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_arrow), null);
				v.setTypeface(typeFace);
				v.setTextColor(getResources().getColor(R.color.white));
				v.setTextSize(18);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setTypeface(typeFace);
				v.setTextSize(16);
				v.setBackgroundColor(getResources().getColor(R.color.spinner_background));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}
		};
		// getDropDownView builds its rows from super.getView, then restyles them with the spinner
		// background and 16sp text.
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spQuestions.setAdapter(dataAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnResetPassword:
			// The spinner position indexes qustions directly. In setup mode the listener has
			// already written this question, so the comparison below passes once the selection has
			// been reported.
			String qus = qustions[spQuestions.getSelectedItemPosition()];
			String ans = etAnswer.getText().toString();
			if (qus.equalsIgnoreCase(Utility.getStringPreference(this, "sec_question"))) {
				// The answer isn't trimmed here, so a lone space counts as non-empty.
				if (ans.length() != 0) {
					if (isFromForgot) {
						// The match ignores case, so a stored "Blue" accepts "blue".
						if (ans.equalsIgnoreCase(Utility.getStringPreference(this, "sec_answer"))) {
							Toast.makeText(this, getString(R.string.create_new_password), Toast.LENGTH_LONG).show();
							// Emptying both entries makes CreatePasswordActivity's pref_pin check
							// find an empty value, so it shows the setup form instead of
							// forwarding to login.
							Utility.setStringPreference(this,new char[0], "pref_pattern");
							Utility.setStringPreference(this, "", "pref_pin");
							startActivity(new Intent(ForgotPassActivity.this, CreatePasswordActivity.class));
						} else {
							Toast.makeText(this, getString(R.string.incorrect_answer), Toast.LENGTH_LONG).show();
							// break skips the finish below, so the user stays here to try again.
							break;
						}
					} else {
						Utility.setStringPreference(this, ans, "sec_answer");
					}
					// Reached after a correct recovery answer or after saving the answer in setup
					// mode.
					finish();
				} else {
					Toast.makeText(this, getString(R.string.toastPleaseEnterSecurityQuestionAnswer), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.security_question_not_matched), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}
}
