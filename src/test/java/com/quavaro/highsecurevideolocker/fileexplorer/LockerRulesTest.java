/*
 * Robolectric tests of the locker rules that need no screen: FileUtils' type checks and size text,
 * FileArrayAdapter's split of checked rows, DatabaseAdapter's records, and TaskCryptFile's
 * handling of a file it cannot decrypt. Tests that need a context set up a plain Activity.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.quavaro.highsecurevideolocker.DatabaseAdapter;
import com.quavaro.highsecurevideolocker.R;
import com.quavaro.highsecurevideolocker.Utils.FileUtils;
import com.quavaro.highsecurevideolocker.crypttool.Crypto;
import com.quavaro.highsecurevideolocker.crypttool.KeyManager;
import com.quavaro.highsecurevideolocker.crypttool.TaskCryptFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockerRulesTest {

	@Test
	public void fileTypesAreToldByTheLastExtensionAndEncryptedOnesByTheOneBeforeCry() {
		// Extensions match regardless of case, and only the last extension decides the plain type,
		// so a.jpg.cry is not a picture.
		assertTrue(FileUtils.isPicture(new File("a.JPG")));
		assertFalse(FileUtils.isPicture(new File("a.jpg.cry")));
		// The encrypted checks read the extension before .cry: a.jpg.cry counts as an encrypted
		// picture, but a.mp3.cry does not.
		assertTrue(FileUtils.isEncryptedPicture(new File("a.jpg.cry")));
		assertFalse(FileUtils.isEncryptedPicture(new File("a.mp3.cry")));
		assertTrue(FileUtils.isAudioFile(new File("a.mp3")));
		assertTrue(FileUtils.isEncryptedAudioFile(new File("a.mp3.cry")));
		assertTrue(FileUtils.isVideoFile(new File("a.mkv")));
		assertTrue(FileUtils.isEncryptedVideoFile(new File("a.MKV.cry")));
		assertFalse(FileUtils.isVideoFile(new File("a.mkv.cry")));
		assertTrue(FileUtils.isNonMediaFile(new File("a.pdf")));
		assertTrue(FileUtils.isEncryptedNonMediaFile(new File("a.txt.cry")));
		assertTrue(FileUtils.isEncryptedFile(new File("a.doc.cry")));
		assertFalse(FileUtils.isEncryptedFile(new File("a.doc")));

		assertEquals("1023 B", FileUtils.humanReadableByteCount(1023, false));
		// 1536 / 1024 = 1.5, shown with one decimal and a binary unit; 1023 stays in bytes and has
		// no decimal.
		assertEquals("1.5 KiB", FileUtils.humanReadableByteCount(1536, false));
		assertEquals("2.0 MiB", FileUtils.humanReadableByteCount(2 * 1024 * 1024, false));
	}

	@Test
	public void checkedRowsSplitIntoEncryptedAndPlainAndUncheckingAllClearsThem() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ArrayList<Item> items = new ArrayList<Item>(Arrays.asList(new Item("a.txt", "", "", "/x/a.txt", "text_icon"),
				new Item("b.txt.cry", "", "", "/x/b.txt.cry", "crypt_icon"), new Item("c.pdf", "", "", "/x/c.pdf", "pdf_icon")));
		FileArrayAdapter adapter = new FileArrayAdapter(activity, R.layout.list_file, items, FileArrayAdapter._NONMEDIA);
		ListView list = new ListView(activity);
		// This clicks the checkboxes of rows 0 and 1 only, so c.pdf stays unchecked and must
		// appear in neither list.
		for (int i = 0; i < 2; i++)
			adapter.getView(i, null, list).findViewById(R.id.cdListItem).performClick();

		// The .cry row lands in the crypt list and the plain row in the decrypt list.
		assertEquals(Arrays.asList("/x/b.txt.cry"), adapter.getCheckedCryptItems());
		assertEquals(Arrays.asList("/x/a.txt"), adapter.getCheckedDeCryptItems());
		// Unchecking all must empty both lists, not just clear the boxes.
		adapter.checkAlls(false);
		assertTrue(adapter.getCheckedCryptItems().isEmpty());
		assertTrue(adapter.getCheckedDeCryptItems().isEmpty());
	}

	@Test
	public void databaseRecordsFoldersByMediaTypeAndEncryptedDocuments() {
		DatabaseAdapter db = new DatabaseAdapter(Robolectric.setupActivity(Activity.class)).open();
		// A folder is recorded together with a media type, and a lookup must match both the path
		// and the type.
		db.insertMedia("/x/Movies", FileUtils.VIDEO_FILE);
		assertTrue(db.isImageExist("/x/Movies", FileUtils.VIDEO_FILE));
		assertFalse(db.isImageExist("/x/Movies", FileUtils.IMAGE_FILE));
		assertEquals(Arrays.asList("/x/Movies"), db.getDataMediatype(FileUtils.VIDEO_FILE));
		db.deleteImage("/x/Movies", FileUtils.VIDEO_FILE);
		assertFalse(db.isImageExist("/x/Movies", FileUtils.VIDEO_FILE));

		// Documents are recorded one file at a time, by the path of the .cry file.
		db.insertNonMedia("/x/a.txt.cry");
		assertTrue(db.isNonMediaExist("/x/a.txt.cry"));
		assertEquals(Arrays.asList("/x/a.txt.cry"), db.getDataNonMediatype());
		db.deleteNonMediaFile("/x/a.txt.cry");
		assertTrue(db.getDataNonMediatype().isEmpty());
		db.close();
		// The records live in a database file named dbCryptedImages, which still exists after
		// close.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("dbCryptedImages").exists());
	}

	@Test
	public void aFileThatIsNotOursKeepsItsSourceAndLeavesNoOutput() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.setupActivity(Activity.class);
		File source = new File(activity.getFilesDir(), "letter.txt.cry");
		byte[] bytes = "this is not an encrypted file".getBytes();
		// The name ends in .cry, but the content is 29 bytes of plain text. After the 16 bytes
		// read as the IV, 13 bytes remain, which is not a whole AES block, so decryption throws.
		Files.write(source.toPath(), bytes);
		final boolean[] refreshed = { false };

		new TaskCryptFile(false, new ArrayList<String>(Arrays.asList(source.getPath())), activity, new Crypto(),
				new KeyManager(activity), new RefreshGalleryInterface() {
					@Override
					public void refreshGallery() {
						refreshed[0] = true;
					}
				}, "Decryption", FileUtils.NON_MEDIA_FILE).execute();
		// idle runs onPostExecute, which dismisses the dialog and calls the refresh.
		shadowOf(activity.getMainLooper()).idle();

		// The task deletes the partial target and leaves the source untouched. The refresh still
		// runs after the failure.
		assertArrayEquals(bytes, Files.readAllBytes(source.toPath()));
		assertFalse(new File(activity.getFilesDir(), "letter.txt").exists());
		assertTrue(refreshed[0]);
	}
}
