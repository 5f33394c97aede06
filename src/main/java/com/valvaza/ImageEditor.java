/*
 * Shows one image full-screen in landscape, lets the user stack image effects on it, and saves the
 * current result as JPEG, PNG, or JPEG plus a one-page PDF. Effects and saves run in AsyncTasks:
 * an effect replaces effectBitmap on a worker thread, and its onPostExecute copies that into
 * saveBitmap and the view. A save writes saveBitmap using the format flags that the handler set
 * before the task started. The save-as spinner is filled only after in-app billing setup and the
 * inventory query finish, and ownership of the PDF product picks between the free and paid choice
 * lists.
 */
package com.valvaza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.valvaza.inappbilling.IabHelper;
import com.valvaza.inappbilling.IabResult;
import com.valvaza.inappbilling.Inventory;
import com.valvaza.inappbilling.Purchase;
import com.valvaza.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/****************************** Class Details *********************************
Description : Let's users edit and save images.
					
**********************************************************************/

public class ImageEditor extends Activity implements View.OnClickListener {

	private String tag = "ImageEditor";
	/**
	 * Format flags for the next save: each handler that sets one clears the other two, and
	 * saveBitmap, onCreateDialog and onPostExecute read them, with onPostExecute clearing them.
	 */
	private boolean isPDF;
	private boolean isDoc;
	private boolean isPng;

	/**
	 * File Uris of every file in the shot's folder, in listFiles order, filled only when shotType
	 * is not 3.
	 */
	private Uri[] imageUris;
	private Uri imageUri;
	// to check the type of shot user is viewing.
	// Singleshot,BestMoment or fastshot.
	private int shotType;
	private String folderPath;
	/**
	 * Absolute path of the image being edited, from the "image_uri" extra; also rewritten into the
	 * thumbnail path.
	 */
	private String url;
	/**
	 * Decoded once in init; resetEffects returns the view and both working bitmaps to it.
	 */
	public Bitmap originalBitmap;

	private ImageView imageViewEffect1;
	private ImageView imageViewEffect2;
	private ImageView imageViewEffect3;
	private ImageView imageViewEffect4;
	private ImageView imageViewEffect5;
	private ImageView imageViewEffect6;
	private ImageView imageViewEffect7;
	private ImageView imageViewEffect8;
	private ImageView imageViewEffect9;
	private ImageView imageViewEffect10;
	private LinearLayout llEffectBox;
	// Face Detection
	private int NUMBER_OF_FACES = 10;
	private FaceDetector.Face[] detectedFaces = new FaceDetector.Face[NUMBER_OF_FACES];
	public Bitmap faceDetectedBitmap;
	// Face Detection
	private int noOfFacedetected = 0;
	/**
	 * Stays null until setConvertAdapter runs after the inventory query, which is why onClick
	 * checks it.
	 */
	private Spinner spinnerSaveAsOption;

	private String folderName;
	private String folderPathForThumbnails;
	private ImageView mainEditImage;

	/**
	 * What a save writes: the original, the latest effect result, or an image shown by
	 * slideAllImages.
	 */
	private Bitmap saveBitmap;
	/**
	 * Each effect reads this and stores its result back here, so effects stack: pressing effect 9
	 * twice rotates by 90 and then 90 again, 180 in total.
	 */
	private Bitmap effectBitmap;
	/**
	 * Source for every effect preview, decoded from the ".thumbnails" copy and dropped once
	 * previews are shown.
	 */
	private Bitmap imageBitmapThumbOriginal;
	private Bitmap effectBitmapThumb1;
	private Bitmap effectBitmapThumb2;
	private Bitmap effectBitmapThumb3;
	private Bitmap effectBitmapThumb4;
	private Bitmap effectBitmapThumb5;
	private Bitmap effectBitmapThumb6;
	private Bitmap effectBitmapThumb7;
	private Bitmap effectBitmapThumb8;
	private Bitmap effectBitmapThumb10;
	private Bitmap effectBitmapThumb11;
	private SharedPreferences prefs;

