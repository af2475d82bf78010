package com.quavaro.highsecurevideolocker.Utils;

import com.quavaro.highsecurevideolocker.BuildConfig;

/** Passes messages to android.util.Log in debug builds only. */
public class Log {

	public static void d(String tag, String msg) {
		// Release builds log nothing, file paths included.
		if (BuildConfig.DEBUG)
			android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.e(tag, msg);
	}
}
