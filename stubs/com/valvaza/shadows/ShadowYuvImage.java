package com.valvaza.shadows;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Stand-in for the YUV-to-JPEG encoder of the device, which Robolectric lacks: a Robolectric
 * shadow of YuvImage, registered in robolectric.properties. compressToJpeg turns the NV21 data
 * inside the rectangle into ARGB pixels and has Bitmap.compress write them as JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject
	private YuvImage realYuvImage;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		// Unlike YuvImage, there is no check of format, quality or rectangle: YUY2 data is read as
		// NV21, and bad arguments don't throw.
		byte[] data = realYuvImage.getYuvData();
		int[] strides = realYuvImage.getStrides();
		// NV21: the Y plane, then one plane of interleaved V and U for each 2x2 block
		int chromaStart = strides[0] * realYuvImage.getHeight();
		int width = rectangle.width();
		int height = rectangle.height();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int row = rectangle.top + y;
			for (int x = 0; x < width; x++) {
				int column = rectangle.left + x;
				int chroma = chromaStart + (row / 2) * strides[1] + (column & ~1);
				int luma = data[row * strides[0] + column] & 0xff;
				int v = (data[chroma] & 0xff) - 128;
				int u = (data[chroma + 1] & 0xff) - 128;
				pixels[y * width + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
						| clamp(luma - 0.344136 * u - 0.714136 * v) << 8 | clamp(luma + 1.772 * u);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
