/*
 * Classifies files by extension into video, audio, image and document groups, each in a plain form
 * and an encrypted form that ends in ".cry". It also formats byte counts and deletes files or
 * directory trees, adding the removed sizes to a static running total. appendLog and readLog share
 * a per-type text log in the root of external storage, one path per line. appendLog writes a line
 * only when that exact line is absent, and readLog returns the logged paths whose files still
 * exist.
 */
package com.quavaro.highsecurevideolocker.Utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class FileUtils {
	/**
	 * These type codes, 0 to 3, make appendLog and readLog choose which log file to use.
	 */
	public final static int VIDEO_FILE = 0;
	public final static int AUDIO_FILE = 1;
	public final static int IMAGE_FILE = 2;
	public final static int NON_MEDIA_FILE = 3;

	/**
	 * This field is public and mutable, so any caller can change it, and it starts as the video
	 * type code.
	 */
	public static int CURRENT_TYPE = VIDEO_FILE;

	/**
	 * Running total of the File.length values of every entry that deleteFile has handled.
	 */
	public static long mDeleteFileCount = 0;

	public static String KEY_VIDEO_FILE = "key_video";
	public static String KEY_APK_FILE = "key_apk";
	public static String KEY_AUDIO_FILE = "key_audio";
	public static String KEY_BIG_FILE = "key_big";
	public static String KEY_CACHE_DIR = "key_cache_dir";
	public static String KEY_EMPTY_DIR = "key_empty_dir";
	public static String KEY_IMAGE_FILE = "key_image";
	public static String KEY_DOWNLOAD_FILE = "key_download";
	public static String KEY_THUMBNAIL_FILE = "key_thumbnail";

	/**
	 * This is resolved once when the class loads and is shared by every caller.
	 */
	public static File mSdCard = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath());

	/**
	 * Formats a byte count as a readable size, using powers of 1000 when si
	 * is set and powers of 1024 otherwise.
	 */
	@SuppressLint("DefaultLocale")
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Values below one unit print as whole bytes with no decimal, so 999 with si set gives
		// "999 B".
		if (bytes < unit)
			return bytes + " B";
		// The exponent is the number of whole units the value spans. For example, 1536 bytes with
		// si false gives exp 1, prefix "Ki" and "1.5 KiB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// With si set, 1,500,000 bytes gives a log ratio of about 2.06, so exp is 2, the prefix is
		// 'M' and the result is "1.5 MB". Six prefixes cover exponents 1 to 6, which is enough for
		// any long value.
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		// String.format uses the default locale, so the decimal separator can differ between
		// devices.
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Check if file is big (100 MB or more) or not
	 * 
	 * @param mFile
	 */
	public static boolean isBigFile(File mFile) {
		// The limit is 104,857,600 bytes, and a missing file reports length 0, so it counts as not
		// big.
		if (mFile.length() >= (100 * 1024 * 1024)) {
			return true;
		}

		return false;
	}

	/**
	 * Get file extension
	 * 
	 * @param mFile
	 */
	public static String getFileExtention(File mFile) {
		String filename = mFile.getName();
		// With no dot, lastIndexOf returns -1 and the whole name is kept, so "README" gives
		// "readme". A trailing dot gives an empty string, and "a.tar.gz" gives "gz".
		int dot = filename.lastIndexOf(".");
		String ext = filename.substring(dot + 1);
		return ext.toLowerCase();
	}

	/**
	 * Check if it is video file or not
	 * 
	 * @param mFile
	 */
	public static boolean isVideoFile(File mFile) {
		// Only the last extension is checked, so "clip.mp4.cry" yields "cry" and is not matched
		// here, which is why the encrypted variants exist.
		String ext = getFileExtention(mFile);

		if (ext.toLowerCase().equals("mp4") || ext.toLowerCase().equals("3gp")
				|| ext.toLowerCase().equals("3g2")
				|| ext.toLowerCase().equals("flv")
				|| ext.toLowerCase().equals("avi")
				|| ext.toLowerCase().equals("mpeg")
				|| ext.toLowerCase().equals("asf")
				|| ext.toLowerCase().equals("mpg")
				|| ext.toLowerCase().equals("mov")
				|| ext.toLowerCase().equals("rm")
				|| ext.toLowerCase().equals("swf")
				|| ext.toLowerCase().equals("vob")
				|| ext.toLowerCase().equals("mkv")
				|| ext.toLowerCase().equals("wmv")) {
			return true;
		}
		return false;
	}

	public static boolean isEncryptedVideoFile(File mFile) {
		// The check runs on the end of the full lowercased path, so "Movie.MP4.cry" matches
		// because the encrypted name keeps the original extension before ".cry".
		String path = mFile.getAbsolutePath();
		if (path.toLowerCase().endsWith("mp4.cry")
				|| path.toLowerCase().endsWith("3gp.cry")
				|| path.toLowerCase().endsWith("3g2.cry")
				|| path.toLowerCase().endsWith("flv.cry")
				|| path.toLowerCase().endsWith("avi.cry")
				|| path.toLowerCase().endsWith("mpeg.cry")
				|| path.toLowerCase().endsWith("asf.cry")
				|| path.toLowerCase().endsWith("mpg.cry")
				|| path.toLowerCase().endsWith("mov.cry")
				|| path.toLowerCase().endsWith("rm.cry")
				|| path.toLowerCase().endsWith("swf.cry")
				|| path.toLowerCase().endsWith("vob.cry")
				|| path.toLowerCase().endsWith("mkv.cry")
				|| path.toLowerCase().endsWith("wmv.cry")) {
			return true;
		}
		return false;
	}

	/**
	 * Check if it is audio file or not
	 * 
	 * @param mFile
	 */
	public static boolean isAudioFile(File mFile) {
		String ext = getFileExtention(mFile);

		if (ext.toLowerCase().equals("mp3") || ext.toLowerCase().equals("wav")
				|| ext.toLowerCase().equals("ogg")
				|| ext.toLowerCase().equals("aac")
				|| ext.toLowerCase().equals("wma")
				|| ext.toLowerCase().equals("m4a")
				|| ext.toLowerCase().equals("flac")) {
			return true;
		}
		return false;
	}

	public static boolean isEncryptedAudioFile(File mFile) {
		String path = mFile.getAbsolutePath();
		if (path.toLowerCase().endsWith("mp3.cry")
				|| path.toLowerCase().endsWith("wav.cry")
				|| path.toLowerCase().endsWith("ogg.cry")
				|| path.toLowerCase().endsWith("aac.cry")
				|| path.toLowerCase().endsWith("wma.cry")
				|| path.toLowerCase().endsWith("m4a.cry")
				|| path.toLowerCase().endsWith("flac.cry")) {
			return true;
		}
		return false;
	}

	/**
	 * Check whether file is picture or not
	 * 
	 * @param mFile
	 */
	public static boolean isPicture(File mFile) {
		String ext = getFileExtention(mFile);

		if (ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("bmp")
				|| ext.toLowerCase().equals("png")
				|| ext.toLowerCase().equals("jpeg")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEncryptedPicture(File mFile) {
		String path = mFile.getAbsolutePath();
		if (path.toLowerCase().endsWith("jpg.cry")
				|| path.toLowerCase().endsWith("bmp.cry")
				|| path.toLowerCase().endsWith("png.cry")
				|| path.toLowerCase().endsWith("jpeg.cry")) {

			// Every match writes the full path to the debug log under the tag ISPICTURE.
			Log.d("ISPICTURE", path);
			return true;
		}
		return false;
	}

	/**
	 * These document extensions form the group that the NON_MEDIA_FILE code stands for.
	 */
	public static boolean isNonMediaFile(File mFile) {
		String ext = getFileExtention(mFile);

		if (ext.toLowerCase().equals("doc") || ext.toLowerCase().equals("docx")
				|| ext.toLowerCase().equals("txt")
				|| ext.toLowerCase().equals("pdf")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEncryptedNonMediaFile(File mFile) {
		String path = mFile.getAbsolutePath();
		if (path.toLowerCase().endsWith("doc.cry")
				|| path.toLowerCase().endsWith("docx.cry")
				|| path.toLowerCase().endsWith("txt.cry")
				|| path.toLowerCase().endsWith("pdf.cry")) {
			return true;
		}
		return false;
	}

	public static boolean isEncryptedFile(File mFile) {
		// This is true for any name whose last extension is "cry", whatever type comes before it.
		String ext = getFileExtention(mFile);

		if (ext.toLowerCase().equals("cry")) {
			return true;
		}
		return false;
	}

	/**
	 * Delete the selected file or directory, adding the removed sizes to
	 * mDeleteFileCount.
	 * 
	 * @param mFile
	 */
	public static boolean deleteFile(File mFile) {
		// A null argument returns false without changing the counter.
		if (mFile == null) {
			return false;
		}

		boolean isDeleted = false;
		// A file that does not exist returns false and adds nothing to the counter.
		if (mFile.exists()) {
			if (mFile.isDirectory()) {
				// listFiles can return null for an unreadable directory, and then the loop is
				// skipped and only the directory itself is tried.
				File[] files = mFile.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						// The recursive call counts the child's length. mDeleteFileCount is a running
						// total across calls and is never reset in this class.
						deleteFile(file);
					}
				}

				// The directory's own length is added after its children are handled. The result
				// reports only whether this directory was removed, and the results for its
				// children are ignored.
				mDeleteFileCount += mFile.length();
				isDeleted = mFile.delete();
			} else {
				mDeleteFileCount += mFile.length();
				isDeleted = mFile.delete();
			}
		}

		return isDeleted;
	}

	/**
	 * To save the log of recent file added to the app
	 * 
	 * @param text
	 * @param type
	 */
	public static void appendLog(String text, int type) {
		File logFile = null;

		// Each media type has its own log file in the root of external storage.
		switch (type) {
		case VIDEO_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_video.txt");
			break;
		case AUDIO_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_audio.txt");
			break;
		case IMAGE_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_image.txt");
			break;
		case NON_MEDIA_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_non_media.txt");
			break;

		default:
			break;
		}

		// The first use creates an empty log, and any failure to create it is only printed.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The whole log is scanned for a line exactly equal to text, read as UTF-8, before
		// anything is written.
		boolean isLineExist = false;
		try {
			InputStream input = new FileInputStream(logFile);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input, Charset.forName("UTF-8")));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.equals(text)) {
					isLineExist = true;
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A text that is already present is not written again, so repeated calls with the same
		// path leave one line.
		if (isLineExist) {
			return;
		}

		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			// The text is followed by the platform line separator, so readLog sees it as one line.
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * To read the logged paths of the added files that still exist
	 * 
	 * @param type
	 */
	public static ArrayList<String> readLog(int type) {
		// The paths keep the order of the lines in the log file.
		ArrayList<String> arrayOfFilePath = new ArrayList<String>();
		File logFile = null;

		switch (type) {
		case VIDEO_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_video.txt");
			break;
		case AUDIO_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_audio.txt");
			break;
		case IMAGE_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_image.txt");
			break;
		case NON_MEDIA_FILE:
			logFile = new File(Environment.getExternalStorageDirectory(),
					"log_non_media.txt");
			break;

		default:
			break;
		}

		// Creating the file here means the first call for a type returns an empty list.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			InputStream input = new FileInputStream(logFile);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input, Charset.forName("UTF-8")));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is treated as a path, and lines whose file no longer exists are
				// skipped but stay in the log file.
				if (new File(line).exists()) {
					arrayOfFilePath.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If reading fails partway, the paths collected so far are still returned.
		return arrayOfFilePath;
	}
}
