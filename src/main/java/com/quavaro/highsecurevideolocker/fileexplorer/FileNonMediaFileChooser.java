/*
 * Lists the text, PDF and DOC files found in the MediaStore files table, plus the paths returned
 * by the local database, in one sorted list of rows with checkboxes. The user can encrypt or
 * decrypt the checked rows. onCreate loads a banner ad and then calls bindView, init and
 * addListener; init builds the list through selectAllNonMediaFile. The crypt buttons pass the
 * checked paths to TaskCryptFile along with mRefreshGallery, which restarts this activity so the
 * list is rebuilt. While the activity is resumed, a broadcast receiver also rebuilds the list
 * whenever a "com.escrow.refreshList" intent arrives.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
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

public class FileNonMediaFileChooser extends TopActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Holds every row shown. Each call to selectAllNonMediaFile replaces it with a new list and
	 * hands that list to a new adapter.
	 */
	ArrayList<Item> alListOfNonMediaFile;
	/**
	 * cr and uri are assigned at the start of selectAllNonMediaFile and shared by its three
	 * MediaStore queries.
	 */
	private ContentResolver cr;
	private Uri uri;

	private TextView tvNonMediaHeaderText;
	private ListView lvNonMediaFile;
	private CheckBox cbAllNonMediaFileSelector;
	private Button btnCryptForNonMedia, btnDecryptForNonMedia;
	private FileArrayAdapter adapter;

	private RefreshGalleryInterface mRefreshGallery;
	private RefreshReciver rrReciever;
	private IntentFilter filter;
	/**
	 * Scratch fields that are overwritten for each cursor row, so only the last file seen of each
	 * type stays referenced.
	 */
	private File fileTextPath, fileDocPath, filePdfPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must run after bindView because it writes to the bound header and sets the adapter
		// on the bound list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentfile);
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);
		bindView();
		init();
		addListener();
	}

	private void bindView() {
		tvNonMediaHeaderText = (TextView) findViewById(R.id.tvHeaderForSetting);
		lvNonMediaFile = (ListView) findViewById(R.id.listAll);
		cbAllNonMediaFileSelector = (CheckBox) findViewById(R.id.cbAllSelector);
		btnCryptForNonMedia = (Button) findViewById(R.id.btnCrypt);
		btnDecryptForNonMedia = (Button) findViewById(R.id.btnDecrypt);
	}

	private void init() {
		tvNonMediaHeaderText.setText(getResources().getString(
				R.string.nonmedia_header_text));
		
		// Passed to TaskCryptFile. It restarts this activity with CLEAR_TOP and finishes the
		// current one, so the list is rebuilt from scratch rather than updated in place.
		// NO_ANIMATION and the zero transitions around startActivity hide the swap.
		mRefreshGallery = new RefreshGalleryInterface() {

			@Override
			public void refreshGallery() {
				Toast.makeText(FileNonMediaFileChooser.this,
						getString(R.string.toastPleaseWaitWhileUpdate),
						Toast.LENGTH_SHORT).show();
				Intent intentDocs = new Intent(
						FileNonMediaFileChooser.this,
						FileNonMediaFileChooser.class);
				intentDocs
						.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intentDocs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				overridePendingTransition(0, 0);
				startActivity(intentDocs);
				overridePendingTransition(0, 0);
				FileNonMediaFileChooser.this.finish();
			}
		};

		// Sets shared static state to the non-media type used elsewhere. Any other chooser that
		// opens later overwrites it.
		FileUtils.CURRENT_TYPE = FileUtils.NON_MEDIA_FILE;
		Utility.setHeaderFont(this, R.id.tvHeaderForSetting);
		findViewById(R.id.rrParentDir).setVisibility(View.GONE);
		findViewById(R.id.viewText).setVisibility(View.GONE);
		selectAllNonMediaFile();
	}

	private void addListener() {
		lvNonMediaFile.setOnItemClickListener(this);
		cbAllNonMediaFileSelector
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The header checkbox checks or unchecks every row at once through the
						// adapter.
						adapter.checkAlls(isChecked);
					}
				});

		btnCryptForNonMedia.setOnClickListener(this);
		btnDecryptForNonMedia.setOnClickListener(this);
		findViewById(R.id.ivGet_More).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a store search for the publisher and then tries to show an interstitial.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
				startActivity(i);
				loadAd();
			}
		});
	}

	private void loadAd() {
		// Each call creates a new interstitial and shows it as soon as it has loaded. isLoadAd is
		// set to true when the ad is shown or closed and to false when loading fails.
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		// Create ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		// Begin loading your interstitial.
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
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is created on every resume, so onPause unregisters the same instance that
		// this resume registered.
		rrReciever = new RefreshReciver();
		// The receiver is registered on every resume and unregistered on every pause.
		filter = new IntentFilter("com.escrow.refreshList");
		registerReceiver(rrReciever, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(rrReciever);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void selectAllNonMediaFile() {

		try {
			cr = this.getApplicationContext().getContentResolver();
			// This is the files table of the external volume, which covers all file types, not
			// only media.
			uri = MediaStore.Files.getContentUri("external");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each query matches one exact MIME type taken from MimeTypeMap. The sort column has the
		// same value on every row of a query, so it does not order rows within a query.
		String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE
				+ "=?";
		String sortOrder = MediaStore.Files.FileColumns.MIME_TYPE;

		// TEXT FILES
		String mimeTextType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension("txt");
		String selectionArgsTxt[] = { mimeTextType };

		Cursor allTextFiles = cr.query(uri, null, selectionMimeType,
				selectionArgsTxt, sortOrder + " DESC");

		alListOfNonMediaFile = new ArrayList<Item>();

		Date lastModDate;
		String date_modify;
		if (allTextFiles.moveToFirst()) {
			do {

				// Column 1 of the full projection (a null projection returns all columns) is used
				// as the path. Rows under the external storage Android/data folder are skipped,
				// and so are rows whose file no longer exists.
				String textPath = allTextFiles.getString(1);
				if (!textPath.contains(Environment
						.getExternalStorageDirectory() + File.separator
						+ "Android/data")) {

					fileTextPath = new File(textPath);
					if (fileTextPath.exists()) {
						lastModDate = new Date(fileTextPath.lastModified());
						date_modify = DateFormat.getDateTimeInstance().format(
								lastModDate);

						// The icon key given to each row decides its icon group; text rows use
						// "text_icon".
						alListOfNonMediaFile
								.add(new Item(fileTextPath.getName(),
										FileUtils.humanReadableByteCount(
												fileTextPath.length(), false),
										date_modify, fileTextPath.getPath(),
										"text_icon"));
					}

				}
			} while (allTextFiles.moveToNext());
		}
		allTextFiles.close();

		// PDF FILES
		String mimePdfType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension("pdf");
		String selectionArgsPdf[] = { mimePdfType };

		Cursor allPdfFiles = cr.query(uri, null, selectionMimeType,
				selectionArgsPdf, sortOrder + " DESC");
		if (allPdfFiles.moveToFirst()) {
			do {

				String pdfPath = allPdfFiles.getString(1);
				if (!pdfPath.contains(Environment
						.getExternalStorageDirectory() + File.separator
						+ "Android/data")) {
					filePdfPath = new File(pdfPath);
					if (filePdfPath.exists()) {
						lastModDate = new Date(filePdfPath.lastModified());
						date_modify = DateFormat.getDateTimeInstance().format(
								lastModDate);
						alListOfNonMediaFile.add(new Item(filePdfPath.getName(),
								FileUtils.humanReadableByteCount(
										filePdfPath.length(), false),
								date_modify, filePdfPath.getPath(), "pdf_icon"));
					}
				}
			} while (allPdfFiles.moveToNext());
		}
		allPdfFiles.close();

		// DOC FILES
		String mimeDocType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension("doc");
		String selectionArgsDoc[] = { mimeDocType };
		Cursor allDocFiles = cr.query(uri, null, selectionMimeType,
				selectionArgsDoc, sortOrder + " DESC");
		if (allDocFiles.moveToFirst()) {
			do {

				String docPath = allDocFiles.getString(1);
				if (!docPath.contains(Environment
						.getExternalStorageDirectory() + File.separator
						+ "Android/data")) {
					fileDocPath = new File(docPath);
					if (fileDocPath.exists()) {
						lastModDate = new Date(fileDocPath.lastModified());
						date_modify = DateFormat.getDateTimeInstance().format(
								lastModDate);
						alListOfNonMediaFile.add(new Item(fileDocPath.getName(),
								FileUtils.humanReadableByteCount(
										fileDocPath.length(), false),
								date_modify, fileDocPath.getPath(), "doc_icon"));
					}
				}
			} while (allDocFiles.moveToNext());
		}
		allDocFiles.close();

		// Already Crypted Non-Media File
		DatabaseAdapter db = new DatabaseAdapter(this);
		db.open();
		ArrayList<String> listNonMediaFile = db.getDataNonMediatype();
		for (String str : listNonMediaFile) {
			File file = new File(str);
			lastModDate = new Date(file.lastModified());
			date_modify = DateFormat.getDateTimeInstance().format(lastModDate);
			alListOfNonMediaFile.add(new Item(file.getName(),
					FileUtils.humanReadableByteCount(file.length(), false),
					date_modify, file.getPath(), "crypt_icon"));
		}

		// The rows from all four sources are merged by Item's natural ordering, so the source
		// order does not matter.
		Collections.sort(alListOfNonMediaFile);

		// set List
		adapter = new FileArrayAdapter(this, R.layout.list_file,
				alListOfNonMediaFile, FileArrayAdapter._NONMEDIA);
		lvNonMediaFile.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row taps do nothing here; selection is made only through the checkboxes in the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	}

	@Override
	public void onBackPressed() {
		// The selection array is static and shared by every FileArrayAdapter, so it is cleared
		// here to keep these checks from carrying into the next list.
		FileArrayAdapter.mSparseBooleanArray.clear();
		finish();
		Intent intentBack = new Intent(this, MainActivity.class);
		intentBack.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(0, 0);
		startActivity(intentBack);
		overridePendingTransition(0, 0);
	}

	/**
	 * Rebuilds the list in place. Unlike mRefreshGallery, it does not restart the activity.
	 */
	private class RefreshReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			selectAllNonMediaFile();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCrypt:

			// An interstitial is requested on every button press, even when no rows are checked.
			loadAd();
			ArrayList<String> adapterItemForCrypt = adapter
					.getCheckedDeCryptItems();
			if (adapterItemForCrypt != null && adapterItemForCrypt.size() > 0) {
				// The first argument is true for encryption. The task gets mRefreshGallery so the
				// list can be reloaded afterwards. An empty or null selection shows a toast
				// instead of starting the task.
				new TaskCryptFile(true, adapterItemForCrypt,
						FileNonMediaFileChooser.this, crypto, keyManager,
						mRefreshGallery, "Encryption", FileUtils.NON_MEDIA_FILE).execute();
			} else {
				Toast.makeText(this, getString(R.string.toastAleardyCryptedFile), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnDecrypt:

			loadAd();
			ArrayList<String> adapterItemForDecrypt = adapter
					.getCheckedCryptItems();
			if (adapterItemForDecrypt != null && adapterItemForDecrypt.size() > 0) {
				// The same task runs with false for decryption on the checked items the adapter
				// reports as encrypted. An empty selection shows the already-decrypted toast.
				new TaskCryptFile(false, adapterItemForDecrypt,
						FileNonMediaFileChooser.this, crypto, keyManager,
						mRefreshGallery, "Decryption", FileUtils.NON_MEDIA_FILE).execute();
			}else {
				Toast.makeText(this, getString(R.string.toastAleardyDecryptedFile), Toast.LENGTH_SHORT).show();
			}		
			break;
		}

	}

}
