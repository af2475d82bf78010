/*
 * Home screen of the locker: it shows banner and interstitial ads, shows a notice on first launch,
 * warms a video thumbnail cache in the background, and routes taps to the choosers, settings,
 * share and store pages. onCreate runs these in order: ads, the first-run check against the
 * "IsFirstTime" preference, the AsyncTask that fills the cache reached through
 * getBitmapFromMemCache and addBitmapToMemoryCache, fonts, and then click listeners with ripple
 * setup. A tap on a feature tile starts the target activity without animation and finishes this
 * one. The share, rate and more-apps actions leave it open and request fresh ads.
 */
package com.quavaro.highsecurevideolocker;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;
import com.quavaro.highsecurevideolocker.Utils.Log;
import com.quavaro.highsecurevideolocker.Utils.Utility;
import com.quavaro.highsecurevideolocker.fileexplorer.FileAudiosChooser;
import com.quavaro.highsecurevideolocker.fileexplorer.FileImagesChooser;
import com.quavaro.highsecurevideolocker.fileexplorer.FileNonMediaFileChooser;
import com.quavaro.highsecurevideolocker.fileexplorer.FileVideosChooser;

import java.io.File;

public class MainActivity extends TopActivity implements View.OnClickListener {

	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loadAd();

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The key defaults to true, so the dialog appears on the first launch and on every later
		// launch until its OK button writes false.
		if (pref.getBoolean("IsFirstTime", true)) {
			mUninstallConfirmDialog();
		}

		// Thumbnail work runs on the AsyncTask background thread, which keeps the MediaStore query
		// and video decoding off the UI thread.
		TaskVideoThumb taskAddBitmapinCatch = new TaskVideoThumb();
		taskAddBitmapinCatch.execute();

