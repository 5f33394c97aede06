/*
 * Tests the three-tile gallery and the per-type grid against fixtures on disk. writeMoment and
 * writeFastShot lay files out as the camera stores them, with chosen times, so order follows
 * modification time. Each test then opens a screen, inspects cells, and deletes by long press or
 * by selection, reading results from the files, toasts and the recorded next intent, which after a
 * deletion is a fresh grid.
 */
package com.valvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvaza.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class GalleryTest extends AppTestBase {
	/**
	 * Equal to the base TIME; NEW is one minute later, so every ordering below is decided by these
	 * two values.
	 */
	private static final long OLD = 1_700_000_000_000L;
	private static final long NEW = OLD + 60_000;

	/** A moment folder of count images, each with its thumbnail, as the camera stores them. */
	private static void writeMoment(String shotFolder, String thumbnails, String session, int color, long time, int count)
			throws Exception {
		for (int i = 1; i <= count; i++) {
			// One colour for both arguments fills the whole image, so any pixel can be sampled.
			writeJpeg(shotFolder + "/" + session + "/Img_" + i + ".jpg", color, color, time + i);
			writeJpeg(thumbnails + "/" + session + "/Img_" + i + ".jpg", color, color, time + i);
		}
		// Set last: creating files inside the folder updates its time, which would undo an earlier
		// set.
		new File(shotFolder, session).setLastModified(time);
	}

	private static void writeFastShot(String name, int color, long time) throws Exception {
		// Fast shots sit directly in their folder, with no moment folder between.
		writeJpeg(Util.IMAGE_FOLDER_FOR_FAST_SHOT + "/" + name, color, color, time);
		writeJpeg(Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS + "/" + name, color, color, time);
	}

	private static ImageGrid openGrid(int shotType) {
		return start(ImageGrid.class, new Intent().putExtra("shotType", shotType));
	}

	private static View cell(ImageGrid grid, int position) {
		return ((GridView) grid.findViewById(R.id.gridview)).getChildAt(position);
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Long press on the first image, the menu's one entry, then the confirmation. */
	private static void deleteByLongPress(ImageGrid grid, String entry) {
		cell(grid, 0).findViewById(R.id.imageView1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The menu differs by type: "Delete" for a fast shot, "Delete All" for a best moment.
		assertEquals(entry, menu.getListView().getAdapter().getItem(0).toString());
		menu.getListView().performItemClick(null, 0, 0);
		confirm();
	}

	@Test
	public void threeFoldersShowTheirNewestImageAndOpenTheirGrid() throws Exception {
		// Two single-shot moments; the newer, red one must win the tile over the older blue one.
		writeMoment(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT, Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS, "old", Color.BLUE, OLD, 1);
		writeMoment(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT, Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS, "new", Color.RED, NEW, 1);
		writeFastShot("a.jpg", Color.GREEN, NEW);

		KaptureGallery gallery = start(KaptureGallery.class, new Intent());

		assertTrue(near(shown((ImageView) gallery.findViewById(R.id.imageViewSingleShot)).getPixel(40, 30), Color.RED));
		assertTrue(near(shown((ImageView) gallery.findViewById(R.id.imageViewFastShot)).getPixel(40, 30), Color.GREEN));
		// no best moment yet: the gallery picture
		assertEquals(gallery.bitmapGallery, shown((ImageView) gallery.findViewById(R.id.imageViewBestMoments)));

		// The tile opens the grid with shotType 2, the best-moment type.
		gallery.findViewById(R.id.imageViewBestMoments).performClick();
		Intent grid = nextStarted(gallery);
		assertEquals(ImageGrid.class.getName(), grid.getComponent().getClassName());
		assertEquals(2, grid.getIntExtra("shotType", 0));

		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
		assertEquals(MagicCam.class.getName(), nextStarted(gallery).getComponent().getClassName());
	}

	@Test
	public void gridShowsFastShotsNewestFirstAndOpensTheDragGallery() throws Exception {
		// Two fast shots; the newer, red one must come first in the grid.
		writeFastShot("old.jpg", Color.BLUE, OLD);
		writeFastShot("new.jpg", Color.RED, NEW);
		ImageGrid grid = openGrid(3);

		assertEquals(2, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(View.GONE, grid.findViewById(R.id.imageViewNoImage).getVisibility());
		ImageView newest = (ImageView) cell(grid, 0).findViewById(R.id.imageView1);
		// The cell at 0 is the newest; it passes its file name and type to the drag gallery.
		assertTrue(near(shown(newest).getPixel(60, 45), Color.RED));
		newest.performClick();

		Intent drag = nextStarted(grid);
		assertEquals(DragGallery.class.getName(), drag.getComponent().getClassName());
		assertEquals("new.jpg", drag.getStringExtra("image_name"));
		assertEquals(3, drag.getIntExtra("shotType", 0));
	}

	@Test
	public void emptyGridShowsTheNoImagePicture() {
		// The wipe before each test leaves no single shots, so the grid is empty and the no-image
		// picture shows.
		ImageGrid grid = openGrid(1);
		assertEquals(0, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.imageViewNoImage).getVisibility());
	}

	@Test
	public void longPressDeleteRemovesAFastShotImage() throws Exception {
		// A long press on cell 0 hits new.jpg, the newest; old.jpg must survive.
		writeFastShot("old.jpg", Color.BLUE, OLD);
		writeFastShot("new.jpg", Color.RED, NEW);
		ImageGrid grid = openGrid(3);

		deleteByLongPress(grid, "Delete");

		assertFalse(new File(Util.IMAGE_FOLDER_FOR_FAST_SHOT, "new.jpg").exists());
		assertFalse(new File(Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS, "new.jpg").exists());
		assertTrue(new File(Util.IMAGE_FOLDER_FOR_FAST_SHOT, "old.jpg").exists());
		// After a deletion the grid starts itself again.
		assertEquals(ImageGrid.class.getName(), nextStarted(grid).getComponent().getClassName());
	}

	@Test
	public void deleteAllRemovesAWholeBestMoment() throws Exception {
		// One best moment of three images; Delete All takes the whole moment, not just the first
		// image.
		writeMoment(Util.IMAGE_FOLDER_FOR_BEST_MOMENT, Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS, "m", Color.RED, NEW, 3);
		ImageGrid grid = openGrid(2);

		deleteByLongPress(grid, "Delete All");

		assertFalse(new File(Util.IMAGE_FOLDER_FOR_BEST_MOMENT, "m").exists());
		assertFalse(new File(Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS, "m").exists());
		assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectAllThenDeleteSelectedRemovesEveryMoment() throws Exception {
		writeMoment(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT, Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS, "a", Color.RED, OLD, 1);
		writeMoment(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT, Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS, "b", Color.BLUE, NEW, 1);
		ImageGrid grid = openGrid(1);

		// Select All checks every box, shown by cell 1; button2 clears them, and Delete Selected
		// with nothing checked answers with a toast.
		grid.findViewById(R.id.buttonSelectALL).performClick();
		assertTrue(((CheckBox) cell(grid, 1).findViewById(R.id.checkBox1)).isChecked());
		grid.findViewById(R.id.button2).performClick();
		assertFalse(((CheckBox) cell(grid, 1).findViewById(R.id.checkBox1)).isChecked());
		grid.findViewById(R.id.buttonDeleteSelected).performClick();
		assertEquals("Please choose atleast one Image to delete", ShadowToast.getTextOfLatestToast());

		// Checked again, every moment goes after one confirmation.
		grid.findViewById(R.id.buttonSelectALL).performClick();
		grid.findViewById(R.id.buttonDeleteSelected).performClick();
		confirm();

		// Dot names are skipped because .thumbnails and .crops live inside the single-shot folder;
		// the thumbnails folder itself must be empty.
		assertEquals(0, new File(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT).list((dir, name) -> !name.startsWith(".")).length);
		assertEquals(0, new File(Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS).list().length);
		assertEquals(ImageGrid.class.getName(), nextStarted(grid).getComponent().getClassName());
	}
}
