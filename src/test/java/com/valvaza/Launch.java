package com.valvaza;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;

/**
 * The start: Robolectric as the host runs MagicCam on a device with two cameras, as the system
 * would, then writes a picture of the screen to target/MagicCam.png. The device is held in
 * landscape, as MagicCam asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launch {

	/** The host's part of a device: two cameras and the shutter sounds known to the media player. */
	static void prepareDevice() {
		// ShadowCamera keeps its camera list in static state; clearing it first leaves exactly ids
		// 0 and 1, so MagicCam sees a second camera to flip to.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		// Robolectric's media player rejects a data source it has no media info for; this gives
		// every source an empty one.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
	}

	/** MagicCam made visible, with its preview surface created as the system would. */
	static MagicCam startMagicCam() {
		MagicCam magicCam = Robolectric.buildActivity(MagicCam.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(magicCam.surfaceView).getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself, so each callback is told of one here,
		// format 0, at the view's laid-out size.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, magicCam.surfaceView.getWidth(), magicCam.surfaceView.getHeight());
		}
		return magicCam;
	}

	@Test
	public void start() throws Exception {
		prepareDevice();
		MagicCam magicCam = startMagicCam();

		View decor = magicCam.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this relies on setup() having laid the
		// window out.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/MagicCam.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Camera.Size size = magicCam.camera.getParameters().getPreviewSize();
		boolean tap = magicCam.findViewById(R.id.takepicture).getVisibility() == View.VISIBLE;
		System.out.println("MagicCam started: preview " + size.width + "x" + size.height + ", "
				+ (tap ? "tap" : "long-press") + " capture button shown; picture in target/MagicCam.png");
	}
}
