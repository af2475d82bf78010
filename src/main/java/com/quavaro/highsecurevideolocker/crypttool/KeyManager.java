package com.quavaro.highsecurevideolocker.crypttool;

import android.content.Context;
import android.util.Base64;

import com.quavaro.highsecurevideolocker.Utils.Utility;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the app's AES key. It is made at random on first use and kept only in the app's private
 * preferences, so uninstalling the app loses it.
 */
public class KeyManager {
	private static final String PREF_CRYPT_KEY = "crypt_key";
	private final Context context;

	public KeyManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public SecretKey getKey() throws GeneralSecurityException {
		String encoded = Utility.getStringPreference(context, PREF_CRYPT_KEY);
		// An empty preference means no key exists yet. Losing this preference leaves every
		// existing .cry file unreadable.
		if (encoded.length() == 0) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			// 32 key bytes give 44 Base64 characters. The decode below uses the same NO_WRAP flag.
			encoded = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
			Utility.setStringPreference(context, encoded, PREF_CRYPT_KEY);
		}
		return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
	}
}
