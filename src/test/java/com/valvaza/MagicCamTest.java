/*
 * Robolectric tests that drive MagicCam through its preview callback, buttons, popups and volume
 * keys, then check camera parameters, which controls are visible and the image files written under
 * Util's folders. Each test starts the activity with Launch.startMagicCam, sometimes after seeding
 * the saved capture mode or a camera's parameters. previewFrame feeds one frame to the camera
 * callback and idles, so any stored JPEG and thumbnail exist before the asserts.
 * holdBackgroundTasks diverts AsyncTask work into a list, so a test can start a new session or
 * flip cameras between queueing a frame and saving it; runHeldTasks then lets the saves run.
 */
package com.valvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;
import com.valvaza.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MagicCamTest extends AppTestBase {
	/**
	 * Frame size fed by previewFrame; the start test asserts the camera's preview size is exactly
	 * this, so fed frames match what the activity set up.
	 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;
	/**
	 * Names starting with a dot are skipped, so hidden files never count toward the file totals
	 * the tests assert.
	 */
	private static final FilenameFilter VISIBLE = (dir, name) -> !name.startsWith(".");

	/**
	 * Set by each test before any helper reads it.
	 */
	private MagicCam magicCam;
	/** Background tasks held back by holdBackgroundTasks until runHeldTasks. */
	private final List<Runnable> held = new ArrayList<>();

	/**
	 * Seeds the saved capture mode under the key the popup test later reads back; commit writes
	 * before the activity starts and reads it.
	 */
	private void startWithMode(int selectedItemId) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("selectedItemId", selectedItemId).commit();
		magicCam = Launch.startMagicCam();
	}

	/** One NV21 preview frame, red above and blue below, handed to the camera's preview callback. */
	private void previewFrame() throws InterruptedException {
		// NV21 layout: WIDTH*HEIGHT luma bytes, then half as many chroma bytes, 640*480*3/2 =
		// 460800 in all.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int row = 0; row < HEIGHT; row++) {
			boolean top = row < HEIGHT / 2;
			// Every luma byte in a row gets one value, so the two halves change exactly at row
			// HEIGHT/2 = 240.
			Arrays.fill(frame, row * WIDTH, (row + 1) * WIDTH, (byte) (top ? 82 : 29));
			// Only even rows write chroma, because one chroma row serves two luma rows; row 240
			// writes from 307200 + 120*640.
			if (row % 2 == 0) {
				for (int x = 0; x < WIDTH; x += 2) {
					int chroma = WIDTH * HEIGHT + row / 2 * WIDTH + x;
					// The even index is V and the next is U, the order ShadowYuvImage reads them
					// in.
					frame[chroma] = (byte) (top ? 240 : 107);
					frame[chroma + 1] = (byte) (top ? 90 : 255);
				}
			}
		}
		// Delivered to the callback the activity registered on its camera, as a device frame would
		// be.
		shadowOf(magicCam.camera).invokePreviewCallback(frame);
		idle();
		// frames come at 5 fps; the stored names differ by their time
		Thread.sleep(2);
	}

	private void holdBackgroundTasks() {
		// From here on each AsyncTask is appended to held instead of running, so queued frames
		// stay unsaved.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	private void runHeldTasks() {
		// Tasks run on the test thread in the order they were queued.
		for (Runnable task : held) {
			task.run();
		}
		idle();
	}

	private static File[] images(String folder) {
		File[] files = new File(folder).listFiles(VISIBLE);
		// listFiles gives null for a missing folder; returning an empty array lets a count check
		// read zero before anything is stored.
		return files == null ? new File[0] : files;
	}

	private static File session(String shotFolder) {
		File[] sessions = images(shotFolder);
		// One capture session is expected to leave exactly one subfolder; a second folder fails
		// here.
		assertEquals(1, sessions.length);
		return sessions[0];
	}

	private PopupWindow openPopup(int buttonId) {
		magicCam.findViewById(buttonId).performClick();
		idle();
		// The assertion catches a click that opened no popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static SeekBar seekBarOf(PopupWindow popup) {
		// The seek bar is taken as the first child of the popup's tracks group.
		return (SeekBar) ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0);
	}

	/**
	 * A finger put down on the popup's seek bar at fraction from of its track, moved 4 pixels at a
	 * time to fraction to, then lifted; the events go to the popup's content view.
	 */
	private static void drag(PopupWindow popup, float from, float to) {
		View content = popup.getContentView();
		SeekBar seekBar = seekBarOf(popup);
		int[] bar = new int[2];
		int[] origin = new int[2];
		seekBar.getLocationInWindow(bar);
		content.getLocationInWindow(origin);
		// Coordinates are made relative to the content view, which receives the events; left is
		// where the track starts inside the bar's padding.
		float left = bar[0] - origin[0] + seekBar.getPaddingLeft();
		float track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
		float y = bar[1] - origin[1] + seekBar.getHeight() / 2f;
		// One move per 4 px: a 400 px track dragged from 0 to 1 gives 100 moves 10 ms apart and
		// the lift at 1010 ms.
		int steps = Math.round(Math.abs(to - from) * track / 4);
		long down = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left + from * track, y, 0));
		for (int step = 1; step <= steps; step++) {
			float x = left + (from + (to - from) * step / steps) * track;
			content.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		content.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP, left + to * track, y, 0));
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	private boolean shows(int viewId) {
		return magicCam.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	@Test
	public void startOpensTheCameraWithItsControlsAndFolders() {
		magicCam = Launch.startMagicCam();

		Camera.Parameters parameters = magicCam.camera.getParameters();
		assertEquals(WIDTH, parameters.getPreviewSize().width);
		assertEquals(HEIGHT, parameters.getPreviewSize().height);
		// Five frames a second, the rate the sleep in previewFrame allows for.
		assertEquals(5, parameters.getPreviewFrameRate());
		assertTrue(shadowOf(magicCam.camera).isPreviewing());
		for (int id : new int[] {R.id.imageViewFlipCamera, R.id.imageViewFlashOnOff, R.id.imageViewSetting,
				R.id.imageViewDropbox, R.id.imageViewGallery, R.id.takepicture, R.id.imageViewZoom, R.id.imageViewExposure}) {
			assertTrue(shows(id));
		}
		// The ad slot must be inflated as AdView.
		assertTrue(magicCam.findViewById(R.id.ad) instanceof AdView);
		assertFalse(shows(R.id.imageViewContinousPhoto));
		assertFalse(shows(R.id.llSaveProgress));
		// All six thumbnail and crop folders exist right after start, before any capture.
		for (String folder : new String[] {Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS, Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_CROP,
				Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS, Util.IMAGE_FOLDER_BEST_MOMENT_FOR_CROP,
				Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS, Util.IMAGE_FOLDER_FAST_SHOT_FOR_CROP}) {
			assertTrue(folder, new File(folder).isDirectory());
		}
	}

	@Test
	public void startFollowsTheSavedModeAndTheNumberOfCameras() {
		// A single camera is registered, so the flip button must be GONE, not just hidden.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		startWithMode(R.id.radioContinousShot);

		assertTrue(shows(R.id.imageViewContinousPhoto));
		assertFalse(shows(R.id.takepicture));
		assertEquals(View.GONE, magicCam.findViewById(R.id.imageViewFlipCamera).getVisibility());
	}

	@Test
	public void singleShotStoresTheNextFrameAndItsThumbnail() throws Exception {
		magicCam = Launch.startMagicCam();
		// A frame before the button press must store nothing.
		previewFrame();
		assertEquals(0, images(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT).length);

		magicCam.findViewById(R.id.takepicture).performClick();
		// Two frames arrive after the click but only one is stored: a single shot keeps just the
		// next frame.
		previewFrame();
		previewFrame();

		File session = session(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT);
		File[] stored = images(session.getPath());
		assertEquals(1, stored.length);
		assertTrue(stored[0].getName().matches("Img_1_.*\\.jpg"));
		Bitmap image = BitmapFactory.decodeFile(stored[0].getPath());
		assertEquals(WIDTH, image.getWidth());
		// One pixel from each half checks that the colors survive the NV21-to-JPEG encoding.
		assertTrue(near(image.getPixel(WIDTH / 2, HEIGHT / 4), Color.rgb(239, 15, 15)));
		assertTrue(near(image.getPixel(WIDTH / 2, HEIGHT * 3 / 4), Color.rgb(0, 0, 254)));

		// The thumbnail has the image's file name, in a subfolder named like the session.
		File thumbnail = new File(Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS + "/" + session.getName(), stored[0].getName());
		Bitmap thumb = BitmapFactory.decodeFile(thumbnail.getPath());
		assertEquals(124, thumb.getWidth());
		assertEquals(124, thumb.getHeight());
		// The gallery button then shows an image of the thumbnail's 124 px width.
		assertEquals(124, shown((ImageView) magicCam.findViewById(R.id.imageViewGallery)).getWidth());
	}

	@Test
	public void aFrameQueuedBeforeANewSessionKeepsItsThumbnail() throws Exception {
		magicCam = Launch.startMagicCam();
		// Held so the frame is still unsaved when the second click starts a new session.
		holdBackgroundTasks();
		magicCam.findViewById(R.id.takepicture).performClick();
		previewFrame();
		// the next session's name is a second later
		Thread.sleep(1000);
		magicCam.findViewById(R.id.takepicture).performClick();
		// session() still finds one folder: the second click, with no frame after it, leaves none.
		runHeldTasks();

		File session = session(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT);
		File stored = images(session.getPath())[0];
		// The held frame's thumbnail lands under its own session's name, beside its image.
		assertTrue(new File(Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS + "/" + session.getName(), stored.getName()).isFile());
		assertEquals(124, shown((ImageView) magicCam.findViewById(R.id.imageViewGallery)).getWidth());
	}

	@Test
	public void bestMomentStoresFifteenFrames() throws Exception {
		startWithMode(R.id.radioBestShot);
		magicCam.findViewById(R.id.takepicture).performClick();
		// The toast and progress bar appear as soon as capture starts, before any frame.
		assertEquals("Stay camera position steady.", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(R.id.llSaveProgress));

		// Eighteen frames, three more than the fifteen expected, so the count also checks that
		// capture stops.
		for (int i = 0; i < 18; i++) {
			previewFrame();
		}

		File session = session(Util.IMAGE_FOLDER_FOR_BEST_MOMENT);
		assertEquals(15, images(session.getPath()).length);
		assertEquals(15, images(Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS + "/" + session.getName()).length);
	}

	@Test
	public void fastShotStoresFramesWhileHeldUpToTheCap() throws Exception {
		startWithMode(R.id.radioContinousShot);
		View button = magicCam.findViewById(R.id.imageViewContinousPhoto);
		long now = SystemClock.uptimeMillis();
		// A press, not a click: fast shot stores frames while the finger stays down.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

		previewFrame();
		previewFrame();
		assertEquals(2, images(Util.IMAGE_FOLDER_FOR_FAST_SHOT).length);
		// The counter text follows the number of stored frames.
		assertEquals("2", ((TextView) magicCam.findViewById(R.id.textViewImageCount)).getText().toString());
		// With two already stored, MAX+2 more frames give MAX+4 in all, of which only MAX are
		// kept.
		for (int i = 0; i < Util.MAX_CONTINOUS_SHOT + 2; i++) {
			previewFrame();
		}
		assertEquals(Util.MAX_CONTINOUS_SHOT, images(Util.IMAGE_FOLDER_FOR_FAST_SHOT).length);
		assertEquals(Util.MAX_CONTINOUS_SHOT, images(Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS).length);

		// released and pressed again: a new burst
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// After the lift a frame stores nothing.
		previewFrame();
		assertEquals(Util.MAX_CONTINOUS_SHOT, images(Util.IMAGE_FOLDER_FOR_FAST_SHOT).length);
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A new press starts a new count, so one more frame is stored past the old cap.
		previewFrame();
		assertEquals(Util.MAX_CONTINOUS_SHOT + 1, images(Util.IMAGE_FOLDER_FOR_FAST_SHOT).length);
	}

	@Test
	public void captureModePopupSavesTheChoiceAndSwapsTheButtons() {
		startWithMode(R.id.radioBestShot);
		PopupWindow popup = openPopup(R.id.imageViewSetting);
		// The popup's radio reflects the mode saved before start.
		assertTrue(((RadioButton) popup.getContentView().findViewById(R.id.radioBestShot)).isChecked());

		popup.getContentView().findViewById(R.id.radioContinousShot).performClick();

		// The choice is saved under the same key startWithMode writes.
		assertEquals(R.id.radioContinousShot, PreferenceManager.getDefaultSharedPreferences(magicCam).getInt("selectedItemId", -1));
		assertTrue(shows(R.id.imageViewContinousPhoto));
		assertFalse(shows(R.id.takepicture));
		// Picking a mode closes the popup.
		assertFalse(popup.isShowing());

		openPopup(R.id.imageViewSetting).getContentView().findViewById(R.id.radioSingleSlot).performClick();
		assertTrue(shows(R.id.takepicture));
		assertFalse(shows(R.id.imageViewContinousPhoto));
	}

	@Test
	public void zoomPopupAndVolumeKeysStepTheZoom() {
		// Zoom up to 5 is set on camera 0 and the camera released before start; the test relies on
		// the activity reading these values when it opens camera 0.
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "5");
		camera.setParameters(parameters);
		camera.release();
		magicCam = Launch.startMagicCam();

		PopupWindow popup = openPopup(R.id.imageViewZoom);
		// The seek bar's maximum follows max-zoom.
		assertEquals(5, seekBarOf(popup).getMax());
		drag(popup, 0, 1);
		assertEquals(5, seekBarOf(popup).getProgress());
		assertEquals(5, magicCam.camera.getParameters().getZoom());

		// At maximum zoom, volume up leaves it at 5.
		magicCam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(5, magicCam.camera.getParameters().getZoom());
		// Six presses from 5: five reach 0, the sixth checks that zoom stays there.
		for (int i = 0; i < 6; i++) {
			magicCam.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		}
		assertEquals(0, magicCam.camera.getParameters().getZoom());
	}

	@Test
	public void cameraWithoutZoomSaysSo() {
		magicCam = Launch.startMagicCam();
		// Camera 0 was not given zoom support here, so the key only shows the toast.
		magicCam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals("Camera not support zoom feature.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exposurePopupSetsTheCompensation() {
		magicCam = Launch.startMagicCam();
		PopupWindow popup = openPopup(R.id.imageViewExposure);
		// Three positions; the drags below expect 0, 1 and 2 to give compensation -1, 0 and +1.
		assertEquals(2, seekBarOf(popup).getMax());

		drag(popup, 0.5f, 0);
		assertEquals(-1, magicCam.camera.getParameters().getExposureCompensation());
		drag(popup, 0, 1);
		assertEquals(1, magicCam.camera.getParameters().getExposureCompensation());
		drag(popup, 1, 0.5f);
		assertEquals(0, magicCam.camera.getParameters().getExposureCompensation());
	}

	@Test
	public void flashButtonTurnsTheTorchOnAndOff() {
		magicCam = Launch.startMagicCam();
		ImageView flash = (ImageView) magicCam.findViewById(R.id.imageViewFlashOnOff);

		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, magicCam.camera.getParameters().getFlashMode());
		// The icon's pixel at (24,24) with the torch on, compared after turning it off to show the
		// icon changed.
		int onColor = shown(flash).getPixel(24, 24);
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, magicCam.camera.getParameters().getFlashMode());
		assertTrue(onColor != shown(flash).getPixel(24, 24));
	}

	@Test
	public void flipButtonSwitchesBetweenTheTwoCameras() throws Exception {
		magicCam = Launch.startMagicCam();
		View flip = magicCam.findViewById(R.id.imageViewFlipCamera);

		// The first flip goes to camera 1, the second back to 0.
		for (int expected : new int[] {1, 0}) {
			Camera before = magicCam.camera;
			flip.performClick();
			// The switch can finish off the test thread, so this polls every 10 ms for a new,
			// previewing camera, for up to 5 s; the asserts below then fail on a timeout.
			long deadline = System.currentTimeMillis() + 5000;
			while ((magicCam.camera == before || !shadowOf(magicCam.camera).isPreviewing())
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(10);
			}
			assertEquals(expected, ShadowCamera.getLastOpenedCameraId());
			// The previous camera must be released before the next takes over.
			assertTrue(shadowOf(before).isReleased());
			assertTrue(shadowOf(magicCam.camera).isPreviewing());
		}
	}

	@Test
	public void aFrameQueuedBeforeAFlipIsStoredAtItsOwnSize() throws Exception {
		// Camera 1 gets only a 320x240 preview size, so the flip changes the frame size.
		Camera camera = Camera.open(1);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("preview-size-values", "320x240");
		camera.setParameters(parameters);
		camera.release();
		magicCam = Launch.startMagicCam();
		holdBackgroundTasks();
		magicCam.findViewById(R.id.takepicture).performClick();
		previewFrame();

		// The flip happens while the 640x480 frame is still held.
		magicCam.findViewById(R.id.imageViewFlipCamera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(320, magicCam.camera.getParameters().getPreviewSize().width);
		runHeldTasks();

		File stored = images(session(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT).getPath())[0];
		// The held frame is stored at 640 wide, the size it was captured at, not the new camera's
		// 320.
		assertEquals(WIDTH, BitmapFactory.decodeFile(stored.getPath()).getWidth());
	}

	@Test
	public void dropboxButtonClosesTheCamera() {
		magicCam = Launch.startMagicCam();
		magicCam.findViewById(R.id.imageViewDropbox).performClick();
		assertEquals("Recording start", ShadowToast.getTextOfLatestToast());
		assertTrue(magicCam.isFinishing());
	}

	@Test
	public void galleryButtonReleasesTheCameraAndOpensTheGallery() {
		magicCam = Launch.startMagicCam();
		Camera camera = magicCam.camera;
		magicCam.findViewById(R.id.imageViewGallery).performClick();

		// The camera is released before the gallery opens.
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(magicCam.isFinishing());
		Intent intent = nextStarted(magicCam);
		// The next activity started must be KaptureGallery.
		assertEquals(KaptureGallery.class.getName(), intent.getComponent().getClassName());
	}
}
