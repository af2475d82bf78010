/*
 * Both helpers go through the application's content resolver. put inserts the row, writes the
 * bytes through the returned uri and reads the DATA column back, so the test gets a real File.
 * forget looks up the row by that same path and deletes it by id.
 */
package com.quavaro.highsecurevideolocker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Puts a file in the device's media store, as a camera or a download would, or drops its row. */
public class MediaFiles {

	public static File put(Uri collection, String relativePath, String name, String mimeType, byte[] bytes)
			throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		// The store can rename the file, so the path is read back from DATA rather than built from
		// name.
		Uri uri = resolver.insert(collection, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			out.write(bytes);
		}
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			// If no row matches, the cursor read throws and the test fails.
			cursor.moveToFirst();
			return new File(cursor.getString(0));
		}
	}

	/** Drops the file's row, as a rescan does once the file is gone. */
	public static void forget(Uri collection, File file) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		try (Cursor cursor = resolver.query(collection, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getPath() }, null)) {
			// The row is found by its exact path string, so the file passed in must be the one put
			// returned.
			cursor.moveToFirst();
			resolver.delete(ContentUris.withAppendedId(collection, cursor.getLong(0)), null, null);
		}
	}
}
