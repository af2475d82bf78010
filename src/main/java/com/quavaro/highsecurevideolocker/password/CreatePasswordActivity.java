/*
 * First-run setup screen that collects a PIN, a security-question answer and a recovery email.
 * When a value is already present under "pref_pin", onCreate forwards straight to LoginActivity
 * and never sets this layout, so the rest of the screen runs only while no PIN is stored.
 * Otherwise the spinner listener writes the chosen question under "sec_question" as selections
 * happen. The Done handler validates the fields, writes the answer, email and PIN, then opens
 * LoginActivity, so later launches skip this screen.
 */
package com.quavaro.highsecurevideolocker.password;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CreatePasswordActivity extends Activity implements View.OnClickListener {
	private EditText etPassword;
	private EditText etReTypePassword;
	private EditText etAnswer;
	private EditText etEmail;
	private Spinner spSecurityQuestion;
	private String[] qustions;
	private Typeface typeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Any non-empty stored PIN counts as set up. An empty string, such as the one
		// ForgotPassActivity writes during recovery, shows the setup form instead.
		if (Utility.getStringPreference(CreatePasswordActivity.this, "pref_pin").length() > 0) {
			Intent intent = new Intent(CreatePasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.authentication_screen);
			loadAd();
			bindView();
			init();
			addListener();
			// This runs after init because init loads typeFace, which the adapter's row views use,
			// and fills qustions, which the selection listener indexes.
			loadSpinnerData();
		}
	}

	private void bindView() {
		etPassword = (EditText) findViewById(R.id.etPassword);
		etReTypePassword = (EditText) findViewById(R.id.etReTypePassword);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		etEmail = (EditText) findViewById(R.id.etEmail);
		spSecurityQuestion = (Spinner) findViewById(R.id.spSecurityQuestion);

	}

	private void addListener() {
		findViewById(R.id.btnDone).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-MEDIUM_0.TTF");
		Utility.setHeaderFont(CreatePasswordActivity.this, R.id.tvAppsTitle);
		Utility.setFont(this, (EditText) findViewById(R.id.etPassword));
		Utility.setFont(this, (EditText) findViewById(R.id.etReTypePassword));
		Utility.setFont(this, (EditText) findViewById(R.id.etAnswer));
		Utility.setFont(this, (EditText) findViewById(R.id.etEmail));

		qustions = getResources().getStringArray(R.array.security_question);
		// Spinner reports its initial selection once the adapter is attached and laid out, so the
		// first question is written even if the user never opens the list. qustions and the
		// adapter both come from R.array.security_question, so positions line up.
		spSecurityQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Utility.setStringPreference(getApplicationContext(), qustions[position], "sec_question");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Banner and interstitial loading; the interstitial shows as soon as it loads, and a failure
	 * leaves the form usable.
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

	/**
	 * The closed spinner shows the chosen question in white 18sp text with a down-arrow drawable
	 * on the right. Open-list rows are built from the same base row view, then given the spinner
	 * background colour and 16sp text.
	 */
	public void loadSpinnerData() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Arrays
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
				v.setBackgroundColor(getResources().getColor(R.color.spinner_background));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}
		};
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSecurityQuestion.setAdapter(dataAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			// strNew keeps the raw password text, while the checks below compare trimmed copies.
			String strNew = etPassword.getText() + "";
			String strQuestionAns = etAnswer.getText() + "";
			String strRecoveryEmail = etEmail.getText() + "";
			// Both entries need at least four characters after trimming: "abcd" passes, while "
			// ab  " trims to "ab" and fails.
			if (etPassword.getText().toString().trim().length() > 3 && etReTypePassword.getText().toString().trim().length() > 3) {
				// An answer of only spaces trims to length 0 and gets the security-answer toast.
				if (strQuestionAns != null && strQuestionAns.trim().length() != 0) {
					// The checks run left to right and && stops at the first failure, so the email
					// validator only sees an address that passed the blank check.
					if (Utility.validateBlankField(etPassword, CreatePasswordActivity.this,getString(R.string.validationPleaseEnterPassword))
							&& Utility.validateBlankField(etReTypePassword, CreatePasswordActivity.this,
									getString(R.string.validationPleaseEnterConfirmPassword))
							&& Utility.validateBlankField(etEmail, CreatePasswordActivity.this,getString(R.string.validationPleaseEnterRecoveryEmailId))
							&& Utility.emailValidator(etEmail.getText().toString().trim(), CreatePasswordActivity.this)) {
						if (etPassword.getText().toString().trim().equals(etReTypePassword.getText().toString().trim())) {
							// Each of the three writes passes the value before the key. pref_pin
							// is written last, and once it is non-empty, a new instance's onCreate
							// forwards to LoginActivity.
							Utility.setStringPreference(getApplicationContext(), strQuestionAns, "sec_answer");
							Utility.setStringPreference(getApplicationContext(), strRecoveryEmail, "rec_email");
							Utility.setStringPreference(CreatePasswordActivity.this, strNew, "pref_pin");
							startActivity(new Intent(CreatePasswordActivity.this, LoginActivity.class));
							finish();
						} else {
							Toast.makeText(this, getString(R.string.toastPasswordnotMatch), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(this, getString(R.string.toastPleaseEnterSecurityQuestionAnswer), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.toastPasswordmustBe4Character), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btnCancel:
			// Leaves without saving the PIN, answer or email; only a question the spinner already
			// reported stays written.
			finish();
			break;
		default:
			break;
		}
	}
}
