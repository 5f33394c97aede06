package com.valvaza.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;

import java.io.File;
import java.util.Random;

/**
 * Folders, capture settings, billing ids and the image effects of the editor.
 */
public class Util {

	/**
	 * The leading dot keeps the shot folders hidden, unlike the visible gallery folder below.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory() + File.separator + ".ValvaZa";

	public static final String IMAGE_FOLDER_FOR_SINGLE_SHOT = ROOT + File.separator + ".SINGLE_SHOT";
	public static final String IMAGE_FOLDER_FOR_BEST_MOMENT = ROOT + File.separator + ".BEST_MOMENT";
	public static final String IMAGE_FOLDER_FOR_FAST_SHOT = ROOT + File.separator + ".FAST_SHOT";

	// Thumbnails and crops sit inside each shot folder; the galleries skip these two names.
	public static final String IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS = IMAGE_FOLDER_FOR_SINGLE_SHOT + File.separator + ".thumbnails";
	public static final String IMAGE_FOLDER_SINGLE_SHOT_FOR_CROP = IMAGE_FOLDER_FOR_SINGLE_SHOT + File.separator + ".crops";
	public static final String IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS = IMAGE_FOLDER_FOR_BEST_MOMENT + File.separator + ".thumbnails";
	public static final String IMAGE_FOLDER_BEST_MOMENT_FOR_CROP = IMAGE_FOLDER_FOR_BEST_MOMENT + File.separator + ".crops";
	public static final String IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS = IMAGE_FOLDER_FOR_FAST_SHOT + File.separator + ".thumbnails";
	public static final String IMAGE_FOLDER_FAST_SHOT_FOR_CROP = IMAGE_FOLDER_FOR_FAST_SHOT + File.separator + ".crops";

	// Visible folders, so that the phone's gallery and file managers find what the editor saves.
	public static final String IMAGE_GALLERY_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "ValvaZa";
	/**
	 * The PDFs sit inside the gallery folder, so removing that folder removes them too.
	 */
	public static final String PDF_FOLDER = IMAGE_GALLERY_FOLDER + File.separator + "PDF";

	// A fast shot stops after this many frames.
	public static final int MAX_CONTINOUS_SHOT = 10;
	// Captured frames are stored as JPEG.
	public static final String IMAGE_FORMAT = ".jpg";

	/**
	 * The billing product for the PDF save; the tests mark it bought under this id.
	 */
	public static final String KM_PDF_PRODUCT_ID = "pdf_converter";
	// The licence key of the billing service; none is given.
	public static final String base64EncodedPublicKey = "";

	/**
	 * Deletes the folder with everything in it. Returns true when the folder is gone.
	 */
	public static boolean removeDirectory(File directory) {
		// listFiles returns null when the path is no folder or cannot be read; then only the final
		// delete runs, which still removes a plain file.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// An inner failure is not reported here; it shows only as false from the last
					// delete, because a folder that is not empty is not removed.
					removeDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return directory.delete();
	}

	private static int clamp(double value) {
		// Values outside 0..255 are cut to the edge, e.g. 300 gives 255 and -12 gives 0; the cast
		// then drops the fraction, so 127.9 gives 127.
		return (int) Math.max(0, Math.min(255, value));
	}

	private static int[] pixelsOf(Bitmap src) {
		// One int per pixel, row after row; the stride equals the width, so the rows are packed.
		int[] pixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return pixels;
	}

