/*
 * End-to-end Robolectric tests of the image, audio, video and document lockers. A file is put in
 * the media store, found as a row on the chooser, checked, encrypted to .cry and decrypted back,
 * and the disk is checked after each step. The task's refresh starts a new copy of the chooser, so
 * checkAllAndPress builds that copy from the started intent, and later steps act on it. AsyncTasks
 * run inline, so each press finishes its work when the looper goes idle.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.quavaro.highsecurevideolocker.MediaFiles;
import com.quavaro.highsecurevideolocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockersTest {
	/**
	 * Plain content that must be missing from the .cry file and come back byte for byte after
	 * decryption.
	 */
	private static final byte[] BYTES = "the plain bytes of a file".getBytes();

	@Before
	public void runTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static Item row(Activity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.listAll);
		// row both finds and clicks, so a folder row is opened before its files are looked up. A
		// name that no row shows fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Item item = (Item) list.getAdapter().getItem(i);
			if (item.getName().equals(name)) {
				shadowOf(list).performItemClick(i);
				return item;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Checks every row, presses the button and opens the screen that the task's refresh starts. */
	private static <T extends Activity> T checkAllAndPress(T screen, int button) {
		// The select-all box checks every row before the button is pressed.
		screen.findViewById(R.id.cbAllSelector).performClick();
		screen.findViewById(button).performClick();
		shadowOf(screen.getMainLooper()).idle();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) screen.getClass();
		// The next screen is built from the intent the refresh started, not from a default one.
		return Robolectric.buildActivity(type, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	/** Lists the file in its folder (the media store names it NAME-NUMBER.EXT), encrypts it to .cry and back. */
	private static <T extends Activity> T lockAndUnlock(Class<T> type, Uri collection, String folder, String name,
			String mimeType) throws Exception {
		File plain = MediaFiles.put(collection, folder + "/", name, mimeType, BYTES);
		T screen = Robolectric.setupActivity(type);
		// Document screens list files directly, while the other choosers show folders first.
		if (type != FileNonMediaFileChooser.class)
			row(screen, folder);
		// From here on, the test uses the name the store gave the file.
		name = plain.getName();
		row(screen, name);

		T locked = checkAllAndPress(screen, R.id.btnCrypt);
		File crypted = new File(plain.getPath() + ".cry");
		// The locked row carries the old name plus .cry and shows the crypt icon.
		assertEquals("crypt_icon", row(locked, name + ".cry").getImage());
		assertFalse(plain.exists());
		// The plain text must not appear in the output, which shows the bytes were transformed and
		// not just renamed.
		assertFalse(new String(Files.readAllBytes(crypted.toPath())).contains(new String(BYTES)));

		T unlocked = checkAllAndPress(locked, R.id.btnDecrypt);
		row(unlocked, name);
		assertFalse(crypted.exists());
		assertArrayEquals(BYTES, Files.readAllBytes(plain.toPath()));
		return unlocked;
	}

	@Test
	public void imagesLockAndUnlockAPictureAndSayWhenNothingFits() throws Exception {
		FileImagesChooser screen = lockAndUnlock(FileImagesChooser.class, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"Pictures", "cat.jpg", "image/jpeg");
		// No row is checked on the refreshed screen, and pressing encrypt answers with the
		// already-encrypted toast.
		screen.findViewById(R.id.btnCrypt).performClick();
		assertEquals(screen.getString(R.string.toastAleardyCryptedFile), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.cbAllSelector).performClick();
		// Only a plain file is checked, so decrypt finds nothing it can decrypt and says so.
		screen.findViewById(R.id.btnDecrypt).performClick();
		assertEquals(screen.getString(R.string.toastAleardyDecryptedFile), ShadowToast.getTextOfLatestToast());
		// Going back to the folder list and reopening Pictures gives the same toast when nothing
		// is checked.
		screen.findViewById(R.id.rrParentDir).performClick();
		row(screen, "Pictures");
		screen.findViewById(R.id.btnCrypt).performClick();
		assertEquals(screen.getString(R.string.toastAleardyCryptedFile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void audiosLockAndUnlockASong() throws Exception {
		lockAndUnlock(FileAudiosChooser.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3", "audio/mpeg");
	}

	@Test
	public void videosLockAndUnlockAClipAndKeepListingItsFolderWhenOnlyTheCryRemains() throws Exception {
		File plain = MediaFiles.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "clip.mp4", "video/mp4", BYTES);
		FileVideosChooser screen = Robolectric.setupActivity(FileVideosChooser.class);
		row(screen, "Movies");
		row(screen, plain.getName());
		checkAllAndPress(screen, R.id.btnCrypt);
		// Dropping the store row leaves only the .cry file on disk. The folder must still be
		// listed, through the record the task made when it encrypted.
		MediaFiles.forget(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, plain);
		FileVideosChooser root = Robolectric.setupActivity(FileVideosChooser.class);
		row(root, "Movies");
		FileVideosChooser unlocked = checkAllAndPress(root, R.id.btnDecrypt);
		row(unlocked, plain.getName());
		assertArrayEquals(BYTES, Files.readAllBytes(plain.toPath()));
	}

	@Test
	public void videosOpenAFolderThatIsGoneAsAnEmptyList() throws Exception {
		File plain = MediaFiles.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/", "clip.mp4", "video/mp4", BYTES);
		FileVideosChooser screen = Robolectric.setupActivity(FileVideosChooser.class);
		// The file and its folder are deleted after the folder was listed, so opening that folder
		// must give an empty list.
		assertTrue(plain.delete() && plain.getParentFile().delete());
		row(screen, "DCIM");
		assertEquals(0, ((ListView) screen.findViewById(R.id.listAll)).getAdapter().getCount());
	}

	@Test
	public void documentsLockAndUnlockATextFile() throws Exception {
		lockAndUnlock(FileNonMediaFileChooser.class, MediaStore.Files.getContentUri("external"), "Documents", "note.txt",
				"text/plain");
	}

	@Test
	public void documentsListenForARefreshOnceHoweverOftenTheyResume() {
		// After two pause and resume rounds, exactly one receiver for com.escrow.refreshList may
		// be registered.
		Robolectric.buildActivity(FileNonMediaFileChooser.class).setup().pause().resume().pause().resume();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.escrow.refreshList")).size());
	}
}
