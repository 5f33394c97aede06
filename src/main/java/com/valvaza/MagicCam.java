/*
 * Runs a landscape camera preview and saves chosen preview frames as JPEG files, each with a
 * 124x124 thumbnail, in three modes: single shot, a best-moment burst of fifteen frames, and a
 * fast shot that saves frames while the button is held. Button and popup handlers only set flags
 * and a timestamp session name. The preview callback checks those flags on every frame and hands
 * each frame it picks to StoreNV21ImageAsyncTask, which encodes it off the main thread through the
 * synchronized storeImageNV21 and then createThumbnails. The camera is opened in surfaceCreated,
 * where the zoom and exposure popups are also built because they read its parameters, and released
 * in surfaceDestroyed and onDestroy. The static counters saveCount and imageCountFastShot are
 * shared by the callback, the tasks and the progress views.
 */
package com.valvaza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.valvaza.popup.ActionItem;
import com.valvaza.popup.QuickAction;
import com.valvaza.popup.QuickActionExposure;
import com.valvaza.popup.QuickActionZoomer;
import com.valvaza.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The class is built on android.hardware.Camera and other deprecated calls, so deprecation
 * warnings are suppressed for all of it.
 */
@SuppressWarnings("deprecation")
public class MagicCam extends Activity implements SurfaceHolder.Callback {
    private String tag = "AndroidCamera";
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * True from the startPreview in surfaceChanged until the camera is released, so a later
     * surfaceChanged stops the running preview before it attaches the display again.
     */
    boolean previewing = false;
    LayoutInflater controlInflater = null;
    /**
     * Session name, a timestamp in the form dd_MMM_yyyy_HH_mm_ss, set again each time a capture
     * starts; every task copies the value it had when its frame arrived.
     */
    private String folderName = "NOTset";

    /**
     * Preview size that getBestPreviewSize picked for the open camera; NV21 frames must be read
     * with exactly these dimensions, and cameraFlip replaces it.
     */
    Camera.Size bestSize;
    /**
     * Decode options for thumbnails; the sample size makes the decoder build a much smaller
     * bitmap, which is enough because the result is cut down to 124x124 anyway.
     */
    BitmapFactory.Options options;

    /**
     * True while the fast-shot button is pressed; the preview callback saves every frame while
     * this holds and the fast-shot count is under the cap.
     */
    protected boolean isContinousShot = false;
    /**
     * True while a best-moment burst runs; the preview callback clears it once the burst has
     * fifteen frames.
     */
    private boolean isFixedShot = false;


    /**
     * Orientation buckets worked out in onOrientationChanged; they are only compared with each
     * other and mapped in changeRotation.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

    /**
     * Starts at -1, which matches no bucket, so the first sensor reading always counts as a change
     * and reaches changeRotation.
     */
    private int mOrientation = -1;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Set by changeRotation to 90 or 270 for the two portrait buckets and handed to each save
     * task; it starts at 0.
     */
    private int rotateAngle;
    private boolean isLandscape = false;

    /**
     * Id passed when the single-shot ActionItem is built in initSettingPopup.
     */
    private static final int ID_SINGLE_SHOT = 111;
    private static final int ID_CONTINOUS_SHOT = 112;
    private static final int ID_BEST_SHOT = 112;


    /**
     * Id of the radio button picked in the mode popup, kept in preferences under "selectedItemId";
     * -1 means no choice yet, and the capture button treats that as single shot.
     */
    private int selectedItemId = -1;

    private SharedPreferences prefs;

    /**
     * Plays single_click.mp3; started in onPreExecute of a single-shot task and paused in its
     * onPostExecute.
     */
    private MediaPlayer singlePlayer;
    /**
     * Plays continous_click.mp3 for both burst modes; also paused when a best-moment burst ends
     * and on idle frames.
     */
    private MediaPlayer fastPlayer;
    /**
     * Shared by both sound init methods; MediaPlayer lets the caller close the descriptor once
     * setDataSource has returned, so each method closes it at once.
     */
    AssetFileDescriptor afd=null;

    private ImageView buttonTakePicture, imageViewContinousPhoto, imageViewSetting, imageViewZoom, imageViewExposure, imageViewDropbox, imageViewGallery;
    private Animation animation;


    /**
     * Last thumbnail made by createThumbnails on a background thread; onPostExecute puts it on the
     * gallery button, so the button shows whichever thumbnail was written most recently.
     */
    private Bitmap thumbImage;
    /**
     * Full-screen overlay shown from a task's onPreExecute to its onPostExecute as a capture
     * flash; idle frames hide it as well.
     */
    private View viewflashScreen;

    private QuickActionZoomer quickActionZoomer;

    private QuickActionExposure quickActionExposure;

    private TextView textViewImageCount;

    private ProgressBar progressBarSave;
    private LinearLayout llSaveProgress;
    /**
     * Static counters shared with the preview callback and the tasks; saveCount is raised for each
     * queued frame and lowered after its JPEG is written, so it counts saves still pending and
     * drives the progress bar.
     */
    public static int imageCountBestMoment = 0;
    public static int imageCountContinous = 0;
    public static int imageCountFastShot = 0;
    public static int saveCount = 0;

