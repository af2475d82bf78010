package com.quavaro.highsecurevideolocker.crypttool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.quavaro.highsecurevideolocker.DatabaseAdapter;
import com.quavaro.highsecurevideolocker.Utils.FileUtils;
import com.quavaro.highsecurevideolocker.Utils.Log;
import com.quavaro.highsecurevideolocker.fileexplorer.RefreshGalleryInterface;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.SecretKey;

/**
 * Encrypts each path to PATH.cry, or decrypts each PATH.cry back to PATH, removing the source,
 * while a progress dialog shows the title. A file that fails keeps its source and loses its partial
 * output. Media types 0-2 record the encrypted file's folder, so the choosers still list it; type 3
 * records the encrypted file itself until it is decrypted. The gallery is refreshed at the end.
 */
public class TaskCryptFile extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "TaskCryptFile";
	private static final String CRYPT_EXTENSION = ".cry";

	private final boolean isEncrypt;
	private final ArrayList<String> paths;
	private final Activity activity;
	private final Crypto crypto;
	private final KeyManager keyManager;
	private final RefreshGalleryInterface refreshGallery;
	private final String title;
	private final int mediaType;
	private ProgressDialog progressDialog;

	public TaskCryptFile(boolean isEncrypt, ArrayList<String> paths, Activity activity, Crypto crypto,
			KeyManager keyManager, RefreshGalleryInterface refreshGallery, String title, int mediaType) {
		this.isEncrypt = isEncrypt;
		this.paths = paths;
		this.activity = activity;
		this.crypto = crypto;
		this.keyManager = keyManager;
		this.refreshGallery = refreshGallery;
		this.title = title;
		this.mediaType = mediaType;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, title, "", true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Opened on the worker thread and closed in finally, even when no key can be had.
		DatabaseAdapter dbAdapter = new DatabaseAdapter(activity);
		dbAdapter.open();
		try {
			SecretKey key = keyManager.getKey();
			for (String path : paths) {
				File source = new File(path);
				// Decryption drops the last four characters, so each path must end in .cry:
				// /x/a.txt.cry becomes /x/a.txt.
				File target = new File(isEncrypt ? path + CRYPT_EXTENSION
						: path.substring(0, path.length() - CRYPT_EXTENSION.length()));
				try {
					if (isEncrypt)
						crypto.encrypt(source, target, key);
					else
						crypto.decrypt(source, target, key);
				} catch (IOException | GeneralSecurityException e) {
					Log.e(TAG, path + ": " + e);
					// Partial output would look like a finished file. Deleting it leaves only the
					// untouched source.
					FileUtils.deleteFile(target);
					continue;
				}
				// The source is removed only after the whole target is written.
				FileUtils.deleteFile(source);
				if (mediaType == FileUtils.NON_MEDIA_FILE) {
					// Both branches use the .cry path: the target when encrypting, the source when
					// decrypting.
					if (isEncrypt)
						dbAdapter.insertNonMedia(target.getPath());
					else
						dbAdapter.deleteNonMediaFile(path);
				} else if (isEncrypt && !dbAdapter.isImageExist(source.getParent(), mediaType)) {
					dbAdapter.insertMedia(source.getParent(), mediaType);
				}
			}
		} catch (GeneralSecurityException e) {
			// Without a key no file is touched, yet the dialog still closes and the gallery still
			// refreshes.
			Log.e(TAG, "No key: " + e);
		} finally {
			dbAdapter.close();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
		refreshGallery.refreshGallery();
	}
}
