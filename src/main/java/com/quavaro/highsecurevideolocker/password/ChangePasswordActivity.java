/*
 * Lets a user replace the stored PIN after proving they know the current one, and otherwise
 * returns to the settings screen. onCreate sets the layout, starts ads, binds views, sets fonts
 * and attaches this activity as the click handler for both buttons, in that order because each
 * step uses views or fields the earlier ones filled. onClick compares the old entry with the value
 * read under "pref_pin", then checks the length and the retyped match before writing the new value
 * under that same key.
 */
package com.quavaro.highsecurevideolocker.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaro.highsecurevideolocker.R;
import com.quavaro.highsecurevideolocker.SettingActivity;
import com.quavaro.highsecurevideolocker.TopActivity;
import com.quavaro.highsecurevideolocker.Utils.Utility;

public class ChangePasswordActivity extends TopActivity implements View.OnClickListener {
	private EditText etNewPassword;
	private EditText etRetypePassword;
	private EditText etOldPassword;
	private Button btnDone;
	private Button btncancel;
	char[] savedPattern;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan the window rather than resize it, so the focused field stays visible above the soft
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_changepassword);
		loadAd();
		bindView();
		init();
		addListener();
	}

	private void bindView() {
		etNewPassword = (EditText) findViewById(R.id.etPassword);
		etRetypePassword = (EditText) findViewById(R.id.etReTypePassword);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		btnDone = (Button) findViewById(R.id.btnDone);
		btncancel = (Button) findViewById(R.id.btnCancel);
	}

	private void init() {
		Utility.setHeaderFont(ChangePasswordActivity.this, R.id.tvHeaderForSetting);
		Utility.setFont(this, (EditText) findViewById(R.id.etPassword));
		Utility.setFont(this, (EditText) findViewById(R.id.etReTypePassword));
		Utility.setFont(this, (EditText) findViewById(R.id.etOldPassword));
	}

	private void addListener() {
		btnDone.setOnClickListener(this);
		btncancel.setOnClickListener(this);
	}
	
	/**
	 * Loads the banner in the layout and an interstitial. The interstitial is shown from its
	 * listener as soon as it reports loaded, and a failed load is ignored, so the screen works
	 * without it.
	 */
	public void loadAd(){
    	AdView mAdView = (AdView) findViewById(R.id.adView);
    	AdRequest adView_ad = new AdRequest.Builder().build();
    	// Start loading the adView_ad in the background.
    	mAdView.loadAd(adView_ad);
    	InterstitialAd interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId(getString(R.string.admob_inter));
    	AdRequest interstitial_ad = new AdRequest.Builder().build();
    	interstitial.loadAd(interstitial_ad);
    	interstitial.setAdListener(new AdListener(){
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent in=new Intent(ChangePasswordActivity.this, SettingActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(in);
		finish();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btnCancel:
			Intent in=new Intent(ChangePasswordActivity.this, SettingActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(in);
			finish();
			break;
		case R.id.btnDone:
			// strNew keeps the raw text, while the length and match checks below use trimmed
			// copies, so leading or trailing spaces pass the checks and are still saved.
			String strNew = etNewPassword.getText() + "";
			// The old entry must equal the stored value exactly, untrimmed and case-sensitive. A
			// wrong old password shows the same not-matched toast as a mismatched retype.
			if (etOldPassword.getText().toString().equals(Utility.getStringPreference(ChangePasswordActivity.this,"pref_pin"))) {
				// "> 3" after trimming means at least four characters: "1234" passes, while " 123
				// " trims to length 3 and fails.
				if (etNewPassword.getText().toString().trim().length() > 3 && etRetypePassword.getText().toString().trim().length() > 3) {
					// Both Utility checks return booleans, and && skips the second once the first
					// fails.
					if (Utility.validateBlankField(etNewPassword, ChangePasswordActivity.this,getString(R.string.validationPleaseEnterPassword))
							&& Utility.validateBlankField(etRetypePassword, ChangePasswordActivity.this,getString(R.string.validationPleaseReenterPassword))){
						if (etNewPassword.getText().toString().trim().equals(etRetypePassword.getText().toString().trim())) {
							// The value comes before the key in this call. On success the activity
							// only finishes, unlike Cancel and Back, which open SettingActivity.
							Utility.setStringPreference(ChangePasswordActivity.this, strNew, "pref_pin");
							finish();
						} else {
							Toast.makeText(ChangePasswordActivity.this, getString(R.string.toastPasswordnotMatch),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.toastPasswordmustBe4Character),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ChangePasswordActivity.this, getString(R.string.toastPasswordnotMatch),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
