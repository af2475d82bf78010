package com.media.mediascanner;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media scanner helper (not served in any registry): walks a folder on a
 * background thread and hands every file in it to the system's media scanner.
 */
public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context.getApplicationContext();
	}

	public void startScan(final File folder) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> paths = new ArrayList<String>();
				collect(folder, paths);
				MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
			}
		}).start();
	}

	private static void collect(File file, List<String> paths) {
		File[] children = file.listFiles();
		if (children == null) {
			if (file.isFile()) {
				paths.add(file.getAbsolutePath());
			}
			return;
		}
		for (File child : children) {
			collect(child, paths);
		}
	}
}