	private Display display;
	// image paginator
	private int imageTotalCount;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private static final float MIN_ZOOM = 1f, MAX_ZOOM = 1f;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	/**
	 * Shared by every decode: RGB_565 takes 2 bytes a pixel instead of 4 for ARGB_8888, so a 1000
	 * x 1000 image needs 2,000,000 bytes rather than 4,000,000.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Ensures previews are built only the first time the effect box is opened.
	 */
	boolean isThumbLoaded = false;

	// to distinguish in onResult
	private static final int PDF_RC_REQUEST = 10210;
	/**
	 * Created in initHelper, disposed and set to null in onDestroy.
	 */
	IabHelper mHelper;

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query is only logged, so the spinner stays null and Save does nothing; on
		// success the spinner gets the paid list if the PDF product is owned, else the free list.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(tag, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(tag, "Query inventory was successful.");

			boolean isPdfBought = inventory.hasPurchase(Util.KM_PDF_PRODUCT_ID);
			if (isPdfBought) {
				Toast.makeText(ImageEditor.this, "Thank you for Buying PDF product now convert any number of photos.", Toast.LENGTH_LONG).show();
			}
			setConvertAdapter(isPdfBought);
			return;
		}
	};
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Only a successful purchase of the PDF product swaps the spinner to the paid list; a
		// failure is logged and the current list stays.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			Log.d(tag, "Purchase successful.");

			if (purchase.getSku().equals(Util.KM_PDF_PRODUCT_ID)) {
				Log.d(tag, "Thank you for upgrading to HS PRo!.");

				Toast.makeText(ImageEditor.this, "Thank you for Buying PDF product now convert any number of photos.", Toast.LENGTH_LONG).show();
				setConvertAdapter(true);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, and init adds the
		// content, so these steps come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		init();
	}

	/**
	 * Reads the intent extras, picks the shot folders, stacks the two layouts, lists the folder,
	 * decodes the image, wires listeners and starts billing. An exception inside the try is only
	 * logged; the listeners and billing below are still set up.
	 */
	private void init() {

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// getInt returns 0 when the key is absent, which falls to default and leaves both folder
		// paths null.
		shotType = getIntent().getExtras().getInt("shotType");
		// 1 = single shot, 2 = best moment, 3 = fast shot
		switch (shotType) {
		case 1:
			folderPathForThumbnails = Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS;
			folderPath = Util.IMAGE_FOLDER_FOR_SINGLE_SHOT;
			break;
		case 2:
			folderPathForThumbnails = Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS;
			folderPath = Util.IMAGE_FOLDER_FOR_BEST_MOMENT;
			break;
		case 3:
			folderPathForThumbnails = Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS;
			folderPath = Util.IMAGE_FOLDER_FOR_FAST_SHOT;
			break;
		default:
			break;
		}
		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inTempStorage = new byte[32 * 1024];
		LayoutInflater controlInflater = LayoutInflater.from(getBaseContext());
		View image_background = controlInflater.inflate(R.layout.image_background, null);
		View editor_background = controlInflater.inflate(R.layout.editor_background, null);
		// Both layouts fill the window; editor_background is added second and so sits above
		// image_background.
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(image_background, layoutParamsControl);
		addContentView(editor_background, layoutParamsControl);

		System.gc();
		try {
			url = (String) getIntent().getExtras().get("image_uri");
			// A fast shot has a single image, so no folder is listed and imageUris stays null.
			if (shotType != 3) {
				folderName = (String) getIntent().getExtras().get("image_folder_name");
				String path = folderPath + File.separator + folderName;
				imageTotalCount = new File(path).listFiles().length;
				File f = new File(path);
				File[] files = f.listFiles();
				imageUris = new Uri[imageTotalCount];

				for (int i = 0; i < files.length; i++) {
					imageUris[i] = Uri.fromFile(files[i]);

				}
			} else {
				imageTotalCount = 1;
			}
			
			System.gc();

			mainEditImage = (ImageView) findViewById(R.id.mainEditImage);
			// decodeFile returns null when the file cannot be decoded, leaving all three bitmaps
			// null.
			originalBitmap = BitmapFactory.decodeFile(url, options);
			// All three refer to one bitmap until the first effect assigns effectBitmap.
			effectBitmap = originalBitmap;
			saveBitmap = originalBitmap;

			mainEditImage.setImageBitmap(originalBitmap);

		} catch (Exception e) {
			Log.e(tag, "init:" + e.getMessage());
		}

		imageViewEffect1 = (ImageView) findViewById(R.id.imageViewEffect1);
		imageViewEffect2 = (ImageView) findViewById(R.id.imageViewEffect2);
		imageViewEffect3 = (ImageView) findViewById(R.id.imageViewEffect3);
		imageViewEffect4 = (ImageView) findViewById(R.id.imageViewEffect4);
		imageViewEffect5 = (ImageView) findViewById(R.id.imageViewEffect5);
		imageViewEffect6 = (ImageView) findViewById(R.id.imageViewEffect6);
		imageViewEffect7 = (ImageView) findViewById(R.id.imageViewEffect7);
		imageViewEffect8 = (ImageView) findViewById(R.id.imageViewEffect8);
		imageViewEffect9 = (ImageView) findViewById(R.id.imageViewEffect9);
		imageViewEffect10 = (ImageView) findViewById(R.id.imageViewEffect10);

		// One listener serves all ten previews and the Save button; onClick dispatches on the view
		// id.
		imageViewEffect1.setOnClickListener(this);
		imageViewEffect2.setOnClickListener(this);
		imageViewEffect3.setOnClickListener(this);
		imageViewEffect4.setOnClickListener(this);
		imageViewEffect5.setOnClickListener(this);
		imageViewEffect6.setOnClickListener(this);
		imageViewEffect7.setOnClickListener(this);
		imageViewEffect8.setOnClickListener(this);
		imageViewEffect9.setOnClickListener(this);
		imageViewEffect10.setOnClickListener(this);
		llEffectBox = (LinearLayout) findViewById(R.id.llEffectBox);

		System.gc();
		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		// Setup is asynchronous, so the spinner is filled some time after init returns.
		initHelper();

	}

	/**
	 * JPEG save: sets no flags, so it relies on onPostExecute having cleared them after the last
	 * save.
	 */
	public void save(View v) {
		new SaveBitmapAsync().execute();
	}

	public void saveAsPDF(View v) {

		isDoc = false;
		isPng = false;
		isPDF = true;
		new SaveBitmapAsync().execute();
	}

	public void saveAsDoc(View v) {
	}

	public void saveAsPng(View v) {
		isPDF = false;
		isDoc = false;
		isPng = true;

		new SaveBitmapAsync().execute();

	}

	/**
	 * Builds one A4 page: an empty paragraph, the PDF's own path as text, then the image file with
	 * a 1 pt box border. Returns true once the document is closed; on any exception it closes the
	 * stream, deletes the partial file and returns false.
	 */
	public boolean saveAsPdf(String pdfFullPath, String imagePath) {

		FileOutputStream pdfStream = null;
		try {

			File pdfPathFile = new File(pdfFullPath);

			Log.v("stage 1", "store the pdf in sd card" + pdfFullPath);

			// A4 is 595 x 842 points; with 38 pt left and right margins the content width is 595 -
			// 76 = 519 points, and the top margin is 50.
			Document document = new Document(PageSize.A4, 38, 38, 50, 38);

			Log.v("stage 2", "Document Created");

			pdfStream = new FileOutputStream(pdfPathFile);
			// The writer must be bound to the stream before open so the document has somewhere to
			// write.
			PdfWriter.getInstance(document, pdfStream);

			Log.v("Stage 3", "Pdf writer");

			document.open();

			Log.v("Stage 4", "Document opened");

			document.add(new Paragraph(""));

			document.add(new Paragraph(pdfFullPath));

			Log.v("Stage 5", "Creating Paragraph" + imagePath);

			// Reads back the JPEG or PNG that saveBitmap has just written.
			Image image = Image.getInstance(imagePath);

			Log.v("Stage 6", "Image path adding");

			// MIDDLE centres the image on the page and TEXTWRAP lets text flow beside it.
			image.setAlignment(Image.MIDDLE | Image.TEXTWRAP);

			Log.v("Stage 7", "Image Alignments");

			image.setBorder(Image.BOX);

			image.setBorderWidth(1f);

			document.add(image);

			Log.v("Stage 8", "Image adding");

			// Closing the document flushes the page to the output stream. After an exception before
			// this point the stream is closed, the incomplete PDF removed and the failure returned.
			document.close();

			Log.v("Stage 7", "Document Closed");
			return true;

		} catch (Exception e) {

			e.printStackTrace();
			try {
				if (pdfStream != null) pdfStream.close();
			} catch (IOException ioe) {
			}
			new File(pdfFullPath).delete();
			return false;
		}
	}

	public void saveAsDoc(String docFullPath, String imagePath) {
	}

	/**
	 * Writes saveBitmap off the UI thread under a progress dialog. It then shows a message for the
	 * chosen format and closes the editor, or says that saving failed and stays open.
	 */
	class SaveBitmapAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// saving photo to folder
			try {
				// A failure to show the dialog is swallowed, and the save still runs.
				showDialog(save_progress_bar);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			super.onPostExecute(saved);
			try {
				dismissDialog(save_progress_bar);
				String msg = "Image saved in android Gallery.";
				String imageWithPdfMsg = "PDF and Image saved in SDCARD.";
				String imageWithDocMsg = "Doc and Image saved in SDCARD.";
				String imageWithPngMsg = "PNG Format Image saved in SDCARD.";
				// The flags are cleared here after use, whether or not the save worked. Save as JPG
				// sets no flags and relies on them already being false. The activity finishes after
				// any save that worked.
				if (isPDF) {
					msg = imageWithPdfMsg;
					isPDF = false;
				} else if (isDoc) {
					msg = imageWithDocMsg;
					isDoc = false;
				} else if (isPng) {
					msg = imageWithPngMsg;
					isPng = false;
				}
				// The failure message replaces the format message, but the flag was already
				// cleared above, so the next save starts clean.
				if (!saved) {
					msg = "Saving failed.";
				}
				Toast.makeText(ImageEditor.this, msg, Toast.LENGTH_LONG).show();
				if (saved) {
					finish();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reads saveBitmap when the worker thread runs, not when the task was created.
			return saveBitmap(saveBitmap);
		}

	}

	/**
	 * Synchronized on the activity so two saves never write at once. Files are named from the
	 * current time down to the milliseconds field (SS), so two saves in the same second still get
	 * different names unless their milliseconds match.
	 */
	private synchronized boolean saveBitmap(Bitmap bitmap) {
		String currentDate = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss_SS").format(new Date());
		try {

			File file = new File(Util.IMAGE_GALLERY_FOLDER);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Quality 100 applies to JPEG; Android ignores the quality value for PNG, which is
			// lossless.
			Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.JPEG;
			String imagePath = Util.IMAGE_GALLERY_FOLDER + File.separator + "Img" + currentDate + ".jpg";

			if (isPng) {
				imageFormat = Bitmap.CompressFormat.PNG;
				imagePath = Util.IMAGE_GALLERY_FOLDER + File.separator + "Img" + currentDate + ".png";
			}

			// The stream is closed in finally even if compress throws.
			FileOutputStream fos = new FileOutputStream(imagePath);
			try {
				bitmap.compress(imageFormat, 100, fos);
			} finally {
				fos.close();
			}
			// Asks the media scanner to index the new file so it shows up in the gallery.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));

			// ||To save as PDF||//////
			if (isPDF) {
				File file1 = new File(Util.PDF_FOLDER);
				if (!file1.exists()) {
					file1.mkdirs();
				}
				String pdfFullPath = Util.PDF_FOLDER + File.separator + currentDate + ".pdf";
				return saveAsPdf(pdfFullPath, imagePath);
			}

			// ||EOF To save as PDF||//////
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows the file at index progress and makes it what the next save writes. A null imageUris or
	 * an index out of range throws to the caller. effectBitmap and originalBitmap keep the image
	 * from init.
	 */
	protected void slideAllImages(int progress) throws Exception {
		String imagePath = imageUris[progress++].toString();
		// This turns the file Uri back into a plain, absolute path, since decodeFile takes a path,
		// not a Uri.
		imagePath = imagePath.replace("file://", "");
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		mainEditImage.setImageBitmap(bitmap);
		saveBitmap = bitmap;
		Log.e(tag, "setBitmap():imagePath:" + imagePath);
		System.gc();
	}

	/**
	 * Drops the whole chain of effects, since effectBitmap goes back to the decoded original.
	 */
	public void resetEffects(View v) {
		mainEditImage.setImageBitmap(originalBitmap);
		effectBitmap = originalBitmap;
		saveBitmap = originalBitmap;
	}

	/**
	 * Toggles the preview strip between GONE and VISIBLE, building previews on the first open
	 * only.
	 */
	public void openOrCloseEffectBox(View v) {
		if (llEffectBox.getVisibility() == View.GONE) {
			llEffectBox.setVisibility(View.VISIBLE);
			if (!isThumbLoaded) {
				isThumbLoaded = true;
				// to load thumbnails
				loadEffectThumbnails();
			}

		} else {
			llEffectBox.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// The save-as choices come with the billing inventory; until then there is nothing to
			// save as.
			if (spinnerSaveAsOption == null) {
				break;
			}
			// Choices are matched by their displayed text against the string resources, so the
			// array items and these strings must stay identical.
			String selectedType = spinnerSaveAsOption.getSelectedItem().toString();
			if (selectedType.equals(getString(R.string.convert_to_JPG))) {
				save(v);
			} else if (selectedType.equals(getString(R.string.convert_to_PNG))) {
				saveAsPng(v);
			} else if (selectedType.equals(getString(R.string.convert_to_PAID_PDF))) {
				saveAsPDF(v);
			} else if (selectedType.equals(getString(R.string.convert_to_BUY_PDF))) {
				launchBuyPDFProFlow();
			}
			break;
		case R.id.imageViewEffect1:
			setEffect(1);
			break;
		case R.id.imageViewEffect2:
			setEffect(2);
			break;
		case R.id.imageViewEffect3:
			setEffect(3);
			break;
		case R.id.imageViewEffect4:
			setEffect(4);
			break;
		case R.id.imageViewEffect5:
			setEffect(5);
			break;
		case R.id.imageViewEffect6:
			setEffect(6);
			break;
		case R.id.imageViewEffect7:
			setEffect(7);
			break;
		case R.id.imageViewEffect8:
			setEffect(8);
			break;
		case R.id.imageViewEffect9:
			setEffect(9);
			break;
		case R.id.imageViewEffect10:
			setEffect(10);
			break;
		}
	}

	/**
	 * Dialog ids passed to showDialog and dismissDialog; each must be distinct for
	 * onCreateDialog's switch.
	 */
	public static final int progress_bar_type = 0;
	public static final int effect_progress_bar = 1;
	public static final int effect_thumbnail_progress_bar = 2;
	public static final int save_progress_bar = 3;
	private ProgressDialog pDialog;

	/**
	 * Each branch builds a cancelable spinner dialog, so the back key can dismiss it while the
	 * task goes on; an unknown id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type: 
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Face Detection started...");
			pDialog.setIndeterminate(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		case effect_progress_bar:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Converting to Effect...");
			pDialog.setIndeterminate(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		case effect_thumbnail_progress_bar:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("loading Thumbnails...");
			pDialog.setIndeterminate(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		case save_progress_bar:
			pDialog = new ProgressDialog(this);
			// The message is chosen from the flags at the moment the dialog is built.
			if (isPDF) {
				pDialog.setMessage("Saving Image and Pdf...");
			} else if (isDoc) {
				pDialog.setMessage("Saving Image and document...");
			} else {
				pDialog.setMessage("Saving Image...");
			}
			pDialog.setIndeterminate(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		default:

			return null; 
		}
	}

	private void setEffect(int effectNo) {
		System.gc();
		new EffectsAsyncTask(effectNo).execute();
	}

	/**
	 * Applies one effect to effectBitmap off the UI thread, then shows the result and makes it the
	 * bitmap to save.
	 */
	class EffectsAsyncTask extends AsyncTask<Void, Void, Void> {

		int effectNo;

		public EffectsAsyncTask(int effectNo) {
			this.effectNo = effectNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				showDialog(effect_progress_bar);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dismissDialog(effect_progress_bar);
				setEffectImage();
				System.gc();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Numbers 1 to 10 match preview views 1 to 10; any other number leaves effectBitmap
			// unchanged.
			switch (effectNo) {
			case 1:
				effectBitmap = Util.createContrast(effectBitmap, 3);
				break;
			case 2:
				// The full image uses a radius of 100 here, while its preview uses 10.
				effectBitmap = Util.roundCorner(effectBitmap, 100);
				break;
			case 3:
				effectBitmap = Util.createSepiaToningEffect(effectBitmap, 2, 50, 20, 20);
				break;
			case 4:
				effectBitmap = Util.createSepiaToningEffect(effectBitmap, 2, 20, 50, 10);
				break;
			case 5:
				effectBitmap = Util.createSepiaToningEffect(effectBitmap, 2, 10, 20, 50);
				break;
			case 6:
				effectBitmap = Util.snowEffect(effectBitmap);
				break;
			case 7:
				effectBitmap = Util.flip(effectBitmap, 2);
				break;
			case 8:
				effectBitmap = Util.flip(effectBitmap, 1);
				break;
			case 9:
				effectBitmap = Util.rotate(effectBitmap, 90);
				break;
			case 10:
				effectBitmap = Util.applyReflection(effectBitmap);
				break;
			}
			
			return null;
		}

	}

	protected void setFacedetectedImage() {
		mainEditImage.setImageBitmap(faceDetectedBitmap);
	}

	/**
	 * Makes the latest effect result the one a save writes.
	 */
	protected void setEffectImage() {
		saveBitmap = effectBitmap;
		mainEditImage.setImageBitmap(effectBitmap);
	}

	/**
	 * Inserts "/.thumbnails" after the shot folder. With shotType 1,
	 * ".../.ValvaZa/.SINGLE_SHOT/a.jpg" becomes ".../.ValvaZa/.SINGLE_SHOT/.thumbnails/a.jpg".
	 * With an unknown type the segment is empty, giving ".../.ValvaZa/.thumbnails/...".
	 */
	private void loadEffectThumbnails() {
		String folder = "";
		switch (shotType) {
		case 1:
			folder = "/.SINGLE_SHOT";
			break;
		case 2:
			folder = "/.BEST_MOMENT";
			break;
		case 3:
			folder = "/.FAST_SHOT";
			break;
		default:
			break;
		}
		// thumbnails live in a ".thumbnails" subfolder of the shot folder
		String currentImageUrlForThumbnails = url.replace(".ValvaZa" + folder,
				".ValvaZa" + folder + "/.thumbnails");
		// Decoded on the UI thread before the task starts; a missing file gives null.
		imageBitmapThumbOriginal = BitmapFactory.decodeFile(currentImageUrlForThumbnails, options);
		new EffectsThumbnailsAsyncTask().execute();
	}

	/**
	 * Builds each preview from the same untouched thumbnail, unlike the full-size effects, which
	 * chain onto each other.
	 */
	class EffectsThumbnailsAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				showDialog(effect_thumbnail_progress_bar);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dismissDialog(effect_thumbnail_progress_bar);
				setEffectThumbImage();
				System.gc();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			effectBitmapThumb1 = Util.createContrast(imageBitmapThumbOriginal, 3);
			effectBitmapThumb2 = Util.roundCorner(imageBitmapThumbOriginal, 10);
			effectBitmapThumb3 = Util.createSepiaToningEffect(imageBitmapThumbOriginal, 2, 50, 20, 20);
			effectBitmapThumb4 = Util.createSepiaToningEffect(imageBitmapThumbOriginal, 2, 20, 50, 10);
			effectBitmapThumb5 = Util.createSepiaToningEffect(imageBitmapThumbOriginal, 2, 10, 20, 50);
			effectBitmapThumb6 = Util.snowEffect(imageBitmapThumbOriginal);
			effectBitmapThumb7 = Util.flip(imageBitmapThumbOriginal, 2);
			effectBitmapThumb8 = Util.flip(imageBitmapThumbOriginal, 1);
			// rotate thumbnail is left empty
			effectBitmapThumb10 = Util.applyReflection(imageBitmapThumbOriginal);
			return null;
		}

	}

	/**
	 * After the views take the preview bitmaps, the fields are cleared; the views keep their own
	 * references.
	 */
	private void setEffectThumbImage() {
		imageViewEffect1.setImageBitmap(effectBitmapThumb1);
		imageViewEffect2.setImageBitmap(effectBitmapThumb2);
		imageViewEffect3.setImageBitmap(effectBitmapThumb3);
		imageViewEffect4.setImageBitmap(effectBitmapThumb4);
		imageViewEffect5.setImageBitmap(effectBitmapThumb5);
		imageViewEffect6.setImageBitmap(effectBitmapThumb6);
		imageViewEffect7.setImageBitmap(effectBitmapThumb7);
		imageViewEffect8.setImageBitmap(effectBitmapThumb8);
		imageViewEffect10.setImageBitmap(effectBitmapThumb10);
		imageBitmapThumbOriginal = null;
		effectBitmapThumb1 = null;
		effectBitmapThumb2 = null;
		effectBitmapThumb3 = null;
		effectBitmapThumb4 = null;
		effectBitmapThumb5 = null;
		effectBitmapThumb6 = null;
		effectBitmapThumb7 = null;
		effectBitmapThumb8 = null;
		effectBitmapThumb10 = null;
		System.gc();
	}

	/**
	 * The helper consumes results for its purchase request (PDF_RC_REQUEST), and that delivers
	 * mPurchaseFinishedListener; any other result goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);

		} else {
			Log.d(tag, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * The chain runs startSetup, then queryInventoryAsync, then mGotInventoryListener, then
	 * setConvertAdapter. An exception here is only printed, and the spinner is never filled.
	 */
	private void initHelper() {
		try {

			mHelper = new IabHelper(this, Util.base64EncodedPublicKey);
			mHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(tag, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(tag, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of
					// stuff we own.
					Log.d(tag, "Setup successful. Querying inventory.");

					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Only logs; the user sees nothing.
	 */
	void complain(String message) {
		Log.e(tag, "**** TrivialDrive Error: " + message);
	}

	/**
	 * The purchase result returns through onActivityResult and then mPurchaseFinishedListener.
	 */
	private void launchBuyPDFProFlow() {
		try {
			Log.d(tag, "Launching purchase flow for BuyPDFProFlow.");

			mHelper.launchPurchaseFlow(this, Util.KM_PDF_PRODUCT_ID, PDF_RC_REQUEST, mPurchaseFinishedListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call replaces the spinner's adapter and listener, so a later purchase swaps the free
	 * list for the paid one in place.
	 */
	protected void setConvertAdapter(boolean isPaid) {
		ArrayAdapter<CharSequence> saveAsArrayAdapter = null;
		if (isPaid) {
			saveAsArrayAdapter = ArrayAdapter.createFromResource(this, R.array.saveAsArrayPaid, android.R.layout.simple_spinner_item);
		} else {
			saveAsArrayAdapter = ArrayAdapter.createFromResource(this, R.array.saveAsArrayFree, android.R.layout.simple_spinner_item);
		}

		// Specify the layout to use when the list of choices appears
		saveAsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinnerSaveAsOption = (Spinner) findViewById(R.id.spinnerSaveAsOption);
		spinnerSaveAsOption.setAdapter(saveAsArrayAdapter);
		// listeners to spinner
		spinnerSaveAsOption.setOnItemSelectedListener(new SaveAsSpinnerListener());

	}

	/**
	 * Choosing the buy entry starts the purchase at once; the Save button does the same if that
	 * entry is still selected.
	 */
	class SaveAsSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// A Spinner also reports its initial selection after setAdapter, so this runs once for
			// the item at position 0.
			if (parent.getItemAtPosition(position).toString().equals(getString(R.string.convert_to_BUY_PDF))) {
				launchBuyPDFProFlow();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(tag, "Destroying helper.");
		// The check covers initHelper failing before mHelper was assigned.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;

	}

}
