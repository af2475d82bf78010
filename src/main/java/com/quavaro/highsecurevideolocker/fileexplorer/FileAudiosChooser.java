/*
 * Lets the user browse external storage for audio and encrypt or decrypt the files they pick. Each
 * listing starts in selectAudios, which gathers the subfolders of currentDir that hold audio known
 * to MediaStore or recorded in the database, then appends the audio and encrypted audio files
 * lying directly in currentDir. fill turns that array into sorted list items and installs a new
 * FileArrayAdapter. Clicking a row, tapping the parent row or pressing Back changes currentDir and
 * repeats that pair of calls, after clearing the adapter's static mSparseBooleanArray. The crypt
 * buttons hand the checked paths to TaskCryptFile together with a callback that restarts this
 * activity on currentDir through the isRefresh and curr extras.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

import android.content.Intent;
import android.database.Cursor;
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
import com.quavaro.highsecurevideolocker.Utils.Utility;
import com.quavaro.highsecurevideolocker.crypttool.TaskCryptFile;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileAudiosChooser extends TopActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Folder being listed; fill, the parent navigation in onBackPressed and onClick, item clicks
	 * and the refresh callback all read or replace it.
	 */
	private File currentDir;
	private FileArrayAdapter adapter;
	private Button btnCryptForAudios, btnDecryptForAudios;
	/**
	 * defualtFolder holds the external storage root split on "/", e.g. "/storage/emulated/0" gives
	 * ["", "storage", "emulated", "0"], and its last element is the MediaStore filter name for the
	 * root listing. defualtSdcardArray is only ever overwritten with selectAudios' folderParts.
	 */
	private String[] defualtSdcardArray, defualtFolder;
	private ListView lvAudios;
	private RefreshGalleryInterface mRefreshGallery;
	private TextView tvParentFile;
	private CheckBox cbAllAudiosSelector;
	private RelativeLayout rrParentView;
	/**
	 * Every MediaStore path seen by selectAudios is appended here, across all listings.
	 */
	private ArrayList<String> audioList;
	private TextView tvAudioHeaderText;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentfile);
		defualtFolder = Environment.getExternalStorageDirectory()
				.getAbsolutePath().split("/");
		// Create an ad.
		AdView TopAd = (AdView) findViewById(R.id.adView);
		AdRequest TopAdRequest = new AdRequest.Builder().build();
		TopAd.loadAd(TopAdRequest);
		bindView();
		init();
		addListener();
		// Empties the adapter's static map, which lives beyond this activity instance, so that
		// entries left by an earlier screen do not apply to this listing.
		FileArrayAdapter.mSparseBooleanArray.clear();
	}

	private void bindView() {
		lvAudios = (ListView) findViewById(R.id.listAll);
		btnCryptForAudios = (Button) findViewById(R.id.btnCrypt);
		btnDecryptForAudios = (Button) findViewById(R.id.btnDecrypt);
		cbAllAudiosSelector = (CheckBox) findViewById(R.id.cbAllSelector);
		rrParentView = (RelativeLayout) findViewById(R.id.rrParentDir);
		tvParentFile = (TextView) findViewById(R.id.tvNumberOfParentFile);
		tvAudioHeaderText = (TextView) findViewById(R.id.tvHeaderForSetting);
	}

	private void init() {
		tvAudioHeaderText.setText(getResources().getString(
				R.string.audio_header_text));
		// Handed to TaskCryptFile. When invoked, it relaunches this activity with CLEAR_TOP and
		// finishes the current one, so the listing is rebuilt from scratch; the curr extra keeps
		// the user in the same folder.
		mRefreshGallery = new RefreshGalleryInterface() {

			@Override
			public void refreshGallery() {
				Intent intentGetAllAudios = new Intent(
						FileAudiosChooser.this, FileAudiosChooser.class);
				intentGetAllAudios.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intentGetAllAudios.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Zero transitions before and after startActivity suppress the switch animation,
				// so the refresh looks like it happens in place.
				overridePendingTransition(0, 0);
				intentGetAllAudios.putExtra("isRefresh", true);
				intentGetAllAudios.putExtra("curr", currentDir.getAbsolutePath());
				startActivity(intentGetAllAudios);
				overridePendingTransition(0, 0);
				finish();
			}
		};
		// FileUtils.AUDIO_FILE is also the media type passed to getDataMediatype and to
		// TaskCryptFile, which marks this screen as the audio screen.
		FileUtils.CURRENT_TYPE = FileUtils.AUDIO_FILE;
		Utility.setHeaderFont(this, R.id.tvHeaderForSetting);
		Utility.setFont(this, (TextView) findViewById(R.id.tvNumberOfParentFile));
		audioList = new ArrayList<String>();
		// A refresh reopens the folder passed in curr. Its last path component becomes the
		// MediaStore filter, e.g. /storage/emulated/0/Music filters on "Music".
		if (getIntent().hasExtra("isRefresh")) {
			currentDir = new File(getIntent().getStringExtra("curr"));
			String[] currDirFolder = currentDir.getAbsolutePath().split("/");
			fill(currentDir,
					selectAudios(
							currDirFolder[currDirFolder.length - 1],
							currDirFolder));
		} else {
			currentDir = Environment.getExternalStorageDirectory();
			fill(currentDir,
					selectAudios(
							defualtFolder[defualtFolder.length - 1],
							defualtFolder));
		}
	}

	/**
	 * Requests an interstitial and shows it as soon as it loads. isLoadAd, inherited from
	 * TopActivity, becomes true when the ad is shown or closed and false when loading fails.
	 */
	private void loadAd() {
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial != null) {
					if (interstitial.isLoaded()) {
						interstitial.show();
						isLoadAd = true;
					}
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

	private void addListener() {
		lvAudios.setOnItemClickListener(this);
		rrParentView.setOnClickListener(this);

		// The header box applies its state to the current adapter, which fill replaces on every
		// listing.
		cbAllAudiosSelector
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						adapter.checkAlls(isChecked);
					}
				});
		btnCryptForAudios.setOnClickListener(this);
		btnDecryptForAudios.setOnClickListener(this);
		findViewById(R.id.ivGet_More).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a store search, then also requests an interstitial.
				Intent intentG = new Intent(Intent.ACTION_VIEW);
				intentG.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
				startActivity(intentG);
				loadAd();
			}
		});
	}

	/**
	 * Returns the entries for the listing of currentDir: first the distinct direct subfolders that
	 * hold audio, in discovery order, then the audio and encrypted audio files lying directly in
	 * currentDir. folderName filters MediaStore rows by path component, and folderParts is
	 * currentDir's path split on "/".
	 */
	private File[] selectAudios(String folderName, String[] folderParts) {
		String[] columns = { MediaStore.Audio.AudioColumns._ID,
				MediaStore.Audio.AudioColumns.ARTIST,
				MediaStore.Audio.AudioColumns.TITLE,
				MediaStore.Audio.AudioColumns.DATA,
				MediaStore.Audio.AudioColumns.DISPLAY_NAME,
				MediaStore.Audio.AudioColumns.DURATION };
		// The LIKE pattern matches any path that has folderName as a whole component anywhere in
		// it, ordered by title. The depth and existence checks below then pick out real children
		// of currentDir.
		Cursor audioCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columns,
				MediaStore.Audio.AudioColumns.DATA + " like ? ",
				new String[] { "%/" + folderName + "/%" },
				MediaStore.Audio.AudioColumns.TITLE + " ASC");
		ArrayList<File> alListOfFile = new ArrayList<File>();
		ArrayList<String> alArrayList = new ArrayList<String>();
		for (int i = 0; i < audioCursor.getCount(); i++) {
			audioCursor.moveToPosition(i);
			int dataColumnIndex = audioCursor
					.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
			audioList.add(audioCursor.getString(dataColumnIndex));
			String[] arryOfFolder = audioCursor.getString(dataColumnIndex)
					.split("/");
			// This field keeps the parts of the last listed path.
			defualtSdcardArray = folderParts;
			String defualtPath = null;
			// Rebuilds a path from folderParts by putting "/" before each part. For ["",
			// "storage", "emulated", "0"] this yields "//storage/emulated/0", which File treats as
			// /storage/emulated/0.
			for (int k = 0; k < defualtSdcardArray.length; k++) {
				if (k == 0) {
					defualtPath = "/" + defualtSdcardArray[0];
				} else {
					defualtPath = defualtPath + "/" + defualtSdcardArray[k];
				}
			}
			// The component at index folderParts.length is the name one level below currentDir.
			// With four parts, /storage/emulated/0/Music/a.mp3 gives "Music". A file lying
			// directly in currentDir yields its own name, which fails isDirectory and is skipped;
			// such files come from getSdCardCryptedFile instead.
			if (defualtSdcardArray.length < arryOfFolder.length) {
				File file = new File(defualtPath + "/"
						+ arryOfFolder[defualtSdcardArray.length]);
				// Names already in alArrayList are skipped, so each subfolder appears once however
				// many tracks it holds. alArrayList and alListOfFile grow in step.
				if (file.exists() && file.isDirectory()
						&& !alArrayList.contains(arryOfFolder[defualtSdcardArray.length])) {
					alArrayList.add(arryOfFolder[defualtSdcardArray.length]);
					alListOfFile.add(file);
				}
			}
		}
		audioCursor.close();
		DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
		dbAdapter.open();
		// These are the paths the database records for FileUtils.AUDIO_FILE. They are treated like
		// the MediaStore rows so that folders whose audio is already encrypted, and therefore not
		// indexed, still show up.
		ArrayList<String> cryptedFolderList = (ArrayList<String>) dbAdapter
				.getDataMediatype(FileUtils.AUDIO_FILE);
		dbAdapter.close();
		// Applies the same child-folder extraction to the database paths, sharing the same
		// de-duplication list.
		for (String s : cryptedFolderList) {
			String[] arryOfFolder = s.split("/");
			defualtSdcardArray = folderParts;
			String defualtPath = null;
			for (int k = 0; k < defualtSdcardArray.length; k++) {
				if (k == 0) {
					defualtPath = "/" + defualtSdcardArray[0];
				} else {
					defualtPath = defualtPath + "/" + defualtSdcardArray[k];
				}
			}
			if (defualtSdcardArray.length < arryOfFolder.length) {
				File file = new File(defualtPath + "/"
						+ arryOfFolder[defualtSdcardArray.length]);
				if (file.exists() && file.isDirectory()
						&& !alArrayList.contains(arryOfFolder[defualtSdcardArray.length])) {
					alArrayList.add(arryOfFolder[defualtSdcardArray.length]);
					alListOfFile.add(file);
				}
			}
		}
		ArrayList<File> fileArr = getSdCardCryptedFile();
		// Sized from alArrayList, which matches alListOfFile because both get one entry per
		// accepted folder.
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
	 * Lists currentDir's own files that FileUtils reports as audio or encrypted audio. It returns
	 * an empty list when listFiles yields null, as it does for an unreadable folder or a
	 * non-directory.
	 */
	private ArrayList<File> getSdCardCryptedFile() {
		File[] listFile = currentDir.listFiles();
		ArrayList<File> arrFile = new ArrayList<File>();
		if (listFile == null)
			return arrFile;
		for (File childFile : listFile) {
			if (FileUtils.isEncryptedAudioFile(childFile)
					|| FileUtils.isAudioFile(childFile)) {
				arrFile.add(childFile);
			}
		}
		return arrFile;
	}

	/**
	 * Converts the entries into Items carrying a size or child count and the modification time.
	 * Folders come before files, and each group is sorted by Item's own ordering, before a fresh
	 * adapter is installed. f only supplies the header name.
	 */
	private void fill(File f, File[] dirs) {
		List<Item> dir = new ArrayList<Item>();
		List<Item> fls = new ArrayList<Item>();
		// The try wraps the whole loop, so an exception from any entry stops the scan, and the
		// items gathered before it are still shown.
		try {
			for (File ff : dirs) {
				Date lastModDate = new Date(ff.lastModified());
				DateFormat formater = DateFormat.getDateTimeInstance();
				String date_modify = formater.format(lastModDate);
				if (ff.isDirectory()) {
					// Folders with no children, or whose listing returns null, are left out.
					File[] fbuf = ff.listFiles();
					int buf = 0;
					if (fbuf != null) {
						buf = fbuf.length;
					} else
						buf = 0;
					String num_item = String.valueOf(buf);
					if (buf == 0)
						num_item = num_item + " item";
					else
						num_item = num_item + " items";
					if (buf > 0) {
						dir.add(new Item(ff.getName(), num_item, date_modify,
								ff.getPath(), "directory_icon"));
					}
				} else {
					// Plain audio gets music_icon, anything else FileUtils reports as encrypted
					// gets crypt_icon, and all other files are dropped.
					if (FileUtils.isAudioFile(ff)) {
						fls.add(new Item(ff.getName(), FileUtils.humanReadableByteCount(ff.length(), false), date_modify, ff.getPath(), "music_icon"));
					} else if (FileUtils.isEncryptedFile(ff)) {
						fls.add(new Item(ff.getName(), FileUtils.humanReadableByteCount(ff.length(), false), date_modify, ff.getPath(), "crypt_icon"));
					}
				}
			}
		} catch (Exception e) {

		}
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// For a folder named sdcard, in any case, the header keeps its previous text.
		if (!f.getName().equalsIgnoreCase("sdcard"))
			tvParentFile.setText(f.getName());
		adapter = new FileArrayAdapter(FileAudiosChooser.this, R.layout.list_file,
				dir, FileArrayAdapter._AUDIO);
		lvAudios.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		FileArrayAdapter.mSparseBooleanArray.clear();
		// Back climbs one level. At the storage root it finishes and opens MainActivity; when the
		// parent is the root it relists the root with defualtFolder; otherwise it relists the
		// parent using the parent's own split path.
		if (currentDir.getAbsolutePath().equals(
				Environment.getExternalStorageDirectory().getAbsolutePath())) {
			finish();
			Intent intentBack = new Intent(FileAudiosChooser.this, MainActivity.class);
			intentBack.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			overridePendingTransition(0, 0);
			startActivity(intentBack);
			overridePendingTransition(0, 0);
		}
		else if (currentDir.getParent().equals(Environment
				.getExternalStorageDirectory().getAbsolutePath())) {
			currentDir = Environment.getExternalStorageDirectory();
			fill(currentDir,
					selectAudios(
							defualtFolder[defualtFolder.length - 1],
							defualtFolder));
		} else {
			currentDir = new File(currentDir.getParent());
			String[] currDirFolder = currentDir.getAbsolutePath().split("/");

			fill(currentDir,
					selectAudios(
							currDirFolder[currDirFolder.length - 1],
							currDirFolder));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Decrypt works on getCheckedCryptItems and Encrypt on getCheckedDeCryptItems. Either way
		// an interstitial is requested first, and a null or empty selection only shows a toast.
		case R.id.btnDecrypt:
			loadAd();
			ArrayList<String> adapterItemForDecrypt = adapter
					.getCheckedCryptItems();
			if (adapterItemForDecrypt != null
					&& adapterItemForDecrypt.size() > 0) {
				new TaskCryptFile(false, adapterItemForDecrypt, FileAudiosChooser
						.this, crypto, keyManager, mRefreshGallery, "Decryption", FileUtils.AUDIO_FILE).execute();
			} else {
				Toast.makeText(FileAudiosChooser.this, getString(R.string.toastAleardyDecryptedFile),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnCrypt:
			loadAd();
			ArrayList<String> adapterItemForCrypt = adapter
					.getCheckedDeCryptItems();
			if (adapterItemForCrypt != null && adapterItemForCrypt.size() > 0) {
				new TaskCryptFile(true, adapterItemForCrypt, FileAudiosChooser.this,
						crypto, keyManager, mRefreshGallery, "Encryption", FileUtils.AUDIO_FILE)
						.execute();
			} else {
				Toast.makeText(FileAudiosChooser.this, getString(R.string.toastAleardyCryptedFile),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// The parent row follows the same three cases as onBackPressed.
		case R.id.rrParentDir:
			FileArrayAdapter.mSparseBooleanArray.clear();
			if (currentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				finish();
				Intent intentBack = new Intent(FileAudiosChooser.this, MainActivity.class);
				intentBack.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				overridePendingTransition(0, 0);
				startActivity(intentBack);
				overridePendingTransition(0, 0);
			}
			else
			if (currentDir.getParent().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				currentDir = Environment.getExternalStorageDirectory();
				fill(currentDir,
						selectAudios(
								defualtFolder[defualtFolder.length - 1],
								defualtFolder));
			} else {
				currentDir = new File(currentDir.getParent());
				String[] currDirFolder = currentDir.getAbsolutePath().split("/");
				fill(currentDir, selectAudios(
								currDirFolder[currDirFolder.length - 1],
								currDirFolder));
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only folder rows react, and clicks on file rows do nothing. A directory_up row at the
		// storage root closes the activity without opening MainActivity.
		Item item = adapter.getItem(position);
		if (item.getImage().equalsIgnoreCase("directory_up")
				&& currentDir
						.getAbsolutePath()
						.equals(Environment.getExternalStorageDirectory()
								.getAbsolutePath())) {
			finish();
		} else
		// "directory_icon" || "directory_up"
		if (item.getImage().equalsIgnoreCase("directory_icon")
				|| item.getImage().equalsIgnoreCase("directory_up")) {
			FileArrayAdapter.mSparseBooleanArray.clear();
			currentDir = new File(item.getPath());
			// The storage root is listed using its split path.
			if (currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) {
				fill(currentDir, selectAudios(
								defualtFolder[defualtFolder.length - 1],
								defualtFolder));
			} else {
				String[] currDirFolder = currentDir.getAbsolutePath().split("/");
				fill(currentDir,
						selectAudios(
								currDirFolder[currDirFolder.length - 1],
								currDirFolder));
			}
		}
	}
}
