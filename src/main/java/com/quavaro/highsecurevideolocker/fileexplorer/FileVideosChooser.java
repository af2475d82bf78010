/*
 * Lets the user browse external storage for videos and pick some to encrypt or decrypt. Each
 * listing comes from selectVideos, which merges three sources: subfolders that hold MediaStore
 * videos, subfolders recorded in the database for the video type, and the video or encrypted files
 * directly in currentDir. fill then filters these into Item rows and installs a new
 * FileArrayAdapter. Navigation through back, the parent row or item clicks only changes currentDir
 * and repeats selectVideos then fill. Selections live in the static
 * FileArrayAdapter.mSparseBooleanArray, which is cleared on each folder change. mRefreshGallery,
 * handed to every crypt task, restarts the activity on the same folder.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaro.highsecurevideolocker.DatabaseAdapter;
import com.quavaro.highsecurevideolocker.MainActivity;
import com.quavaro.highsecurevideolocker.R;
import com.quavaro.highsecurevideolocker.TopActivity;
import com.quavaro.highsecurevideolocker.Utils.FileUtils;
import com.quavaro.highsecurevideolocker.Utils.Log;
import com.quavaro.highsecurevideolocker.Utils.Utility;
import com.quavaro.highsecurevideolocker.crypttool.TaskCryptFile;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileVideosChooser extends TopActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lvVideos;
	private Button btnCryptForVideos;
	private Button btnDecryptForVideos;
	/**
	 * Folder being listed; every navigation path sets it before calling fill, and refreshGallery
	 * passes it to the restarted activity as the "curr" extra.
	 */
	private File currentDir;
	private FileArrayAdapter adapter;
	private ArrayList<String> videoList;
	private CheckBox cbAllVideosSelector;
	private RelativeLayout rrParentView;
	private TextView tvParentFile;
	private RefreshGalleryInterface mRefreshGallery;
	private TextView tvVideoHeaderText;
	/**
	 * Path segments of the external storage root, e.g. "/storage/emulated/0" splits to ["",
	 * "storage", "emulated", "0"]; its last element is the folder name used in the MediaStore
	 * query for the root listing.
	 */
	private String[] defualtFolder;
	/**
	 * Copy of the segments passed to selectVideos, overwritten for each row; its length is the
	 * index of the child folder name inside a video path.
	 */
	private String[] defualtSdcardArray;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentfile);

		defualtFolder = Environment.getExternalStorageDirectory()
				.getAbsolutePath().split("/");

		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);
		
		// bindView must run before init, because init writes to the header and list views and fill
		// installs the adapter.
		bindView();
		init();
		addListener();
		// clear checked items
		FileArrayAdapter.mSparseBooleanArray.clear();
	}

	private void bindView() {
		lvVideos = (ListView) findViewById(R.id.listAll);
		btnCryptForVideos = (Button) findViewById(R.id.btnCrypt);
		btnDecryptForVideos = (Button) findViewById(R.id.btnDecrypt);
		cbAllVideosSelector = (CheckBox) findViewById(R.id.cbAllSelector);
		rrParentView = (RelativeLayout) findViewById(R.id.rrParentDir);
		tvParentFile = (TextView) findViewById(R.id.tvNumberOfParentFile);
		tvVideoHeaderText = (TextView) findViewById(R.id.tvHeaderForSetting);
	}

	private void init() {
		tvVideoHeaderText.setText(getResources().getString(
				R.string.video_header_text));

		// Restarts this activity on top of itself without animation, carrying isRefresh and the
		// current folder so that init reopens the same listing instead of the storage root.
		mRefreshGallery = new RefreshGalleryInterface() {
			@Override
			public void refreshGallery() {
				Intent i = new Intent(FileVideosChooser.this,
						FileVideosChooser.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				overridePendingTransition(0, 0);
				i.putExtra("isRefresh", true);
				i.putExtra("curr", currentDir.getAbsolutePath());
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		};
		FileUtils.CURRENT_TYPE = FileUtils.VIDEO_FILE;

		Utility.setHeaderFont(this, R.id.tvHeaderForSetting);
		Utility.setFont(this, (TextView) findViewById(R.id.tvNumberOfParentFile));
		videoList = new ArrayList<String>();
		// A restart from refreshGallery supplies the folder path; its last segment is the folder
		// name queried in MediaStore.
		if (getIntent().hasExtra("isRefresh")) {
			currentDir = new File(getIntent().getStringExtra("curr"));
			String[] currDirFolder = currentDir.getAbsolutePath().split("/");
			fill(currentDir,
					selectVideos(
							currDirFolder[currDirFolder.length - 1],
							currDirFolder));
		} else {
			currentDir = Environment.getExternalStorageDirectory();
			fill(currentDir,
					selectVideos(defualtFolder[defualtFolder.length - 1],
							defualtFolder));
		}
	}

	private void addListener() {
		lvVideos.setOnItemClickListener(this);
		rrParentView.setOnClickListener(this);
		cbAllVideosSelector
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
						// Reads the adapter field at click time, since fill replaces adapter on
						// every navigation.
						adapter.checkAlls(isChecked);
					}
				});
		btnCryptForVideos.setOnClickListener(this);
		btnDecryptForVideos.setOnClickListener(this);

		findViewById(R.id.ivGet_More).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentG = new Intent(Intent.ACTION_VIEW);
						intentG.setData(Uri
								.parse("market://search?q=pub:Sample Developer"));
						startActivity(intentG);
						loadAd();
					}
				});
	}

	/**
	 * Loads a fresh interstitial on each call and shows it as soon as it has loaded; isLoadAd,
	 * which is not declared in this class, becomes true once the ad is shown or closed and false
	 * when loading fails.
	 */
	private void loadAd() {
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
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
	 * Returns true at the first MediaStore video whose path contains the folder name as a whole
	 * segment and whose size is under the limit, and false when no row qualifies. File.length() is
	 * 0 for a path that no longer exists, so a stale entry also counts as displayable.
	 */
	public boolean checkForIsDisplay(String folderName) {
		boolean isDisplay = false;
		final String[] columns = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION };
		// LIKE "%/name/%" matches the name at any depth, not just a direct child.
		Cursor videoCursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Video.Media.DATA + " like ? ",
				new String[] { "%/" + folderName + "/%" },
				MediaStore.Video.Media.TITLE + " ASC");
		for (int i = 0; i < videoCursor.getCount(); i++) {
			videoCursor.moveToPosition(i);

			int dataColumnIndex = videoCursor
					.getColumnIndex(MediaStore.Video.Media.DATA);
			File file = new File(videoCursor.getString(dataColumnIndex));
			// only videos smaller than 99 MB are displayed
			if (file.length() < 103809024) {
				isDisplay = true;
				break;
			}
		}
		videoCursor.close();
		return isDisplay;
	}

	/**
	 * Builds the entries for currentDir: first each distinct immediate subfolder that leads to a
	 * MediaStore video or to a database-recorded path, then the files of currentDir from
	 * getSdCardCryptedFile. Folders are deduplicated by name only.
	 */
	private File[] selectVideos(String folderName, String[] sdcardFolder) {
		final String[] columns = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION };
		Cursor videoCursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Video.Media.DATA + " like ? ",
				new String[] { "%/" + folderName + "/%" },
				MediaStore.Video.Media.TITLE + " ASC");

		ArrayList<String> alArrayList = new ArrayList<String>();
		ArrayList<File> alListOfFile = new ArrayList<File>();

		for (int i = 0; i < videoCursor.getCount(); i++) {
			videoCursor.moveToPosition(i);

			int dataColumnIndex = videoCursor
					.getColumnIndex(MediaStore.Video.Media.DATA);

			videoList.add(videoCursor.getString(dataColumnIndex));
			String[] arryOfFolder = videoCursor.getString(dataColumnIndex)
					.split("/");

			
			defualtSdcardArray = sdcardFolder;
			String defualtPath = null;
			// Rejoins sdcardFolder into the path of the folder being listed, so candidate
			// subfolders are built beneath it.
			for (int k = 0; k < defualtSdcardArray.length; k++) {
				if (k == 0) {
					defualtPath = "/" + defualtSdcardArray[0];
				} else {
					defualtPath += "/" + defualtSdcardArray[k];
				}
			}

			// The element at index sdcardFolder.length is the name just below the current folder.
			// With sdcardFolder taken from /storage/emulated/0 (length 4),
			// /storage/emulated/0/Movies/a.mp4 splits into 6 parts and index 4 is Movies. A video
			// lying directly in the current folder yields its own file name, fails isDirectory,
			// and is left to getSdCardCryptedFile.
			if (defualtSdcardArray.length < arryOfFolder.length) {
				File file = new File(defualtPath + "/"
						+ arryOfFolder[defualtSdcardArray.length]);

				// The LIKE query can match the folder name anywhere in a path, so only names that
				// exist as subfolders of the current folder are kept.
				if (file.exists() && file.isDirectory()) {
					if (!alArrayList
							.contains(arryOfFolder[defualtSdcardArray.length])) {
						alArrayList.add(arryOfFolder[defualtSdcardArray.length]);
						alListOfFile.add(file);
					}
				}
			}
		}
		videoCursor.close();
		
		DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
		dbAdapter.open();

		// FileUtils.VIDEO_FILE is passed here and in isImageExist below, and FileUtils.CURRENT_TYPE
		// is set to it in init, so all three use the same value for this video screen.
		ArrayList<String> cryptedFolderList = (ArrayList<String>) dbAdapter
				.getDataMediatype(FileUtils.VIDEO_FILE);
		dbAdapter.close();
		// Same extraction for stored paths, so folders recorded in the database get a row even
		// when MediaStore returns nothing under them.
		for (String s : cryptedFolderList) {
			String[] arryOfFolder = s.split("/");

			defualtSdcardArray = sdcardFolder;
			String defualtPath = null;
			for (int k = 0; k < defualtSdcardArray.length; k++) {
				if (k == 0) {
					defualtPath = "/" + defualtSdcardArray[0];
				} else {
					defualtPath += "/" + defualtSdcardArray[k];
				}
			}

			if (defualtSdcardArray.length < arryOfFolder.length) {
				File file = new File(defualtPath + "/"
						+ arryOfFolder[defualtSdcardArray.length]);

				if (file.exists() && file.isDirectory()) {
					if (!alArrayList
							.contains(arryOfFolder[defualtSdcardArray.length])) {
						alArrayList.add(arryOfFolder[defualtSdcardArray.length]);
						alListOfFile.add(file);
					}
				}
			}
		}

		ArrayList<File> fileArr = getSdCardCryptedFile();

		// alArrayList and alListOfFile always grow together, so the array is filled exactly, with
		// folders first and then files.
		File[] listOfFolder = new File[alArrayList.size() + fileArr.size()];
		int i = 0;
		for (File file : alListOfFile) {
			listOfFolder[i] = file;
			i++;
		}
		for (File file : fileArr) {
			listOfFolder[i] = file;
			i++;
		}
		return listOfFolder;
	}

	/**
	 * Collects the direct children of currentDir that FileUtils reports as videos or encrypted
	 * videos.
	 */
	private ArrayList<File> getSdCardCryptedFile() {

		// listFiles returns null for an unreadable or missing directory, which then gives no files.
		File[] listFile = currentDir.listFiles();

		ArrayList<File> arrFile = new ArrayList<File>();
		if (listFile == null)
			return arrFile;
		for (File childFile : listFile) {
			if (FileUtils.isEncryptedVideoFile(childFile) || FileUtils.isVideoFile(childFile)) {
				arrFile.add(childFile);
			}
		}
		return arrFile;
	}

	/**
	 * Turns the entries into rows. Folders with at least one child appear only if
	 * checkForIsDisplay or the database says they hold videos. Videos under the size limit appear
	 * with any cached thumbnail. Encrypted files appear with the crypt icon. Anything else is
	 * dropped. Any exception ends the loop silently and keeps the rows built so far.
	 */
	private void fill(File f, File[] dirs) {
		List<Item> dir = new ArrayList<Item>();
		List<Item> fls = new ArrayList<Item>();
		try {
			for (File ff : dirs) {
				Log.e("tag", ff.getAbsolutePath());
				Date lastModDate = new Date(ff.lastModified());
				DateFormat formater = DateFormat.getDateTimeInstance();
				String date_modify = formater.format(lastModDate);

				if (ff.isDirectory()) {
					File[] fbuf = ff.listFiles();
					int buf = 0;
					if (fbuf != null) {
						buf = fbuf.length;
					} else
						buf = 0;

					// Counts every child of the folder, not only videos.
					String num_item = String.valueOf(buf);
					if (buf == 0)
						num_item = num_item + " item";
					else
						num_item = num_item + " items";

					String[] folderArray = ff.getAbsolutePath().split("/");
					// An unreadable folder counts as empty and gets no row.
					if (buf > 0) {
						DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
						dbAdapter.open();

						// MediaStore is checked first; the database lookup by full path runs only
						// when no displayable video is found in a folder of that name.
						if (checkForIsDisplay(folderArray[folderArray.length - 1]))
							dir.add(new Item(ff.getName(), num_item,
									date_modify, ff.getPath(),
									"directory_icon"));
						else if (dbAdapter.isImageExist(ff.getAbsolutePath(), FileUtils.VIDEO_FILE))
							dir.add(new Item(ff.getName(), num_item,
									date_modify, ff.getPath(),
									"directory_icon"));

						dbAdapter.close();
					}
				} else {
					if (FileUtils.isVideoFile(ff)) {
						// only videos smaller than 99 MB are displayed
						if (ff.length() < 103809024) {
							Item item = new Item(ff.getName(),
									FileUtils.humanReadableByteCount(ff.length(),
											false), date_modify, ff.getPath(),
									"video_icon");
							
							// Only a thumbnail already cached under the hash of the path is used;
							// none is generated here.
							Bitmap bmThumbnail = getBitmapFromMemCache(ff.getAbsolutePath().hashCode());
							if (bmThumbnail != null) {
								item.setImageBitmap(bmThumbnail);
							}
							fls.add(item);
						}
					} else if (FileUtils.isEncryptedFile(ff)) {
						fls.add(new Item(ff.getName(), FileUtils
								.humanReadableByteCount(ff.length(), false),
								date_modify, ff.getPath(), "crypt_icon"));
					}
				}
			}

		} catch (Exception e) {
		}
		// Folders and files are sorted separately and then joined, so every folder row comes
		// before every file row.
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);

		// When the folder is named sdcard, the title keeps whatever text it already had.
		if (!f.getName().equalsIgnoreCase("sdcard"))
			tvParentFile.setText(f.getName());
		adapter = new FileArrayAdapter(FileVideosChooser.this,
				R.layout.list_file, dir, FileArrayAdapter._VIDEO);
		lvVideos.setAdapter(adapter);
	}

	/**
	 * At the storage root, closes the screen and opens MainActivity. Otherwise moves currentDir
	 * one level up and relists it, using the root's saved segments when the parent is the root.
	 */
	public void onBackPressed() {
		FileArrayAdapter.mSparseBooleanArray.clear();
		if (currentDir.getAbsolutePath().equals(
				Environment.getExternalStorageDirectory().getAbsolutePath())) {
			finish();
			Intent intentBack = new Intent(FileVideosChooser.this,
					MainActivity.class);
			intentBack.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			overridePendingTransition(0, 0);
			startActivity(intentBack);
			overridePendingTransition(0, 0);
		} else if (currentDir.getParent().equals(
				Environment.getExternalStorageDirectory().getAbsolutePath())) {
			currentDir = Environment.getExternalStorageDirectory();
			fill(currentDir,
					selectVideos(defualtFolder[defualtFolder.length - 1],
							defualtFolder));
		} else {
			currentDir = new File(currentDir.getParent());
			String[] currDirFolder = currentDir.getAbsolutePath().split("/");
			fill(currentDir,
					selectVideos(
							currDirFolder[currDirFolder.length - 1],
							currDirFolder));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCrypt:
			// An interstitial is requested on each press, whether or not anything is selected.
			loadAd();
			ArrayList<String> adapterItemForCrypt = adapter
					.getCheckedDeCryptItems();
			// A null or empty selection shows a toast instead of starting a task.
			if (adapterItemForCrypt != null && adapterItemForCrypt.size() > 0) {
				// The first argument true selects encryption; the task also receives this
				// activity's crypto, keyManager and mRefreshGallery, with the video file type.
				new TaskCryptFile(true, adapterItemForCrypt, this, crypto,
						keyManager, mRefreshGallery, "Encryption",
						FileUtils.VIDEO_FILE).execute();
			} else {
				Toast.makeText(this,
						getString(R.string.toastAleardyCryptedFile),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btnDecrypt:
			loadAd();
			ArrayList<String> adapterItemForDecrypt = adapter
					.getCheckedCryptItems();
			if (adapterItemForDecrypt != null
					&& adapterItemForDecrypt.size() > 0) {
				// Same task with false, so the checked encrypted items are decrypted.
				new TaskCryptFile(false, adapterItemForDecrypt, this, crypto,
						keyManager, mRefreshGallery, "Decryption",
						FileUtils.VIDEO_FILE).execute();
			} else {
				Toast.makeText(this,
						getString(R.string.toastAleardyDecryptedFile),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// The parent-folder row mirrors onBackPressed, including leaving for MainActivity at the
		// storage root.
		case R.id.rrParentDir:
			FileArrayAdapter.mSparseBooleanArray.clear();
			if (currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath())) {
				finish();
				Intent intentBack = new Intent(FileVideosChooser.this,
						MainActivity.class);
				intentBack.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				overridePendingTransition(0, 0);
				startActivity(intentBack);
				overridePendingTransition(0, 0);
			} else {
				if (currentDir.getParent().equals(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath())) {
					currentDir = Environment.getExternalStorageDirectory();
					fill(currentDir,
							selectVideos(defualtFolder[defualtFolder.length - 1],
									defualtFolder));
				} else {
					currentDir = new File(currentDir.getParent());
					String[] currDirFolder = currentDir.getAbsolutePath()
							.split("/");
					fill(currentDir,
							selectVideos(
									currDirFolder[currDirFolder.length - 1],
									currDirFolder));
				}
			}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose image is directory_icon or directory_up react; file rows fall through
		// both branches and do nothing here.
		Item item = adapter.getItem(position);
		if (item.getImage().equalsIgnoreCase("directory_up")
				&& currentDir.getAbsolutePath().equals(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath())) {
			// An up row at the storage root closes the screen without opening MainActivity, unlike
			// onBackPressed.
			finish();

		} else if (item.getImage().equalsIgnoreCase("directory_icon")
				|| item.getImage().equalsIgnoreCase("directory_up")) {
			// Selections belong to the old listing, so they are cleared before descending.
			FileArrayAdapter.mSparseBooleanArray.clear();
			currentDir = new File(item.getPath());

			// The storage root is listed with its saved parts.
			if (currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) {
				fill(currentDir,
						selectVideos(defualtFolder[defualtFolder.length - 1],
								defualtFolder));
			} else {
				String[] currDirFolder = currentDir.getAbsolutePath()
						.split("/");
				fill(currentDir,
						selectVideos(
								currDirFolder[currDirFolder.length - 1],
								currDirFolder));
			}
		}
	}
}