		init();
		addListener();
	}

	private void addListener() {

		final LayoutRipple layoutRipple = (LayoutRipple) findViewById(R.id.rippleImages);
		setOriginRiple(layoutRipple);
		findViewById(R.id.rippleImages).setOnClickListener(this);

		final LayoutRipple layoutRipple1 = (LayoutRipple) findViewById(R.id.rippleAudios);
		setOriginRiple(layoutRipple1);
		findViewById(R.id.rippleAudios).setOnClickListener(this);

		final LayoutRipple layoutRipple2 = (LayoutRipple) findViewById(R.id.rippleVideos);
		setOriginRiple(layoutRipple2);
		findViewById(R.id.rippleVideos).setOnClickListener(this);

		final LayoutRipple layoutRipple3 = (LayoutRipple) findViewById(R.id.rippleNonMedia);
		setOriginRiple(layoutRipple3);
		findViewById(R.id.rippleNonMedia).setOnClickListener(this);

		final LayoutRipple layoutRipple4 = (LayoutRipple) findViewById(R.id.rippleSetting);
		setOriginRiple(layoutRipple4);
		findViewById(R.id.rippleSetting).setOnClickListener(this);

		final LayoutRipple layoutRipple5 = (LayoutRipple) findViewById(R.id.rippleShareForSetting);
		setOriginRiple(layoutRipple5);
		findViewById(R.id.rippleShareForSetting).setOnClickListener(this);

		final LayoutRipple layoutRipple6 = (LayoutRipple) findViewById(R.id.rippleRateUsForSetting);
		setOriginRiple(layoutRipple6);
		findViewById(R.id.rippleRateUsForSetting).setOnClickListener(this);

		final LayoutRipple layoutRipple7 = (LayoutRipple) findViewById(R.id.rippleGetMoreForSetting);
		setOriginRiple(layoutRipple7);
		findViewById(R.id.rippleGetMoreForSetting).setOnClickListener(this);

		// Opens the same store search as the rippleGetMoreForSetting tile and then requests new
		// ads.
		findViewById(R.id.ivGet_More).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentG = new Intent(Intent.ACTION_VIEW);
				intentG.setData(Uri.parse("market://search?q=pub:Example Studio"));
				startActivity(intentG);
				loadAd();

			}
		});
	}

	private void init() {
		Utility.setHeaderFont(this, R.id.tvHeaderForSetting);
		Utility.setFont(this, (Button) findViewById(R.id.btnVideos));
		Utility.setFont(this, (Button) findViewById(R.id.btnSetting));
		Utility.setFont(this, (TextView) findViewById(R.id.tvShareForSetting));
		Utility.setFont(this, (TextView) findViewById(R.id.tvRateUsForSetting));
		Utility.setFont(this, (TextView) findViewById(R.id.tvGetMoreForSetting));
	}

	private void setOriginRiple(final LayoutRipple layoutRipple) {
		// Posting defers the work until after layout, when the child view has its real size; run
		// earlier, width and height read 0 and the ripple origin would sit at the child's top-left
		// corner.
		layoutRipple.post(new Runnable() {
			@Override
			public void run() {
				View v = layoutRipple.getChildAt(0);
				// The origin is the child's centre in the ripple layout's coordinates; for
				// example, a child at x 40 with width 200 gives an x origin of 140.
				layoutRipple.setxRippleOrigin(ViewHelper.getX(v) + v.getWidth() / 2);
				layoutRipple.setyRippleOrigin(ViewHelper.getY(v) + v.getHeight() / 2);
				// ARGB colour with alpha 0x5A, which gives a translucent white ripple.
				layoutRipple.setRippleColor(Color.parseColor("#5AFFFFFF"));
				layoutRipple.setRippleSpeed(30);
			}
		});
	}

	/**
	 * Each call builds a new banner request and a new interstitial, so calling it after the share,
	 * rate or store actions shows another interstitial once that one loads.
	 */
	private void loadAd() {
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);

		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// isLoadAd becomes true when an interstitial is shown or closed and false when
				// loading fails.
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
					isLoadAd = true;
				}

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				isLoadAd = false;

			}

			@Override
			public void onAdClosed() {
				isLoadAd = true;

				super.onAdClosed();
			}

		});
	}

	/**
	 * Builds an untitled dialog from a shared layout, reuses its file-name field for the message,
	 * and hides the size field and the delete and cancel buttons so only OK is visible.
	 */
	private void mUninstallConfirmDialog() {

		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.uninstall_custom_dialog_icon);

		// Because the back key and outside taps cannot dismiss the dialog, OK is the only way out,
		// and it is also the step that clears the first-run flag.
		builder.setCancelable(false);
		builder.show();
		final TextView tvFileSize, tvFileName, tvTitle;
		ImageView ivIcon;

		tvFileSize = (TextView) builder.findViewById(R.id.tv_file_size);
		tvFileName = (TextView) builder.findViewById(R.id.tv_file_name);
		tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		ivIcon = (ImageView) builder.findViewById(R.id.ivDialogIconFirst);

		ivIcon.setVisibility(View.VISIBLE);

		ivIcon.setImageResource(R.drawable.info);

		tvFileSize.setVisibility(View.GONE);
		tvTitle.setText(getString(R.string.uninstalltitle));
		Utility.setHeaderFont(this, tvTitle);
		Utility.setFont(this, tvFileSize);
		Utility.setFont(this, tvFileName);
		tvFileName.setText(getString(R.string.uninstallmessage));

		Button btnDelete = (Button) builder.findViewById(R.id.btn_delete);
		btnDelete.setVisibility(View.GONE);

		Button btnCancle = (Button) builder.findViewById(R.id.btn_cancel);
		btnCancle.setVisibility(View.GONE);

		Button btnOk = (Button) builder.findViewById(R.id.btn_ok);
		btnOk.setText(getString(R.string.ok));
		btnOk.setVisibility(View.VISIBLE);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// commit writes the flag synchronously before the dialog closes, so the next
				// onCreate skips the notice.
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("IsFirstTime", false);
				editor.commit();
				builder.dismiss();
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				builder.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intentGetAllImages;
		Intent intentGetAllAudios;
		Intent intentGetAllVideos;
		Intent intentSetting;
		Intent intentDocs;
		// The image, audio, video, document and settings tiles follow one pattern: a no-animation
		// flag plus overridePendingTransition(0, 0) around startActivity, then finish so the back
		// key does not return here.
		switch (v.getId()) {

		case R.id.rippleImages:

			intentGetAllImages = new Intent(this, FileImagesChooser.class);
			intentGetAllImages.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(intentGetAllImages);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.rippleAudios:

			intentGetAllAudios = new Intent(this, FileAudiosChooser.class);
			intentGetAllAudios.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			overridePendingTransition(0, 0);
			startActivity(intentGetAllAudios);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.rippleVideos:

			intentGetAllVideos = new Intent(this, FileVideosChooser.class);
			intentGetAllVideos.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(intentGetAllVideos);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.rippleNonMedia:

			intentDocs = new Intent(this, FileNonMediaFileChooser.class);
			intentDocs.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(intentDocs);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.rippleSetting:
			intentSetting = new Intent(MainActivity.this, SettingActivity.class);
			intentSetting.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(intentSetting);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.rippleShareForSetting:

			// Sends plain text holding the app name and a store link built from this package name
			// to any app that handles ACTION_SEND.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Get free  " + getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			loadAd();
			break;
		case R.id.rippleRateUsForSetting:

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market scheme opens this package's own store listing.
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
			loadAd();
			break;
		case R.id.rippleGetMoreForSetting:
			Intent intentG = new Intent(Intent.ACTION_VIEW);
			{
				intentG.setData(Uri.parse("market://search?q=pub:Example Studio"));
				startActivity(intentG);
				loadAd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pre-generates micro thumbnails for the device's videos into the memory cache, so a later
	 * getBitmapFromMemCache call with the same key finds them without decoding.
	 */
	private class TaskVideoThumb extends AsyncTask<Void, Void, Void> {

		private Cursor mVideosCursor;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		void selectVideo() {

			final String[] projection =
					new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MINI_THUMB_MAGIC, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION};
			final String sortOrder = MediaStore.Video.Media.TITLE + " ASC";

			// Queries external-storage videos sorted by title ascending; only the DATA column, the
			// file path, is read from each row.
			mVideosCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

			if (mVideosCursor.moveToFirst()) {
				do {
					File VideoPath = new File(mVideosCursor.getString(mVideosCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
					{
						// Rows whose file no longer exists on disk are skipped, and paths already
						// in the cache are not decoded again.
						if (VideoPath.exists()) {
							// The cache key is the absolute path's String hashCode, the same value
							// used when storing the thumbnail below.
							Bitmap bmThumbnail = getBitmapFromMemCache(VideoPath.getAbsolutePath().hashCode());

							if (bmThumbnail == null) {
								try {

									bmThumbnail = ThumbnailUtils.createVideoThumbnail(VideoPath.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
									addBitmapToMemoryCache(VideoPath.getAbsolutePath().hashCode(), bmThumbnail);

								} catch (Exception e) {
									// A video that fails to decode is logged and skipped, so one
									// bad file does not stop the rest of the loop.
									Log.d("InvalidVideoException", "invalid video is present in ImageToVideo folder delete it first " + e);
								}
							}

						}
					}
				} while (mVideosCursor.moveToNext());
			}
			// Closing after the loop releases the cursor; an empty result skips the loop and still
			// reaches this close.
			mVideosCursor.close();

		}

		@Override
		protected Void doInBackground(Void... params) {

			selectVideo();
			return null;
		}

	}
}
