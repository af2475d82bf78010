/*
 * Robolectric tests of the home, settings and background screens. Each test builds an activity,
 * clicks views by id and then reads, through the activity's shadow, which screen it started next.
 * Before every test, AsyncTasks are set to run on the calling thread, so any task an activity
 * starts during setup has finished by the time setupActivity returns.
 */
package com.quavaro.highsecurevideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Gallery;

import com.quavaro.highsecurevideolocker.fileexplorer.FileAudiosChooser;
import com.quavaro.highsecurevideolocker.fileexplorer.FileImagesChooser;
import com.quavaro.highsecurevideolocker.fileexplorer.FileNonMediaFileChooser;
import com.quavaro.highsecurevideolocker.fileexplorer.FileVideosChooser;
import com.quavaro.highsecurevideolocker.password.ChangePasswordActivity;
import com.quavaro.highsecurevideolocker.password.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	@Before
	public void runTasksInPlace() {
		// Runnable::run runs each task's background work inline, on the thread that calls execute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// the started screens in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeShowsTheNoticeOnceAndItsTilesOpenTheirScreens() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The first launch shows the notice. Pressing OK dismisses it and stores IsFirstTime as
		// false, so a second launch adds no dialog and the count of shown dialogs stays at one.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		notice.findViewById(R.id.btn_ok).performClick();
		assertFalse(notice.isShowing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IsFirstTime", true));
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		int[] tiles = { R.id.rippleImages, R.id.rippleAudios, R.id.rippleVideos, R.id.rippleNonMedia, R.id.rippleSetting };
		Class<?>[] screens = { FileImagesChooser.class, FileAudiosChooser.class, FileVideosChooser.class,
				FileNonMediaFileChooser.class, SettingActivity.class };
		// The two arrays are paired by index: tile i must start screens[i].
		for (int i = 0; i < tiles.length; i++) {
			activity.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), next(activity).getComponent().getClassName());
		}
		activity.findViewById(R.id.rippleShareForSetting).performClick();
		Intent share = next(activity);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text must end with this package's store id, the same id that the rate-us link
		// opens.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
		activity.findViewById(R.id.rippleRateUsForSetting).performClick();
		assertEquals("market://details?id=" + activity.getPackageName(), next(activity).getDataString());
		activity.findViewById(R.id.rippleGetMoreForSetting).performClick();
		assertTrue(next(activity).getDataString().startsWith("market://search"));
	}

	@Test
	public void homeCachesTheThumbnailOfEachVideoInTheMediaStore() throws Exception {
		// The store row gives the video a real path. The shadow retriever then reports it as 64x48
		// and 1000 ms long, with a frame at 500000 microseconds, which is half of that duration.
		File video = MediaFiles.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "clip.mp4", "video/mp4", new byte[] { 1, 2, 3 });
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The cache key is the hash of the absolute path, the same key TopActivity's cache uses.
		assertNotNull(activity.getBitmapFromMemCache(video.getAbsolutePath().hashCode()));
	}

	@Test
	public void settingsOpensChangePinAndBackgroundAndBackReturnsHome() {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		activity.findViewById(R.id.rippleChangePassForSetting).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), next(activity).getComponent().getClassName());
		activity.findViewById(R.id.rippleBackgroundForSetting).performClick();
		assertEquals(GalleryActivity.class.getName(), next(activity).getComponent().getClassName());
		// Opening the other two screens must not finish settings; only back does that.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backgroundSetOnTheThirdImageIsTheUnlockScreensBackground() {
		GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
		((Gallery) activity.findViewById(R.id.gallery)).setSelection(2);
		// idle runs the queued selection callback, so the gallery reports index 2 before the
		// button is pressed.
		shadowOf(activity.getMainLooper()).idle();
		activity.findViewById(R.id.btnBackground).performClick();
		assertEquals(activity.getString(R.string.toastBackgroundSetSuccessfully), ShadowToast.getTextOfLatestToast());
		// After the background is saved, the screen goes back to settings.
		assertEquals(SettingActivity.class.getName(), next(activity).getComponent().getClassName());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Bitmap shown = ((BitmapDrawable) login.findViewById(R.id.relativeLayout).getBackground()).getBitmap();
		Bitmap third = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg1)).getBitmap();
		// The 0xF0F0F0 mask drops alpha and keeps the top four bits of each RGB channel, so small
		// drift from decoding or scaling does not fail the match.
		assertEquals(third.getPixel(0, 0) & 0xF0F0F0, shown.getPixel(0, 0) & 0xF0F0F0);
	}
}
