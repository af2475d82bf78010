/*
 * Lets the user browse external storage for pictures and pick ones to encrypt or decrypt. Each
 * listing is built in two steps: selectImage gathers the immediate subfolders of the current
 * folder that hold images, found through the media store and through the encrypted paths stored by
 * DatabaseAdapter, plus the picture files in the folder itself; fill then turns these into sorted
 * Items for a new FileArrayAdapter. currentDir is the shared state: every navigation handler
 * updates it before rebuilding, and the crypt tasks receive a callback that restarts this activity
 * on that same folder. Checkbox selections live in FileArrayAdapter's static mSparseBooleanArray,
 * which is cleared on create and before most navigations.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

import android.annotation.SuppressLint;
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

/**
 * Screen that lists image folders and pictures and starts encryption or decryption of the checked
 * rows.
 */
public class FileImagesChooser extends TopActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private CheckBox cbAllImagesSelector;
	private FileArrayAdapter adapter;
	private ListView lvImages;
	private RefreshGalleryInterface mRefreshGallery;
	private Button btnCryptForImages, btnDecryptForImages;
	/**
	 * Every media-store path seen by selectImage is appended here; nothing in this class clears it
	 * between navigations.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Folder whose listing is shown; selectImage reads it through getSdCardCryptedFile, so it must
	 * be set before each rebuild.
	 */
	private File currentDir;
	private RelativeLayout rrParentView;
	/**
	 * Path components of the storage root, e.g. "/storage/emulated/0" splits into "", "storage",
	 * "emulated", "0"; the last element is the folder name used in the root query.
	 */
	private String[] defualtFolder;
	/**
	 * Reassigned to the folderParts argument on each pass of selectImage's loops.
	 */
	private String defualtSdcardArray[];
	private TextView tvParentFile, tvImageHeaderText;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_parentfile);
		defualtFolder = Environment.getExternalStorageDirectory()
				.getAbsolutePath().split("/");
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder()
				.build();
		ad.loadAd(request);
		bindView();
		init();
		addListener();
		// Clears selections left by an earlier listing, because the sparse array is static and
		// outlives this activity.
		FileArrayAdapter.mSparseBooleanArray.clear();
	}

	private void bindView() {
		lvImages = (ListView) findViewById(R.id.listAll);
		btnCryptForImages = (Button) findViewById(R.id.btnCrypt);
		btnDecryptForImages = (Button) findViewById(R.id.btnDecrypt);
		cbAllImagesSelector = (CheckBox) findViewById(R.id.cbAllSelector);
		rrParentView = (RelativeLayout) findViewById(R.id.rrParentDir);
		tvParentFile = (TextView) findViewById(R.id.tvNumberOfParentFile);
		tvImageHeaderText = (TextView) findViewById(R.id.tvHeaderForSetting);
	}

	private void init() {
		tvImageHeaderText
				.setText(getResources().getString(R.string.image_header_text));

		// Handed to TaskCryptFile in onClick; it relaunches this activity with CLEAR_TOP and the
		// current path so init rebuilds the same folder.
		mRefreshGallery = new RefreshGalleryInterface() {

			/**
			 * Restarts this screen on the current folder so the listing is
			 * reloaded.
			 */
			@Override
			public void refreshGallery() {
				Intent intentGetAllImages = new Intent(FileImagesChooser.this,
						FileImagesChooser.class);
				intentGetAllImages
						.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intentGetAllImages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				overridePendingTransition(0, 0);
				intentGetAllImages.putExtra("isRefresh", true);
				intentGetAllImages.putExtra("curr",
						currentDir.getAbsolutePath());
				startActivity(intentGetAllImages);
				overridePendingTransition(0, 0);
				finish();
			}
		};
		// Static type marker in FileUtils, set to images for as long as this screen is in use.
		FileUtils.CURRENT_TYPE = FileUtils.IMAGE_FILE;
		Utility.setHeaderFont(this, R.id.tvHeaderForSetting);
		Utility.setFont(this, (TextView) findViewById(R.id.tvNumberOfParentFile));
		imageUrls = new ArrayList<String>();
		// Only a relaunch from refreshGallery carries "isRefresh"; it reopens the folder passed in
		// "curr" instead of the storage root.
		if (getIntent().hasExtra("isRefresh")) {
			currentDir = new File(getIntent().getStringExtra("curr"));
			String[] currDirFolder = currentDir.getAbsolutePath().split("/");
			fill(currentDir,
					selectImage(
							currDirFolder[currDirFolder.length - 1],
							currDirFolder));
		} else {
			currentDir = Environment.getExternalStorageDirectory();
			fill(currentDir,
					selectImage(defualtFolder[defualtFolder.length - 1],
							defualtFolder));
		}
	}

	/**
	 * The interstitial shows itself as soon as it loads; isLoadAd is a flag inherited from
	 * TopActivity that records whether an ad is or was on screen.
	 */
	private void loadAd() {
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest1 = new AdRequest.Builder()
				.build();
		interstitial.loadAd(adRequest1);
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

			@Override
			public void onAdOpened() {
				isLoadAd = true;
				super.onAdOpened();
			}
		});
	}

	private void addListener() {
		lvImages.setOnItemClickListener(this);
		rrParentView.setOnClickListener(this);
		cbAllImagesSelector
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking or unchecking the header box sets or clears every row in the
						// adapter at once.
						adapter.checkAlls(isChecked);
					}
				});
		btnCryptForImages.setOnClickListener(this);
		btnDecryptForImages.setOnClickListener(this);
		findViewById(R.id.ivGet_More).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentG = new Intent(Intent.ACTION_VIEW);
				intentG.setData(Uri
						.parse("market://search?q=pub:Sample Publisher"));
				startActivity(intentG);
				loadAd();
			}
		});
	}

	/**
	 * Collects the sub folders of the given folder that hold images (from the
	 * media store and the encrypted list), followed by the pictures directly in
	 * the current folder.
	 */
	private File[] selectImage(String folderName, final String[] folderParts) {
		String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		Cursor imagecursor;
		// The LIKE pattern matches any image path that contains "/folderName/" at any depth,
		// newest first, so some matches lie outside the current folder.
		imagecursor = getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						MediaStore.Images.ImageColumns.DATA + " like ? ",
						new String[] { "%/" + folderName + "/%" },
						MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
		ArrayList<String> alArrayList = new ArrayList<String>();
		ArrayList<File> alListOfFile = new ArrayList<File>();

		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);
			final int dataColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			imageUrls.add(imagecursor.getString(dataColumnIndex));
			String arryOfFolder[] = imagecursor.getString(dataColumnIndex)
					.split("/");

			// Rebuilds the current folder's path from its parts: "", "storage", "emulated", "0"
			// gives "/" and then "//storage/emulated/0", which File accepts.
			defualtSdcardArray = folderParts;
			String defualtPath = null;
			for (int k = 0; k < defualtSdcardArray.length; k++) {
				if (k == 0)
					defualtPath = "/" + defualtSdcardArray[0];
				else
					defualtPath = defualtPath + "/" + defualtSdcardArray[k];
			}

			// The path component at index folderParts.length is the entry directly under the
			// current folder. For "/storage/emulated/0/DCIM/a.jpg" with four parts, index 4 is
			// "DCIM"; for a picture placed directly in the folder, that component is the file
			// itself and the isDirectory check drops it.
			if (defualtSdcardArray.length < arryOfFolder.length) {
				final File file = new File(defualtPath + "/"
						+ arryOfFolder[defualtSdcardArray.length]);
				// A match from another branch yields a name that does not exist under this folder,
				// so exists() filters it out; alArrayList keeps each folder name only once.
				if (file.exists() && file.isDirectory()
						&& !alArrayList.contains(
								arryOfFolder[defualtSdcardArray.length])) {
					alArrayList.add(arryOfFolder[defualtSdcardArray.length]);
					alListOfFile.add(file);
				}
			}
		}
		imagecursor.close();
		DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
		dbAdapter.open();
		// Encrypted files may no longer be visible to the media store, so their stored paths are
		// scanned the same way to keep folders with only encrypted images visible.
		final ArrayList<String> cryptedFolderList = (ArrayList<String>) dbAdapter
				.getDataMediatype(FileUtils.IMAGE_FILE);
		dbAdapter.close();

		for (String name : cryptedFolderList) {

			String arryOfFolder[] = name.split("/");

			defualtSdcardArray = folderParts;
			String defualtPath = null;
			for (int k = 0; k < defualtSdcardArray.length; k++) {
				if (k == 0)
					defualtPath = "/" + defualtSdcardArray[0];
				else
					defualtPath = defualtPath + "/" + defualtSdcardArray[k];
			}

			if (defualtSdcardArray.length < arryOfFolder.length) {
				final File file = new File(defualtPath + "/"
						+ arryOfFolder[defualtSdcardArray.length]);
				// The name check also covers folders already added from the media store, so none
				// appears twice.
				if (file.exists() && file.isDirectory()
						&& !alArrayList.contains(
								arryOfFolder[defualtSdcardArray.length])) {
					alArrayList.add(arryOfFolder[defualtSdcardArray.length]);
					alListOfFile.add(file);
				}
			}
		}
		final ArrayList<File> fileArr = getSdCardCryptedFile();

		// Sized exactly to the folders plus the files; the folders go first and the files follow.
		final File[] listOfFolder = new File[alArrayList.size()
				+ fileArr.size()];
		int i = 0;
		for (final File name : alListOfFile) {
			listOfFolder[i] = name;
			i++;
		}
		for (final File name : fileArr) {
			listOfFolder[i] = name;
			i++;
		}
		return listOfFolder;
	}

	/**
	 * Lists the current folder and keeps plain or encrypted pictures. Other file types are never
	 * shown on this screen. A folder that cannot be listed gives none.
	 */
	private ArrayList<File> getSdCardCryptedFile() {
		final File[] listFile = currentDir.listFiles();
		final ArrayList<File> arrFile = new ArrayList<File>();
		if (listFile == null)
			return arrFile;
		for (final File file : listFile) {
			if (FileUtils.isEncryptedPicture(file)
					|| FileUtils.isPicture(file))
				arrFile.add(file);

		}
		return arrFile;
	}

	/**
	 * Builds one row per entry in dirs and replaces the adapter. Directories are kept only if
	 * listing them gives at least one entry; plain pictures get "image_icon", encrypted files get
	 * "crypt_icon", and other files are dropped.
	 */
	private void fill(File f, File[] dirs) {
		final List<Item> dir = new ArrayList<Item>();
		final List<Item> fls = new ArrayList<Item>();
		// If any entry throws, the loop stops there, and the rows already collected are still
		// sorted and shown.
		try {
			for (final File ff : dirs) {
				final Date lastModDate = new Date(ff.lastModified());
				final DateFormat formater = DateFormat.getDateTimeInstance();
				final String date_modify = formater.format(lastModDate);
				if (ff.isDirectory()) {
					// listFiles returns null for an unreadable folder, which is counted as zero
					// items.
					final File[] fbuf = ff.listFiles();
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
					if (buf > 0)
						dir.add(new Item(ff.getName(), num_item, date_modify,
								ff.getPath(), "directory_icon"));
				} else {
					if (FileUtils.isPicture(ff))
						fls.add(new Item(ff.getName(),
								FileUtils.humanReadableByteCount(ff.length(),
										false), date_modify, ff.getPath(),
								"image_icon"));
					else if (FileUtils.isEncryptedFile(ff))
						fls.add(new Item(ff.getName(),
								FileUtils.humanReadableByteCount(ff.length(),
										false), date_modify, ff.getPath(),
								"crypt_icon"));
				}
			}
		} catch (Exception e) {
		}
		// Each group is sorted by Item's natural order, then the folders are placed ahead of the
		// files.
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// A folder named "sdcard" leaves the header text as it was.
		if (!f.getName().equalsIgnoreCase("sdcard"))
			tvParentFile.setText(f.getName());

		// A new adapter is created for each listing, so the adapter field always holds only the
		// current rows.
		adapter = new FileArrayAdapter(FileImagesChooser.this,
				R.layout.list_file, dir, FileArrayAdapter._IMAGE);
		lvImages.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An ad request is made before any file work. The adapter's getCheckedDeCryptItems list
		// drives encryption, and a null or empty list shows a toast instead.
		case R.id.btnCrypt:
			loadAd();
			ArrayList<String> adapterItemForCrypt = adapter
					.getCheckedDeCryptItems();
			if (adapterItemForCrypt != null && adapterItemForCrypt.size() > 0)
				new TaskCryptFile(true, adapterItemForCrypt,
						FileImagesChooser.this, crypto, keyManager,
						mRefreshGallery, "Encryption", FileUtils.IMAGE_FILE)
						.execute();
			else
				Toast.makeText(this,
						getString(R.string.toastAleardyCryptedFile),
						Toast.LENGTH_SHORT).show();
			break;
		// Uses the same pattern as encryption, but takes the getCheckedCryptItems list and passes
		// false to TaskCryptFile.
		case R.id.btnDecrypt:
			loadAd();
			ArrayList<String> adapterItemForDecrypt = adapter
					.getCheckedCryptItems();
			if (adapterItemForDecrypt != null && adapterItemForDecrypt.size() > 0)
				new TaskCryptFile(false, adapterItemForDecrypt,
						FileImagesChooser.this, crypto, keyManager,
						mRefreshGallery, "Decryption", FileUtils.IMAGE_FILE)
						.execute();
			else
				Toast.makeText(this,
						getString(R.string.toastAleardyDecryptedFile),
						Toast.LENGTH_SHORT).show();
			break;
		// Up navigation has three cases. At the storage root the screen closes and returns to
		// MainActivity; one level below the root, it goes back to the root with its precomputed
		// parts; otherwise it moves to the parent. For example, "/storage/emulated/0/DCIM/Camera"
		// becomes ".../DCIM", which is queried by "DCIM".
		case R.id.rrParentDir:
			FileArrayAdapter.mSparseBooleanArray.clear();
			if (currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) {
				finish();
				final Intent intentBack = new Intent(this,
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
						selectImage(
								defualtFolder[defualtFolder.length - 1],
								defualtFolder));
			} else {
				currentDir = new File(currentDir.getParent());
				String[] currDirFolder = currentDir.getAbsolutePath().split("/");
				fill(currentDir,
						selectImage(
								currDirFolder[currDirFolder.length - 1],
								currDirFolder));
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		FileArrayAdapter.mSparseBooleanArray.clear();
		if (currentDir.getAbsolutePath().equals(
				Environment.getExternalStorageDirectory().getAbsolutePath())) {
			finish();
			final Intent intentBack = new Intent(this,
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
					selectImage(defualtFolder[defualtFolder.length - 1],
							defualtFolder));
		} else {
			currentDir = new File(currentDir.getParent());
			String[] currDirFolder = currentDir.getAbsolutePath().split("/");
			fill(currentDir,
					selectImage(
							currDirFolder[currDirFolder.length - 1],
							currDirFolder));

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Item item = adapter.getItem(position);
		// A "directory_up" row at the storage root closes the screen. Directory and up rows open
		// the row's path, and picture rows are ignored here because selection goes through their
		// checkboxes.
		if (item.getImage().equalsIgnoreCase("directory_up")
				&& currentDir.getAbsolutePath().equals(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath())) {
			finish();
		} else if (item.getImage().equalsIgnoreCase("directory_icon")
				|| item.getImage().equalsIgnoreCase("directory_up")) {
			FileArrayAdapter.mSparseBooleanArray.clear();
			currentDir = new File(item.getPath());
			// Entering the root uses the precomputed defualtFolder parts; any other folder is
			// split from its absolute path, and its last component becomes the media-store query
			// name.
			if (currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) {
				fill(currentDir,
						selectImage(
								defualtFolder[defualtFolder.length - 1],
								defualtFolder));
			} else {
				String[] currDirFolder = currentDir.getAbsolutePath().split("/");
				fill(currentDir,
						selectImage(
								currDirFolder[currDirFolder.length - 1],
								currDirFolder));
			}
		}
	}
}