	private static Bitmap bitmapOf(int[] pixels, int width, int height) {
		// Always ARGB_8888, whatever the source's config, so the result can hold alpha.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Raises the contrast: each channel moves away from the middle grey by ((100 + value) / 100)^2.
	 */
	public static Bitmap createContrast(Bitmap src, double value) {
		// Value 0 gives 1 and leaves the image unchanged; 50 gives 2.25; -100 gives 0, so every
		// channel becomes 127. Because the factor is squared, -200 gives 1 again, just as 0 does.
		double contrast = Math.pow((100 + value) / 100, 2);
		int[] pixels = pixelsOf(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = Color.argb(Color.alpha(p), stretch(Color.red(p), contrast),
					stretch(Color.green(p), contrast), stretch(Color.blue(p), contrast));
		}
		return bitmapOf(pixels, src.getWidth(), src.getHeight());
	}

	private static int stretch(int channel, double contrast) {
		// With contrast 2.25, channel 200 gives about 290.6, clamped to 255, and channel 60 gives
		// about -24.4, clamped to 0.
		return clamp(((channel / 255.0 - 0.5) * contrast + 0.5) * 255.0);
	}

	/**
	 * Rounds the corners with the given radius; outside them the image is transparent.
	 */
	public static Bitmap roundCorner(Bitmap src, float round) {
		// Drawn into a new ARGB_8888 bitmap so that the cut corners can be transparent.
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		// The rounded shape must be drawn first; SRC_IN then keeps the image only where that shape
		// has alpha.
		canvas.drawRoundRect(new RectF(rect), round, round, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return result;
	}

	/**
	 * Greys the image, then tints it by depth times each channel's weight.
	 */
	public static Bitmap createSepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		int[] pixels = pixelsOf(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The weights add up to 1.0, so grey stays within 0..255; e.g. (200, 60, 60) gives 60
			// + 35.4 + 6.6 = 102.
			double grey = 0.3 * Color.red(p) + 0.59 * Color.green(p) + 0.11 * Color.blue(p);
			// Each channel gets depth times its weight added, then clamped; e.g. grey 102 with
			// depth 50 and red weight 1.0 gives red 152.
			pixels[i] = Color.argb(Color.alpha(p), clamp(grey + depth * red), clamp(grey + depth * green),
					clamp(grey + depth * blue));
		}
		return bitmapOf(pixels, src.getWidth(), src.getHeight());
	}

	/**
	 * Scatters white dots over the image, about one pixel in fifty.
	 */
	public static Bitmap snowEffect(Bitmap src) {
		int[] pixels = pixelsOf(src);
		// Unseeded, so the dots differ on each run. A pixel may be hit twice, so fewer dots than
		// length/50 may show, and an image under 50 pixels gets none.
		Random random = new Random();
		for (int i = 0; i < pixels.length / 50; i++) {
			pixels[random.nextInt(pixels.length)] = Color.WHITE;
		}
		return bitmapOf(pixels, src.getWidth(), src.getHeight());
	}

	/**
	 * Mirrors the image: type 1 top to bottom, type 2 left to right.
	 */
	public static Bitmap flip(Bitmap src, int type) {
		Matrix matrix = new Matrix();
		// Any type other than 1 mirrors left to right.
		if (type == 1) {
			matrix.preScale(1.0f, -1.0f);
		} else {
			matrix.preScale(-1.0f, 1.0f);
		}
		// The size stays width by height; true turns on filtering.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Turns the image by the given degrees.
	 */
	public static Bitmap rotate(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The result grows to the rotated bounds; at 90 degrees an 80x60 image becomes 60x80.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Adds below the image a mirrored copy of its lower half that fades out.
	 */
	public static Bitmap applyReflection(Bitmap src) {
		// These rows between the image and its reflection stay transparent, since the fade below
		// starts after them.
		final int reflectionGap = 4;
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Starts at row height/2, so for an odd height the reflection gets the extra row: height
		// 61 gives 31 rows, height 60 gives 30.
		Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width, height - height / 2, matrix, false);
		int reflectionHeight = reflection.getHeight();

		// For 80x60 this gives 80x94: 60 + 4 + 30.
		Bitmap result = Bitmap.createBitmap(width, height + reflectionGap + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		// The alpha fades from 0x70 at the top of the reflection to 0 at its bottom.
		paint.setShader(new LinearGradient(0, height + reflectionGap, 0, result.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		// DST_IN keeps what is already drawn and scales its alpha by the gradient's, so it must
		// come after the reflection is drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + reflectionGap, width, result.getHeight(), paint);
		return result;
	}
}