    /**
     * Dialog id handled by onCreateDialog.
     */
    public static final int progress_bar_image_store = 0;

    /**
     * Drives fast shot: a press starts a new session and sets isContinousShot, a release clears
     * it, and the preview callback saves frames in between.
     */
    OnTouchListener longTouchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            boolean onTouch = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.e("ACTION_DOWN", "ACTION_DOWN");
                // Each press opens a new timestamped session and resets both counters, so the cap
                // and the progress bar count from zero.
                folderName = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss")
                        .format(new Date());
                isContinousShot = true;
                saveCount = 0;
                imageCountFastShot = 0;
                llSaveProgress.setVisibility(View.VISIBLE);
                progressBarSave.setProgress(saveCount);
                // The view is clickable because a click listener is set on it, so its own
                // onTouchEvent returns true for ACTION_DOWN; that result keeps the rest of the
                // gesture, including ACTION_UP, coming to this listener.
                onTouch = v.onTouchEvent(event);


            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.e("ACTION_UP", "ACTION_UP");
                // Only stops new frames from being picked; tasks already queued still write their
                // images.
                isContinousShot = false;

            } else {
                Log.e("ACTION_OTHER", "ACTION_OTHER");
            }

            return onTouch;
        }

    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_cam);
        // The screen is held in landscape, and the physical orientation is tracked by the
        // OrientationEventListener set up in onResume instead.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.UNKNOWN);

        surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated, surfaceChanged and surfaceDestroyed of this class open, start and
        // release the camera.
        surfaceHolder.addCallback(this);
        // Older platform versions need this buffer type for a camera preview surface; newer
        // versions set it on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        controlInflater = LayoutInflater.from(getBaseContext());
        View viewControlLeft = controlInflater.inflate(R.layout.control_left,
                null);
        View viewControlRight = controlInflater.inflate(R.layout.control_right,
                null);
        View viewControlCenter = controlInflater.inflate(
                R.layout.control_center, null);
        View viewControlTop = controlInflater.inflate(R.layout.control_top,
                null);
        View viewControlBottom = controlInflater.inflate(
                R.layout.control_bottom, null);
        viewflashScreen = controlInflater.inflate(R.layout.flash_screen, null);

        LayoutParams layoutParamsControl = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Control layers are stacked in the order added, and the flash overlay goes last so that,
        // when visible, it covers every control.
        addContentView(viewControlBottom, layoutParamsControl);
        addContentView(viewControlLeft, layoutParamsControl);
        addContentView(viewControlRight, layoutParamsControl);
        addContentView(viewControlCenter, layoutParamsControl);
        addContentView(viewControlTop, layoutParamsControl);
        addContentView(viewflashScreen, layoutParamsControl);


        textViewImageCount = (TextView) findViewById(R.id.textViewImageCount);

        // load the banner ad
        AdView adView = (AdView) this.findViewById(R.id.ad);
        adView.loadAd(new AdRequest());

        llSaveProgress = (LinearLayout) findViewById(R.id.llSaveProgress);
        progressBarSave = (ProgressBar) findViewById(R.id.progressBarSave);
        // The bar runs up to the fast-shot frame cap, the largest burst a session can queue.
        progressBarSave.setMax(Util.MAX_CONTINOUS_SHOT);

        options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        options.inPurgeable = true;
        options.inInputShareable = true;


        // addListeners must run first, since initSettingPopup sets the visibility of the capture
        // buttons that addListeners looks up; in the other order those fields would still be null.
        addListeners();
        initSettingPopup();

        initCameraFlip();
        initSingleSound();
        initFastSound();
        initGalleryFolder();

        // Fade-in played on the gallery button each time a save finishes.
        animation = AnimationUtils.loadAnimation(this, R.anim.fadein);


    }

    /**
     * Creates the nine base folders up front; the per-session subfolders are made later by
     * storeImageNV21 and createThumbnails, and mkdirs also creates any missing parents.
     */
    private void initGalleryFolder() {
        File sfolder = new File(Util.IMAGE_FOLDER_FOR_SINGLE_SHOT);
        if (!sfolder.exists()) {
            sfolder.mkdirs();
        }

        File stfolder = new File(Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS);
        if (!stfolder.exists()) {
            stfolder.mkdirs();
        }

        File scfolder = new File(Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_CROP);
        if (!scfolder.exists()) {
            scfolder.mkdirs();
        }


        File bfolder = new File(Util.IMAGE_FOLDER_FOR_BEST_MOMENT);
        if (!bfolder.exists()) {
            bfolder.mkdirs();
        }

        File btfolder = new File(Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS);
        if (!btfolder.exists()) {
            btfolder.mkdirs();
        }

        File bcfolder = new File(Util.IMAGE_FOLDER_BEST_MOMENT_FOR_CROP);
        if (!bcfolder.exists()) {
            bcfolder.mkdirs();
        }


        File ffolder = new File(Util.IMAGE_FOLDER_FOR_FAST_SHOT);
        if (!ffolder.exists()) {
            ffolder.mkdirs();
        }

        File ftfolder = new File(Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS);
        if (!ftfolder.exists()) {
            ftfolder.mkdirs();
        }

        File fcfolder = new File(Util.IMAGE_FOLDER_FAST_SHOT_FOR_CROP);
        if (!fcfolder.exists()) {
            fcfolder.mkdirs();
        }

    }

    /**
     * Prepares the player once here so that start() in onPreExecute plays without a setup delay;
     * if opening the asset throws, singlePlayer is never assigned.
     */
    private void initSingleSound() {
        try {
            afd = getAssets().openFd("single_click.mp3");
            singlePlayer = new MediaPlayer();
            singlePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            singlePlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same steps as initSingleSound, for the sound used by both burst modes.
     */
    private void initFastSound() {
        try {
            afd = getAssets().openFd("continous_click.mp3");
            fastPlayer = new MediaPlayer();
            fastPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            fastPlayer.prepare();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Hides the flip button on devices with fewer than two cameras, the same limit that cameraFlip
     * checks before switching.
     */
    private void initCameraFlip() {

        if (Camera.getNumberOfCameras() < 2) {

            findViewById(R.id.imageViewFlipCamera).setVisibility(View.GONE);

        }

    }

    private void addListeners() {
        imageViewDropbox = (ImageView) findViewById(R.id.imageViewDropbox);
        imageViewDropbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a toast and closes the activity; the camera is then released by
                // surfaceDestroyed and onDestroy.
                Toast.makeText(MagicCam.this, "Recording start", Toast.LENGTH_SHORT).show();
                MagicCam.this.finish();
            }
        });

        imageViewGallery = (ImageView) findViewById(R.id.imageViewGallery);
        imageViewGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera is released before the gallery opens, and its preview callback is
                // cleared first so no frame is delivered to a released camera.
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                }
                MagicCam.this.finish();
                startActivity(new Intent(MagicCam.this, KaptureGallery.class));
            }
        });

        buttonTakePicture = (ImageView) findViewById(R.id.takepicture);
        buttonTakePicture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The mode is read from preferences on each tap; -1, no choice yet, acts as single
                // shot, and the fast-shot id falls to default because that mode hides this button
                // and uses the long-press view.
                int itemId = prefs.getInt("selectedItemId", -1);


                switch (itemId) {
                    case -1:
                        captureSingleShot();
                        break;

                    case R.id.radioSingleSlot:
                        captureSingleShot();
                        break;

                    case R.id.radioBestShot:
                        // Best moment saves fifteen frames in a row, so the camera has to stay
                        // still for the whole burst.
                        Toast.makeText(MagicCam.this, "Stay camera position steady.", Toast.LENGTH_LONG).show();
                        captureBestShot();
                        break;

                    default:
                        break;
                }


            }
        });


        imageViewContinousPhoto = (ImageView) findViewById(R.id.imageViewContinousPhoto);
        // An empty listener, but setting it makes the view clickable, which longTouchListener
        // relies on to receive ACTION_UP.
        imageViewContinousPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        imageViewContinousPhoto.setOnTouchListener(longTouchListener);

        imageViewSetting = (ImageView) findViewById(R.id.imageViewSetting);
        imageViewSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quickAction.show(v);
            }
        });

        imageViewZoom = (ImageView) findViewById(R.id.imageViewZoom);
        imageViewZoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quickActionZoomer.show(v);
            }
        });

        imageViewExposure = (ImageView) findViewById(R.id.imageViewExposure);
        imageViewExposure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quickActionExposure.show(v);
            }
        });
    }

    /**
     * Only arms the capture: the next preview frame is saved by previewCallback, which then clears
     * isSingleImage; every single shot gets its own timestamped folder.
     */
    private void captureSingleShot() {
        isSingleImage = true;

        folderName = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss")
                .format(new Date());
    }

    /**
     * Arms a burst that previewCallback saves frame by frame; since imageCountBestMoment is raised
     * before its check, frames counted 1 to 15 are saved and the sixteenth ends the burst without
     * saving, roughly three seconds at the 5 fps requested in surfaceCreated.
     */
    private void captureBestShot() {
        isFixedShot = true;
        folderName = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss")
                .format(new Date());
        Log.i(tag, "Start photo session:" + folderName);
        imageCountBestMoment = 0;
        saveCount = 0;
        imageCountFastShot = 0;
        llSaveProgress.setVisibility(View.VISIBLE);

        progressBarSave.setProgress(saveCount);

    }

    private void captureContinousShot() {

        if (isContinousShot) {
            isContinousShot = false;
            imageViewContinousPhoto.setImageResource(R.drawable.camera_off);
        } else {
            isContinousShot = true;
            imageViewContinousPhoto.setImageResource(R.drawable.camera_on);
            folderName = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss").format(new Date());
            Log.i(tag, "Start Continous Photo session:" + folderName);
            imageCountContinous = 0;
            imageCountFastShot = 0;
            saveCount = 0;
            llSaveProgress.setVisibility(View.VISIBLE);
            progressBarSave.setProgress(saveCount);
        }
    }

    QuickAction quickAction;

    /**
     * Popup menu
     */
    protected void initSettingPopup() {

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        selectedItemId = prefs.getInt("selectedItemId", -1);


        // Only one of the two capture controls is visible at a time, chosen by the stored mode.
        if (selectedItemId == R.id.radioContinousShot) {
            imageViewContinousPhoto.setVisibility(View.VISIBLE);
            buttonTakePicture.setVisibility(View.GONE);
        } else {
            imageViewContinousPhoto.setVisibility(View.GONE);
            buttonTakePicture.setVisibility(View.VISIBLE);
        }


        new ActionItem(ID_SINGLE_SHOT, "SingleShot");

        quickAction = new QuickAction(this, 0);
        quickAction.addActionItem(selectedItemId);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, RadioButton radioButton) {


                // The radio button's view id is itself the mode value, the same ids the capture
                // button's switch compares against.
                selectedItemId = radioButton.getId();

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("selectedItemId", selectedItemId);
                // commit writes synchronously, so the capture button's next prefs.getInt already
                // sees the new mode.
                prefsEditor.commit();


                if (selectedItemId == R.id.radioContinousShot) {
                    Toast.makeText(MagicCam.this, "FAST SHOT:Long press camera button.", Toast.LENGTH_LONG).show();
                    imageViewContinousPhoto.setVisibility(View.VISIBLE);
                    buttonTakePicture.setVisibility(View.GONE);
                    quickAction.dismiss();


                } else {
                    Toast.makeText(MagicCam.this, "Tap capture button.", Toast.LENGTH_LONG).show();
                    imageViewContinousPhoto.setVisibility(View.GONE);
                    buttonTakePicture.setVisibility(View.VISIBLE);
                    quickAction.dismiss();
                }
            }
        });

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {


            }
        });
    }

    /**
     * Needs an open camera, which is why it is called from surfaceCreated; the camera's maximum
     * zoom is passed to the popup, and each value picked goes to zoomCamera.
     */
    private void initZoomerPopup() {

        quickActionZoomer = new QuickActionZoomer(this, 0);
        Camera.Parameters params = camera.getParameters();

        int maxZoom = params.getMaxZoom();

        quickActionZoomer.addActionItem(maxZoom);

        quickActionZoomer.setOnActionItemClickListener(new QuickActionZoomer.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionZoomer source, int itemId) {
                zoomCamera(itemId);

            }
        });

        quickActionZoomer.setOnDismissListener(new QuickActionZoomer.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Builds the exposure popup; each value picked goes to exposureCamera, which understands 0, 1
     * and 2.
     */
    private void initExposurePopup() {

        quickActionExposure = new QuickActionExposure(this, 0);
        camera.getParameters();



        quickActionExposure.addActionItem(2);

        quickActionExposure.setOnActionItemClickListener(new QuickActionExposure.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionExposure source, int progress) {
                Log.e(tag,"Progress:"+progress);
                exposureCamera(progress);

            }
        });

        quickActionExposure.setOnDismissListener(new QuickActionExposure.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * The open camera, or null when none is held; set in surfaceCreated and cameraFlip and cleared
     * wherever it is released.
     */
    Camera camera;
    /**
     * Refreshed from the camera each time zoom is handled; currentZoomLevel is the zoom last
     * applied here and starts at 0.
     */
    int maxZoomLevel = -1;
    int currentZoomLevel = 0;

    /**
     * Back closes the activity; volume down and up change zoom by one step within 0 to the
     * camera's maximum; it returns true for every key, so volume keys never change the sound
     * volume here.
     */
    public boolean onKeyDown(int keycode, KeyEvent event) {


        if (keycode == KeyEvent.KEYCODE_BACK) {
            finish();

        }


        // With no open camera, getParameters throws, and the empty catch turns the key press into
        // a no-op.
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                maxZoomLevel = params.getMaxZoom();

                if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    Log.e("keyDown", "currentZoomLevel" + currentZoomLevel);

                    // Example: at level 0 a volume-down press changes nothing, and at 3 with a
                    // maximum of 30 a volume-up press sets 4.
                    if (currentZoomLevel > 0) {

                        currentZoomLevel--;
                        params.setZoom(currentZoomLevel);
                        camera.setParameters(params);
                        camera.startPreview();
                    }

                }
                if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {
                    Log.e("keyDown", "currentZoomLevel" + currentZoomLevel);
                    if (currentZoomLevel < maxZoomLevel) {

                        currentZoomLevel++;
                        params.setZoom(currentZoomLevel);
                        camera.setParameters(params);
                        camera.startPreview();
                    }

                }
            } else {
                Toast.makeText(MagicCam.this, "Camera not support zoom feature.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
        return true;
    }


    /**
     * Moves zoom at most one step toward progress on each call rather than jumping to it: from
     * level 2, a progress of 5 gives 3, and the value only reaches 5 over further calls.
     */
    public void zoomCamera(int progress) {
        try {

            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                maxZoomLevel = params.getMaxZoom();
                Log.e("maxZoomLevel", "currentZoomLevel:" + currentZoomLevel + "maxZoomLevel:" + maxZoomLevel);

                if (progress < currentZoomLevel) {
                    if (currentZoomLevel > 0) {


                        currentZoomLevel--;
                        params.setZoom(currentZoomLevel);
                        camera.setParameters(params);
                        camera.startPreview();
                    }
                }
                if (progress > currentZoomLevel) {
                    if (currentZoomLevel < maxZoomLevel) {
                        currentZoomLevel++;
                        params.setZoom(currentZoomLevel);
                        camera.setParameters(params);
                        camera.startPreview();
                    }
                }


            } else {
                Toast.makeText(MagicCam.this, "Camera not support zoom feature.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Maps popup values 0, 1 and 2 to exposure compensation indexes -1, 0 and +1, each index being
     * one getExposureCompensationStep in EV; any other value leaves the compensation as it was,
     * though the parameters are still applied again.
     */
    public void exposureCamera(int progress) {

        try {

            Camera.Parameters params = camera.getParameters();
            switch (progress) {
                case 0:

                    params.setExposureCompensation(-1);
                    break;
                case 1:

                    params.setExposureCompensation(0);
                    break;
                case 2:
                    params.setExposureCompensation(1);
                    break;

                default:
                    break;
            }
            camera.setParameters(params);
            camera.startPreview();

        } catch (Exception exc) {
            Toast.makeText(MagicCam.this, "Camera not support exposure feature.", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Opens the camera, asks for the largest preview size at 5 fps, builds the two popups and
     * attaches the frame callback; the display itself is attached in surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();

            Camera.Parameters parameters = camera.getParameters();
            bestSize = getBestPreviewSize();
            parameters.setPreviewSize(bestSize.width, bestSize.height); // size
            // The frame rate paces both burst modes, since the callback saves one frame per
            // callback.
            parameters.setPreviewFrameRate(5);
            camera.setParameters(parameters);

            // Read again so the logged sizes are the ones the camera now uses.
            parameters = camera.getParameters();


            Camera.Size defaultPreviewSize = parameters.getPreviewSize();
            Camera.Size defaultPictureSize = parameters.getPictureSize();

            Log.e(tag, "defaultPreviewSize:" + defaultPreviewSize.width + " ppp " + defaultPreviewSize.height);
            Log.e(tag, "defaultPictureSize:" + defaultPictureSize.width + " ppp " + defaultPictureSize.height);


            initZoomerPopup();
            initExposurePopup();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), 150).show();
            // On failure the activity is closed; camera may be null or open at this point, and the
            // null case is handled just below.
            finish();
        }

        if (camera != null) {
            // Camera delivers preview callbacks on the looper of the thread that called open, here
            // the main thread, so the callback may touch views directly.
            camera.setPreviewCallback(previewCallback);
        } else {
            Toast.makeText(getApplicationContext(), "Error:Camera is lock by other application.", 150).show();

        }

    }

    /**
     * Restarts the preview on the current surface; a preview that is still running is stopped
     * first.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                previewing = true;
            } catch (IOException e) {
                Log.e(tag, "surfaceChanged:" + e);
            }
        }

    }

    /**
     * Picks the supported preview size with the most pixels; ties keep the earlier entry because
     * the compare is strict. Example: 640x480 (307200) against 1280x720 (921600) gives 1280x720.
     * It expects an open camera and a non-empty list.
     */
    private Camera.Size getBestPreviewSize() {


        List<Camera.Size> sizeList = camera.getParameters()
                .getSupportedPreviewSizes();
        Camera.Size bestSize = sizeList.get(0);

        Log.e(tag, sizeList.get(0).width + " getBestPreviewSize " + sizeList.get(0).height);

        for (int i = 1; i < sizeList.size(); i++) {
            Log.e(tag, sizeList.get(i).width + " getBestPreviewSize " + sizeList.get(i).height);
            if ((sizeList.get(i).width * sizeList.get(i).height) > (bestSize.width * bestSize.height)) {
                bestSize = sizeList.get(i);
                Log.e(tag, sizeList.get(i).width + " getBestPreviewSize " + sizeList.get(i).height);

            }
        }
        Log.e(tag, "bestSize:" + bestSize.width + " getBestPreviewSize " + bestSize.height);

        return bestSize;
    }

    private Camera.Size getBestPictureSizes() {

        List<Camera.Size> sizeList = camera.getParameters()
                .getSupportedPictureSizes();
        Camera.Size bestSize = sizeList.get(0);

        Log.e(tag, sizeList.get(0).width + " getBestPictureSizes " + sizeList.get(0).height);

        for (int i = 1; i < sizeList.size(); i++) {
            Log.e(tag, sizeList.get(i).width + " getBestPictureSizes " + sizeList.get(i).height);
            if ((sizeList.get(i).width * sizeList.get(i).height) > (bestSize.width * bestSize.height)) {
                bestSize = sizeList.get(i);
                Log.e(tag, sizeList.get(i).width + " getBestPictureSizes " + sizeList.get(i).height);

            }
        }
        Log.e(tag, "bestSize:" + bestSize.width + " getBestPictureSizes " + bestSize.height);

        return bestSize;
    }

    /**
     * Set by captureSingleShot and cleared by the callback right after it queues one frame.
     */
    private boolean isSingleImage;
    /**
     * Checks the modes in a fixed priority on each frame: fast shot, then best moment, then single
     * shot, and otherwise the idle branch that hides the flash and pauses the sounds.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        public void onPreviewFrame(byte[] data, Camera cam) {

            // imageCountFastShot is raised in onPreExecute, which execute() runs before it
            // returns, so the cap sees the new count on the next frame; with a cap of N, frames
            // counted 0 to N-1 are queued and the notice shows on the last one.
            if (isContinousShot && (imageCountFastShot < Util.MAX_CONTINOUS_SHOT)) {
                textViewImageCount.setVisibility(View.VISIBLE);

                if (imageCountFastShot == Util.MAX_CONTINOUS_SHOT - 1) {
                    Toast.makeText(MagicCam.this, "Max " + Util.MAX_CONTINOUS_SHOT + " Shot", 150).show();
                }
                textViewImageCount.setText("" + imageCountFastShot);
                Log.i(tag, "setPreviewCallback:isContinousShot");
                // The pending count at this moment becomes the number in the file name.
                saveCount++;

                // shot type 3: fast shot
                new StoreNV21ImageAsyncTask(data, folderName, isLandscape, rotateAngle, saveCount, 3).execute();


            } else if (isFixedShot) {

                Log.i(tag, "setPreviewCallback:isFixedShot");
                imageCountContinous = 0;
                textViewImageCount.setVisibility(View.INVISIBLE);
                saveCount++;
                imageCountBestMoment++;
                try {



                    // The sixteenth frame of the burst ends it instead of being saved.
                    if (imageCountBestMoment > 15) {
                        isFixedShot = false;
                        fastPlayer.pause();
                        Log.i(tag, "End Fixed photo session:");

                    } else {
                        Log.i(tag, "storing imageCountBestMoment :" + imageCountBestMoment);

                        // shot type 2: best moment
                        new StoreNV21ImageAsyncTask(data, folderName, isLandscape, rotateAngle, saveCount, 2).execute();

                    }
                } catch (Exception exc) {
                    Log.i(tag, "Exception(onPictureTaken) :" + exc.getMessage());

                }

            } else if (isSingleImage) {
                // Starts the pending count over at one, so onPostExecute sees at most 1 and hides
                // the progress panel for a single shot.
                saveCount = 0;
                textViewImageCount.setVisibility(View.INVISIBLE);
                textViewImageCount.setText("1");
                saveCount++;

                // shot type 1: single shot
                new StoreNV21ImageAsyncTask(data, folderName, isLandscape, rotateAngle, saveCount, 1).execute();
                isSingleImage = false;

            } else {
                // Reached on every idle frame, so the flash and sounds stop even if an
                // onPostExecute did not.
                viewflashScreen.setVisibility(View.GONE);
                if (fastPlayer.isPlaying())
                    fastPlayer.pause();
                if (singlePlayer.isPlaying())
                    singlePlayer.pause();
                Log.d(tag, "onPreviewFrame():");

            }
        }
    };

    /**
     * Carries one frame and its capture settings to a background save, with the sound, flash and
     * progress updates done on the main thread before and after it.
     */
    class StoreNV21ImageAsyncTask extends AsyncTask<Void, Void, Void> {

        private byte[] data;
        private String folderName;
        private boolean isLandscape;
        private int rotateAngle;
        private int imageCount;
        private int shotType;
        // the preview size when the frame came, which a later flip does not change
        private Camera.Size bestSize = MagicCam.this.bestSize;

        public StoreNV21ImageAsyncTask(byte[] data, String folderName, boolean isLandscape, int rotateAngle
                , int imageCount, int shotType) {
            this.data = data;
            this.folderName = folderName;
            this.isLandscape = isLandscape;
            this.rotateAngle = rotateAngle;
            this.imageCount = imageCount;
            this.shotType = shotType;
        }

        /**
         * Runs on the main thread before the save; the fast-shot counter is raised here for every
         * shot type, and the cap check in the callback reads it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBarSave.setProgress(saveCount);
            viewflashScreen.setVisibility(View.VISIBLE);
            imageCountFastShot++;
            if (shotType == 1) {
                singlePlayer.start();
            } else {
                fastPlayer.start();
            }
        }

        /**
         * Runs on the main thread after the save; saveCount has gone down by then, and with at
         * most one save left the progress panel is hidden.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            progressBarSave.setProgress(saveCount);
            Log.e("KP", "onPostExecute saveCount" + saveCount);

            if (saveCount <= 1) {
                llSaveProgress.setVisibility(View.INVISIBLE);

            } else {
                llSaveProgress.setVisibility(View.VISIBLE);


            }
            textViewImageCount.setText("" + imageCountFastShot);
            viewflashScreen.setVisibility(View.GONE);

            // Shows thumbImage, the thumbnail made most recently by any task, which need not be
            // this task's frame.
            imageViewGallery.startAnimation(animation);
            imageViewGallery.setBackgroundColor(Color.WHITE);
            imageViewGallery.setImageBitmap(thumbImage);

            if (shotType == 1) {
                singlePlayer.pause();
            } else {
                fastPlayer.pause();
            }


        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // storeImageNV21 catches its own exceptions, so this catch only covers what
                // escapes it.
                storeImageNV21(data, bestSize, folderName, isLandscape, rotateAngle, imageCount, shotType);

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Encodes the whole frame as JPEG at quality 50 and writes it, then makes its thumbnail;
     * single and best-moment frames go to a subfolder named after the session, while fast-shot
     * frames go straight into the fast-shot folder. The method is synchronized, so only one frame
     * is encoded at a time.
     */
    private synchronized void storeImageNV21(byte[] data, Camera.Size bestSize, String folderName, boolean isLandscape, int rotateAngle, int imageCount
            , int shotType) {


        try {
            System.gc();
            // Each preview frame is NV21 at the size chosen in getBestPreviewSize; bestSize is the
            // size taken with the frame, so a task queued before a camera flip still reads the
            // buffer with its own stride.
            YuvImage yuv_image = new YuvImage(data, ImageFormat.NV21,
                    bestSize.width, bestSize.height, null);
            // The rectangle covers the whole frame, so nothing is cropped.
            Rect rectangle = new Rect();
            rectangle.bottom = bestSize.height;
            rectangle.top = 0;
            rectangle.left = 0;
            rectangle.right = bestSize.width;

            String folderPath = "";
            // A shotType other than 1, 2 or 3 leaves the path empty.
            switch (shotType) {
                case 1:
                    folderPath = Util.IMAGE_FOLDER_FOR_SINGLE_SHOT + File.separator + folderName;
                    break;
                case 2:
                    folderPath = Util.IMAGE_FOLDER_FOR_BEST_MOMENT + File.separator + folderName;
                    break;
                case 3:
                    folderPath = Util.IMAGE_FOLDER_FOR_FAST_SHOT;
                    break;
            }


            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }


            // Name is Img_, the pending count, a timestamp with a millisecond field, and
            // Util.IMAGE_FORMAT.
            String imageName = "Img_" + imageCount + "_" + new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss_SS").format(new Date()) + Util.IMAGE_FORMAT;
            String imageFullPath = folderPath + File.separator + imageName;

            Log.d("imageFullPath", folderPath + "folderPath : shotType:" + shotType);


            FileOutputStream fos = new FileOutputStream(imageFullPath);
            yuv_image.compressToJpeg(rectangle, 50, fos);
            // Lowered once the JPEG data is written, so the progress bar counts down as saves
            // finish.
            saveCount--;
            fos.flush();
            fos.close();
            Log.d("storeImageNV21()", "Date:" + new Date() + " path:" + imageFullPath);

            // The thumbnail goes to this frame's session folder, even when a new session started
            // while the frame was still queued.
            createThumbnails(imageName, folderName, shotType);

        } catch (Exception ex) {
            Log.e(tag, "storeImageNV21:" + ex);
        }

    }


    /**
     * Reads back the JPEG just saved with the reduced-size options, crops it to a centered 124x124
     * with ThumbnailUtils, and writes that as a JPEG at quality 50 into the matching thumbnail
     * folder under the same file name; the bitmap is also kept in thumbImage for the gallery
     * button.
     */
    private void createThumbnails(String imageName, String folderName, int shotType) {

        System.gc();
        String folderPathForThumbnails = "";
        String folderPath = "";
        switch (shotType) {
            case 1:
                folderPathForThumbnails = Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS + File.separator + folderName;
                folderPath = Util.IMAGE_FOLDER_FOR_SINGLE_SHOT + File.separator + folderName;
                break;
            case 2:
                folderPathForThumbnails = Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS + File.separator + folderName;
                folderPath = Util.IMAGE_FOLDER_FOR_BEST_MOMENT + File.separator + folderName;
                break;
            case 3:
                folderPathForThumbnails = Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS;
                folderPath = Util.IMAGE_FOLDER_FOR_FAST_SHOT;
                break;

        }


        // Fast-shot thumbnails share one flat folder; the other modes get a per-session subfolder
        // here.
        File folderThumb = new File(folderPathForThumbnails);
        if (!folderThumb.exists()) {
            folderThumb.mkdirs();
        }

        folderPathForThumbnails = folderPathForThumbnails + File.separator + imageName;
        folderPath = folderPath + File.separator + imageName;
        try {
            Bitmap imageBitmap = BitmapFactory.decodeFile(folderPath, options);
            thumbImage = ThumbnailUtils.extractThumbnail(imageBitmap, 124, 124);

            FileOutputStream fos = new FileOutputStream(folderPathForThumbnails);
            thumbImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();


        } catch (Exception ex) {

            Log.e(tag, "createThumbnails():" + ex.getMessage());

        }


    }


    /**
     * The frame callback is cleared before the preview stops so no frame reaches a released
     * camera; camera is set to null even if it was already null.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {


        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            previewing = false;
        } catch (Exception ex) {
            Log.e(tag, "surfaceDestroyed:" + ex);
        }
    }


    /**
     * Repeats the release from surfaceDestroyed; if that already ran, camera is null and only the
     * flags are reset.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            previewing = false;
            System.gc();

        } catch (Exception ex) {
            Log.e(tag, "onDestroy:" + ex);
        }
    }

    /**
     * The listener is made once and reused on later resumes; it is enabled only when the device
     * can report orientation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    int lastOrientation = mOrientation;
                    // Degrees map to buckets: 225 to 314 is landscape normal, 135 to 224 portrait
                    // inverted, 45 to 134 landscape inverted, anything else portrait normal.
                    // Example: 100 gives landscape inverted, and -1, the value the listener
                    // reports when the device lies flat, falls to portrait normal.
                    if (orientation < 315 && orientation >= 45) {

                        if (orientation < 315 && orientation >= 225) {

                            if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                mOrientation = ORIENTATION_LANDSCAPE_NORMAL;

                            }
                        } else if (orientation < 225 && orientation >= 135) {

                            if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                mOrientation = ORIENTATION_PORTRAIT_INVERTED;

                            }
                        } else {
                            if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                mOrientation = ORIENTATION_LANDSCAPE_INVERTED;

                            }
                        }
                    } else {
                        if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                            mOrientation = ORIENTATION_PORTRAIT_NORMAL;

                        }
                    }

                    // changeRotation runs only when the bucket changes, not on every sensor
                    // reading.
                    if (lastOrientation != mOrientation) {

                        changeRotation(mOrientation, lastOrientation);
                    }

                }
            };
        }
        if (mOrientationEventListener.canDetectOrientation()) {

            mOrientationEventListener.enable();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume always runs before onPause, so the listener exists here.
        mOrientationEventListener.disable();
    }

    /**
     * Sets rotateAngle and isLandscape for the next frames saved; the landscape buckets set only
     * isLandscape.
     */
    private void changeRotation(int mOrientation, int lastOrientation) {

        switch (mOrientation) {
            case ORIENTATION_PORTRAIT_NORMAL:
                Log.v("CameraActivity", "PORTRAIT Orientation = 90");

                rotateAngle = 90;
                isLandscape = false;
                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                Log.v("CameraActivity", "PORTRAIT Orientation = 270");

                rotateAngle = 270;
                isLandscape = false;

                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                Log.v("CameraActivity", "Landscape Orientation = 0");
                isLandscape = true;

                break;

            case ORIENTATION_LANDSCAPE_INVERTED:
                Log.v("CameraActivity", "Landscape Orientation = 180");
                isLandscape = true;

                break;

            default:

        }
    }


    /**
     * Decodes a drawable and returns a copy rotated by angle degrees with filtering; flashOnOff
     * passes 0.
     */
    private Bitmap getRotatedImage(int imageId, int angle) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageId);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Showing Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_image_store:
                ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setMessage("Wait...");
                pDialog.setIndeterminate(false);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;

            default:
                return null;
        }
    }


    /**
     * Starts true, matching the flash-off icon state, and flips with every flashOnOff call.
     */
    boolean isFlashOff = true;

    /**
     * Switches the torch on and off and swaps the icon to match; it needs an open camera.
     */
    public void flashOnOff(View view) {

        Camera.Parameters p = camera.getParameters();

        if (isFlashOff) {
            ((ImageView) findViewById(R.id.imageViewFlashOnOff)).setImageBitmap(getRotatedImage(R.drawable.flash_on, 0));
            isFlashOff = false;

            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        } else {
            ((ImageView) findViewById(R.id.imageViewFlashOnOff))
                    .setImageBitmap(getRotatedImage(R.drawable.flash_off, 0));
            isFlashOff = true;
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);


        }

        camera.setParameters(p);
        camera.startPreview();


    }

    /**
     * The camera switch runs on the UI thread, so camera and bestSize change between preview
     * callbacks and not during one.
     */
    public void flipCamera(View view) {
        runOnUiThread(new Runnable() {
            public void run() {
                cameraFlip();
            }
        });
    }

    /**
     * Index of the camera cameraFlip opened last; it starts at 0 and alternates between 0 and 1.
     */
    private int cameraId = 0;

    /**
     * This switches between camera 0 and camera 1 by the index in cameraId. The preview size is
     * chosen again for the new camera, and the display and frame callback are reattached. If
     * attaching the display fails, the camera is released and left null.
     */
    public void cameraFlip() {

        Log.e(tag, cameraId + " <-:cameraId :: no of camera:->" + Camera.getNumberOfCameras());

        if (Camera.getNumberOfCameras() >= 2) {

            // The current camera is released before the other is opened, since many devices cannot
            // hold two cameras open at once.
            camera.stopPreview();
            camera.release();
            switch (cameraId) {
                case 0:
                    camera = Camera.open(1);
                    cameraId = 1;
                    break;

                case 1:
                    camera = Camera.open(0);
                    cameraId = 0;
                    break;

                default:

                    break;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Each camera has its own list of preview sizes, so the size is picked again for
                // the newly opened one.
                bestSize = getBestPreviewSize();
                parameters.setPreviewSize(bestSize.width, bestSize.height); // size
                parameters.setPreviewFrameRate(5);
                camera.setParameters(parameters);

                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
            } catch (IOException ioException) {
                camera.release();
                camera = null;
                return;
            }
        }

    }


}
