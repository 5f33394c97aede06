/*
 * Drives DragGallery opened through its grid cell and checks what the counter "k Of n" and
 * currentImageFullPath report: 1 Of n is the newest image, Img_n, and higher counts go to older
 * ones. The tests move by buttons, seek bar taps and drags, then delete for each shot type, reopen
 * an emptied moment, share and edit, reading results from files, toasts and the recorded next
 * intent.
 */
package com.valvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvaza.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DragGalleryTest extends AppTestBase {
	private DragGallery gallery;

	private void openFromGrid(int shotType, int count) throws Exception {
		gallery = openDragGallery(shotType, count);
	}

	private String count() {
		return ((TextView) gallery.findViewById(R.id.textViewImageCount)).getText().toString();
	}

	private String shownName() {
		return new File(gallery.currentImageFullPath).getName();
	}

	/** A finger put down on the image at the first x, moved to each of the others, then lifted. */
	private void drag(int... xs) {
		// Half the window height, so every event lands on one horizontal line across the image.
		int y = gallery.getWindow().getDecorView().getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
	}

	/** A tap on the seek bar where its thumb stands at count. */
	private void tapSeekBarAt(int count) {
		SeekBar seekBar = (SeekBar) gallery.findViewById(R.id.seekBarSCD);
		int[] at = new int[2];
		seekBar.getLocationInWindow(at);
		// The thumb for count sits at left padding plus track * count / max; with width 300,
		// padding 20 on each side and max 4, count 2 gives x = 20 + 260 * 2 / 4 = 150 from the
		// bar's left.
		float track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
		float x = at[0] + seekBar.getPaddingLeft() + track * count / seekBar.getMax();
		float y = at[1] + seekBar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The delete (1) or share (2) button beside the edit button. */
	private void clickAction(int index) {
		((ViewGroup) gallery.findViewById(R.id.imageViewEdit).getParent()).getChildAt(index).performClick();
	}

	private void deleteConfirmed() {
		clickAction(1);
		// The delete asks first; the positive button confirms, and idle() runs what it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void bestMomentBrowsesAllImagesByButtonsAndSeekBar() throws Exception {
		// Four best-moment images; Img_4 has the latest time, so it opens as 1 Of 4.
		openFromGrid(2, 4);
		assertEquals("1 Of 4", count());
		assertEquals("Img_4.jpg", shownName());

		gallery.findViewById(R.id.imageViewNext).performClick();
		assertEquals("2 Of 4", count());
		assertEquals("Img_3.jpg", shownName());
		for (int i = 0; i < 3; i++) {
			gallery.findViewById(R.id.imageViewNext).performClick();
		}
		assertEquals("4 Of 4", count());
		assertEquals("Img_1.jpg", shownName());
		// Four clicks back from 4 Of 4, one more than needed, must still end at 1 Of 4.
		for (int i = 0; i < 4; i++) {
			gallery.findViewById(R.id.imageViewPrevious).performClick();
		}
		assertEquals("1 Of 4", count());

		// The tap jumps to the count under the thumb position, and the next button goes on from
		// there.
		tapSeekBarAt(2);
		assertEquals("2 Of 4", count());
		assertEquals("Img_3.jpg", shownName());
		gallery.findViewById(R.id.imageViewNext).performClick();
		assertEquals("3 Of 4", count());
		assertEquals("Img_2.jpg", shownName());
	}

	@Test
	public void draggingStepsOneImagePerMoveAndWraps() throws Exception {
		openFromGrid(2, 3);
		// each move to the left steps forward, from where the finger went down
		drag(200, 190);
		assertEquals("2 Of 3", count());
		assertEquals("Img_2.jpg", shownName());
		// on past the last, through 0 (nothing new shown), to the first
		drag(200, 190, 180, 170);
		// Three moves from 2 Of 3 give 3, 0, 1; at 1 the newest, Img_3, shows again.
		assertEquals("1 Of 3", count());
		assertEquals("Img_3.jpg", shownName());
		// moves to the right step back, through 0 to the last
		drag(100, 110, 120);
		// Two moves from 1 Of 3 give 0 then 3, the oldest image.
		assertEquals("3 Of 3", count());
		assertEquals("Img_1.jpg", shownName());
	}

	@Test
	public void fastShotShowsOneImageWithoutBrowsing() throws Exception {
		// One fast shot: isShown() is false when the view or a parent is hidden, while the seek
		// bar is checked for GONE, which also frees its space.
		openFromGrid(3, 1);
		assertEquals("Img_1.jpg", shownName());
		assertFalse(gallery.findViewById(R.id.imageViewNext).isShown());
		assertFalse(gallery.findViewById(R.id.imageViewPrevious).isShown());
		assertFalse(gallery.findViewById(R.id.textViewImageCount).isShown());
		assertEquals(View.GONE, gallery.findViewById(R.id.seekBarSCD).getVisibility());
	}

	@Test
	public void deleteRemovesASingleShotMoment() throws Exception {
		// A single-shot moment of one image: delete removes the whole moment folder and its
		// thumbnail folder, then closes.
		openFromGrid(1, 1);
		deleteConfirmed();
		assertFalse(new File(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT, "m").exists());
		assertFalse(new File(Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS, "m").exists());
		assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void deleteRemovesTheShownBestMomentImageAndReloads() throws Exception {
		// Next moves to Img_2, so the delete must take that file and leave the other two.
		openFromGrid(2, 3);
		gallery.findViewById(R.id.imageViewNext).performClick();
		deleteConfirmed();

		assertFalse(new File(Util.IMAGE_FOLDER_FOR_BEST_MOMENT + "/m/Img_2.jpg").exists());
		assertEquals(2, new File(Util.IMAGE_FOLDER_FOR_BEST_MOMENT + "/m").list().length);
		// The gallery finishes and starts itself again; replaying that intent shows the two left.
		assertTrue(gallery.isFinishing());
		gallery = start(DragGallery.class, nextStarted(gallery));
		assertEquals("1 Of 2", count());
	}

	@Test
	public void deleteRemovesAFastShotAndCloses() throws Exception {
		openFromGrid(3, 1);
		deleteConfirmed();
		// A fast shot has no moment folder, so only the file and its thumbnail go.
		assertFalse(new File(Util.IMAGE_FOLDER_FOR_FAST_SHOT, "Img_1.jpg").exists());
		assertFalse(new File(Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS, "Img_1.jpg").exists());
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void anEmptyMomentClosesAndDropsItsThumbnails() throws Exception {
		openFromGrid(2, 1);
		// The file goes behind the gallery's back, and a fresh start with the same intent finds
		// the moment empty.
		new File(Util.IMAGE_FOLDER_FOR_BEST_MOMENT + "/m/Img_1.jpg").delete();
		gallery = start(DragGallery.class, gallery.getIntent());

		assertEquals("Folder Empty", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS, "m").exists());
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void shareSendsTheShownImage() throws Exception {
		// Two images, so Img_2 is shown; the share button sends it through a chooser.
		openFromGrid(2, 2);
		clickAction(2);

		Intent chooser = nextStarted(gallery);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(gallery.currentImageFullPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void editWritesTheThumbnailAndOpensTheEditor() throws Exception {
		openFromGrid(2, 2);
		File thumbnail = new File(Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS + "/m/Img_2.jpg");
		// Removed first, so the 124-pixel width below proves edit wrote a new thumbnail rather
		// than finding the 80-pixel fixture.
		thumbnail.delete();
		gallery.findViewById(R.id.imageViewEdit).performClick();

		assertEquals(124, BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());
		Intent editor = nextStarted(gallery);
		assertEquals(ImageEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(gallery.currentImageFullPath, editor.getStringExtra("image_uri"));
		assertEquals("m", editor.getStringExtra("image_folder_name"));
	}
}
