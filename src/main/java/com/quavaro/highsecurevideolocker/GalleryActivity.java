/*
 * Lets the user pick an app background from a fixed set of drawables shown in a horizontal
 * Gallery, previews the choice in a large ImageView, and saves it. Selecting an item stores its
 * index in currSelection, swaps the preview and refreshes the adapter so only that thumbnail is
 * highlighted. The button encodes the chosen drawable as Base64 under the "bg" preference and
 * returns to SettingActivity, and the back key returns there too. Views must be bound before
 * init() attaches the adapter and before addListener() selects item 0.
 */
package com.quavaro.highsecurevideolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaro.highsecurevideolocker.Utils.Utility;

public class GalleryActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * The index into this array is the selection; for example, currSelection 2 picks
	 * R.drawable.bg1 for both the preview and the saved background.
	 */
	private int[] appsBg = {R.drawable.bg, R.drawable.main_bg, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg5};
	int currSelection;
	ImageView imgMain;
	Button btnSetBackground;
	Gallery gallery;

	GalleryAdapter galleryAdapter;
	private SharedPreferences.Editor editor;
	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		loadAd();
		bindView();
		init();
		addListener();
	}

	public void bindView() {
		gallery = (Gallery) findViewById(R.id.gallery);
		imgMain = (ImageView) findViewById(R.id.switcher);
	}

	public void init() {

		Utility.setHeaderFont(this, R.id.tvHeaderForSetting);
		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	public void addListener() {
		gallery.setOnItemSelectedListener(this);
		// Selecting position 0 fires onItemSelected, so the first drawable is previewed as soon as
		// the screen opens.
		gallery.setSelection(0);
		findViewById(R.id.btnBackground).setOnClickListener(this);
	}

	private void loadAd() {
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);

		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		// The interstitial is shown as soon as it loads, so it appears over this screen without
		// any user action; a failed load is ignored.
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

	static class ViewHolder {
		ImageView imgCheck;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent in = new Intent(GalleryActivity.this, SettingActivity.class);
		// CLEAR_TOP reuses an existing SettingActivity in the back stack and removes the
		// activities above it, and this one is then finished.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}

	private class GalleryAdapter extends BaseAdapter {
		public GalleryAdapter(Context con) {

		}

		@Override
		public int getCount() {
			return appsBg.length;
		}

		@Override
		public Object getItem(int position) {
			return appsBg[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View localView, ViewGroup parent) {
			ViewHolder holder;

			if (localView == null) {
				holder = new ViewHolder();
				localView = getLayoutInflater().inflate(R.layout.gallery_item, null);
				holder.imgCheck = (ImageView) localView.findViewById(R.id.imgGalleryItem);
				// The holder is stored as the view's tag so a recycled view can reach its
				// ImageView without another findViewById.
				localView.setTag(holder);
				holder.imgCheck.setImageResource(appsBg[position]);

			} else {
				holder = (ViewHolder) localView.getTag();
			}

			// Highlights the thumbnail at currSelection in AliceBlue and clears the others, which
			// is why onItemSelected calls notifyDataSetChanged.
			if (currSelection == position) {
				holder.imgCheck.setBackgroundColor(getResources().getColor(R.color.AliceBlue));
			} else {
				holder.imgCheck.setBackgroundColor(Color.TRANSPARENT);
			}
			return localView;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> view, View childview, int position, long id) {

		// Reads the gallery's selected position, which matches the position argument passed to
		// this callback.
		currSelection = gallery.getSelectedItemPosition();
		imgMain.setImageResource(appsBg[currSelection]);
		galleryAdapter.notifyDataSetChanged();

	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {

	}

	@Override
	public void onClick(View v) {

		editor = pref.edit();
		// Converts the drawable to a bitmap through Utility and stores it Base64-encoded, so the
		// saved background is image data rather than a resource ID; commit writes synchronously
		// before the screen leaves.
		editor.putString("bg", Utility.encodeTobase64(Utility.getAppsBg(appsBg[currSelection], GalleryActivity.this)));
		editor.commit();
		Toast.makeText(getApplicationContext(), getString(R.string.toastBackgroundSetSuccessfully), Toast.LENGTH_SHORT).show();
		Intent in = new Intent(GalleryActivity.this, SettingActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}
}
