/*
 * Tests the editor as the drag gallery's edit button opens it on one single-shot fixture, 80x60
 * with a red top-left quarter on blue. It checks the save-as list when free and when bought, each
 * effect by sampled pixels or sizes, stacking and reset, and saving as JPG, PNG or PDF, plus a
 * failed save, an early save and an unpaid purchase.
 */
package com.valvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.valvaza.inappbilling.IabHelper;
import com.valvaza.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ImageEditorTest extends AppTestBase {
	/**
	 * Slot 0 is a placeholder so that EFFECTS[n] is the button of effect n, 1 to 10.
	 */
	private static final int[] EFFECTS = {0, R.id.imageViewEffect1, R.id.imageViewEffect2, R.id.imageViewEffect3,
			R.id.imageViewEffect4, R.id.imageViewEffect5, R.id.imageViewEffect6, R.id.imageViewEffect7,
			R.id.imageViewEffect8, R.id.imageViewEffect9, R.id.imageViewEffect10};

	private ImageEditor editor;

	/** The editor as the drag gallery's edit button opens it on a single shot. */
	private void openEditor() throws Exception {
		editor = start(ImageEditor.class, editIntent());
	}

	private static Intent editIntent() throws Exception {
		DragGallery gallery = openDragGallery(1, 1);
		gallery.findViewById(R.id.imageViewEdit).performClick();
		return nextStarted(gallery);
	}

	private Spinner saveAs() {
		return (Spinner) editor.findViewById(R.id.spinnerSaveAsOption);
	}

	private void choose(int position) {
		saveAs().setSelection(position);
		idle();
	}

	private Bitmap shownImage() {
		return shown((ImageView) editor.findViewById(R.id.mainEditImage));
	}

	private Bitmap apply(int effect) {
		editor.findViewById(EFFECTS[effect]).performClick();
		idle();
		return shownImage();
	}

	/**
	 * Reset first, so each effect works on the original instead of stacking on the last.
	 */
	private Bitmap applyToOriginal(int effect) {
		editor.findViewById(R.id.imageViewReset).performClick();
		return apply(effect);
	}

	private static File[] saved(String folder) {
		// Files only, so the PDF folder inside the gallery folder is not counted.
		return new File(folder).listFiles(file -> file.isFile());
	}

	/** The channel that is strongest: 0 red, 1 green, 2 blue. */
	private static int strongest(int color) {
		int red = Color.red(color), green = Color.green(color), blue = Color.blue(color);
		// Ties go to the later channel: red equal to green and above blue gives 1.
		return red > green && red > blue ? 0 : green > blue ? 1 : 2;
	}

	@Test
	public void opensTheImageWithTheFreeSaveAsList() throws Exception {
		openEditor();
		assertEquals(80, shownImage().getWidth());
		assertEquals(Bitmap.Config.RGB_565, shownImage().getConfig());
		assertEquals(3, saveAs().getCount());
		assertEquals("JPG", saveAs().getItemAtPosition(0).toString());
		assertEquals("PNG", saveAs().getItemAtPosition(1).toString());
		assertEquals("Buy PDF", saveAs().getItemAtPosition(2).toString());
	}

	@Test
	public void saveBeforeTheInventoryComesDoesNothing() throws Exception {
		// Only created, never resumed or idled, so the inventory result has not come when save is
		// pressed.
		editor = Robolectric.buildActivity(ImageEditor.class, editIntent()).create().get();
		editor.findViewById(R.id.btnSave).performClick();
		idle();

		assertFalse(new File(Util.IMAGE_GALLERY_FOLDER).exists());
		assertFalse(editor.isFinishing());
		assertEquals(3, saveAs().getCount());
	}

	@Test
	public void effectsChangeTheShownImageAsNamed() throws Exception {
		openEditor();
		Bitmap original = shownImage();
		int corner = original.getPixel(10, 10);
		editor.findViewById(R.id.imageViewEffects).performClick();
		idle();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.llEffectBox).getVisibility());
		assertEquals(124, shown((ImageView) editor.findViewById(R.id.imageViewEffect1)).getWidth());

		// Contrast pushes red 200 up and green 60 down, away from the middle.
		int contrast = apply(1).getPixel(10, 10);
		assertTrue(Color.red(contrast) > Color.red(corner) && Color.green(contrast) < Color.green(corner));
		Bitmap round = applyToOriginal(2);
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(255, Color.alpha(round.getPixel(40, 30)));
		for (int effect = 3; effect <= 5; effect++) {
			// Effects 3, 4 and 5 must make red, green and blue strongest at (60, 45), a DULL_BLUE
			// pixel.
			assertEquals(effect - 3, strongest(applyToOriginal(effect).getPixel(60, 45)));
		}
		Bitmap snow = applyToOriginal(6);
		int white = 0;
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 60; y++) {
				white += snow.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		assertTrue(white > 0);
		// (70, 10) is blue in the original; after a left-right mirror the red quarter covers x 40
		// to 79 of the top half.
		assertTrue(near(applyToOriginal(7).getPixel(70, 10), DULL_RED));
		// (10, 50) is blue too; a top-bottom mirror brings the red quarter down to y 30 to 59.
		assertTrue(near(applyToOriginal(8).getPixel(10, 50), DULL_RED));
		// Reflection adds a 4-pixel gap and the mirrored lower half, 60 / 2 = 30 rows.
		assertEquals(60 + 4 + 30, applyToOriginal(10).getHeight());

		// effects stack: rotated, then reflected
		assertEquals(60, applyToOriginal(9).getWidth());
		Bitmap stacked = apply(10);
		assertEquals(60, stacked.getWidth());
		assertEquals(80 + 4 + 40, stacked.getHeight());
		editor.findViewById(R.id.imageViewReset).performClick();
		assertSame(original, shownImage());
	}

	@Test
	public void savesTheShownImageAsJpgOrPng() throws Exception {
		openEditor();
		// The quarter turn makes the saved JPG 60 wide, so the edited image is what gets saved.
		apply(9);
		editor.findViewById(R.id.btnSave).performClick();
		idle();
		File[] files = saved(Util.IMAGE_GALLERY_FOLDER);
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("Img.*\\.jpg"));
		assertEquals(60, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
		assertEquals("Image saved in android Gallery.", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		// A second editor in the same test; the JPG from above stays, so PNGs are picked by name.
		// The PNG is 80 wide because nothing was applied.
		openEditor();
		choose(1);
		editor.findViewById(R.id.btnSave).performClick();
		idle();
		files = new File(Util.IMAGE_GALLERY_FOLDER).listFiles((dir, name) -> name.endsWith(".png"));
		assertEquals(1, files.length);
		assertEquals(80, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
		assertEquals("PNG Format Image saved in SDCARD.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedSaveSaysSoAndStaysOpen() throws Exception {
		// a file stands where the gallery folder would be
		new File(Util.IMAGE_GALLERY_FOLDER).createNewFile();
		openEditor();
		editor.findViewById(R.id.btnSave).performClick();
		idle();

		assertEquals("Saving failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void buyingThePdfEndsUnpaidAndTheListStaysFree() throws Exception {
		openEditor();
		// Choosing the PDF entry starts a purchase that ends in an error; the list keeps the offer
		// and save writes nothing.
		choose(2);
		assertTrue(ShadowLog.getLogsForTag("ImageEditor").stream().anyMatch(log -> log.msg.contains("Error purchasing")));
		editor.findViewById(R.id.btnSave).performClick();
		idle();

		assertEquals("Buy PDF", saveAs().getItemAtPosition(2).toString());
		assertFalse(new File(Util.IMAGE_GALLERY_FOLDER).exists());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void boughtPdfSavesTheImageAndAnA4Pdf() throws Exception {
		// With the PDF product bought the third entry reads PDF, and saving writes the image and
		// one PDF.
		IabHelper.setBoughtForTest(Util.KM_PDF_PRODUCT_ID);
		openEditor();
		assertEquals("PDF", saveAs().getItemAtPosition(2).toString());

		choose(2);
		editor.findViewById(R.id.btnSave).performClick();
		idle();

		File image = saved(Util.IMAGE_GALLERY_FOLDER)[0];
		File[] pdfs = saved(Util.PDF_FOLDER);
		assertEquals(1, pdfs.length);
		PdfReader reader = new PdfReader(pdfs[0].getPath());
		// One A4-wide page within 0.1 points, whose text holds the PDF's own file name and whose
		// resources hold an XObject, as embedded images are.
		assertEquals(PageSize.A4.getWidth(), reader.getPageSize(1).getWidth(), 0.1);
		assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains(pdfs[0].getName()));
		assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
		assertTrue(image.getName().endsWith(".jpg"));
		assertEquals("PDF and Image saved in SDCARD.", ShadowToast.getTextOfLatestToast());
	}
}
