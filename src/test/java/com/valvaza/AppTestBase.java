/*
 * Base for the Robolectric tests: before each test it resets the device and billing state and
 * wipes both storage roots. It then offers helpers that start an activity and drain the main
 * looper, write JPEG fixtures with chosen modification times, and compare colours loosely.
 * Subclasses rely on the wipe, since every fixture path is built from Util's folders.
 */
package com.valvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvaza.inappbilling.IabHelper;
import com.valvaza.util.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device of Launch, empty save folders, nothing bought, and background tasks run in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Base modification time in milliseconds; fixtures add i * 1000, so Img_i is i seconds newer
	 * and the highest number is the newest.
	 */
	static final long TIME = 1_700_000_000_000L;
	/**
	 * Channels sit well inside 0..255, so effects that push a channel up or down change it visibly
	 * instead of clipping.
	 */
	static final int DULL_RED = Color.rgb(200, 60, 60);
	static final int DULL_BLUE = Color.rgb(60, 60, 200);

	@Before
	public void prepareDevice() {
		Launch.prepareDevice();
		// AsyncTask work runs on the calling thread at once; idle() is still needed for anything
		// posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The parent of the single-shot folder is the hidden root, so all three shot folders go
		// with their thumbnails and crops.
		Util.removeDirectory(new File(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT).getParentFile());
		Util.removeDirectory(new File(Util.IMAGE_GALLERY_FOLDER));
		IabHelper.setBoughtForTest();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	/** Images Img_1 (oldest) to Img_count of moment m, or fast shots, opened from the grid. */
	static DragGallery openDragGallery(int shotType, int count) throws Exception {
		// Indexed by shotType 1 to 3, slot 0 unused; single shots and best moments live in a
		// moment folder m, fast shots directly in their folder.
		String[] shots = {null, Util.IMAGE_FOLDER_FOR_SINGLE_SHOT + "/m", Util.IMAGE_FOLDER_FOR_BEST_MOMENT + "/m",
				Util.IMAGE_FOLDER_FOR_FAST_SHOT};
		String[] thumbnails = {null, Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS + "/m",
				Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS + "/m", Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS};
		for (int i = 1; i <= count; i++) {
			writeJpeg(shots[shotType] + "/Img_" + i + ".jpg", DULL_RED, DULL_BLUE, TIME + i * 1000);
			writeJpeg(thumbnails[shotType] + "/Img_" + i + ".jpg", DULL_RED, DULL_BLUE, TIME + i * 1000);
		}
		ImageGrid grid = start(ImageGrid.class, new Intent().putExtra("shotType", shotType));
		((GridView) grid.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.imageView1).performClick();
		// Robolectric records the intent started by the cell click instead of starting it, so it
		// is replayed here.
		return start(DragGallery.class, nextStarted(grid));
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static Bitmap shown(ImageView imageView) {
		return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	}

	/** An 80x60 JPEG, the top left quarter in the first colour and the rest in the second. */
	static File writeJpeg(String path, int corner, int rest, long lastModified) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(rest);
		canvas.clipRect(0, 0, 40, 30);
		canvas.drawColor(corner);
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 is lossy, so pixels read back only close to the drawn colour, hence
			// near().
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Set after the stream closes, so the write itself cannot move the time again.
		file.setLastModified(lastModified);
		return file;
	}

	static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 40
				&& Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}
}
