package com.quavaro.highsecurevideolocker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavaro.highsecurevideolocker.crypttool.Crypto;
import com.quavaro.highsecurevideolocker.crypttool.KeyManager;

/**
 * Base of the app's main screens: the crypto tools handed to TaskCryptFile, the ad flag, and one
 * thumbnail cache shared by every screen (MainActivity fills it, FileVideosChooser reads it).
 */
public class TopActivity extends Activity {
	/** True while an interstitial ad is shown or was shown on this screen. */
	protected boolean isLoadAd;
	/**
	 * Made per screen in onCreate. The key comes from preferences, so every screen encrypts with
	 * the same key.
	 */
	protected Crypto crypto;
	protected KeyManager keyManager;

	/** Keyed by the hash of the file path; sized in kilobytes to an eighth of the heap. */
	private static final LruCache<Integer, Bitmap> mMemoryCache = new LruCache<Integer, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(Integer key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		crypto = new Crypto();
		keyManager = new KeyManager(this);
		// FileArrayAdapter loads icons and pictures through Universal Image Loader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	public Bitmap getBitmapFromMemCache(int key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(int key, Bitmap bitmap) {
		// The first bitmap for a key stays. Two paths with the same hash share one entry.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
