package com.valvaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaza.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DragGallery extends Activity {
	
	private String folderPath;
    private String folderPathForThumbnails;
	private String folderName;
	private int shotType;
	private Uri imageUri;
	private ImageView imageViewEdit;
	private ImageView imageViewNext;
	private ImageView imageViewPrevious;
	private ImageView imageViewGalleryImg;	
	private SeekBar seekBarSCD;
	String currentImageFullPath;
	int previousX = 0;
	int currentX = 0;
	// the count shown, "1 Of N" at the start
	int imageNumber=1;
	private int imageTotalCount;
	private TextView textViewImageCount; 
	private File[] imageFiles;
	private String url;
	private String imageName;
	String currentImageName;

    //image drag listener
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            boolean eventConsumed = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Let the view handle the press itself; the gesture's first move is measured from here
                eventConsumed = view.onTouchEvent(event);
                previousX = (int) event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

            } else {
                // Now, let's handle drags
                currentX = (int) event.getX();

                // Every move event steps exactly one image, not a distance-based amount. Moving
                // left goes forward and moving right goes back, wrapping between 0 and
                // imageTotalCount.
                if (currentX < previousX) {
                    Log.e("ACTION_OTHER", "LEFT");
                    if(imageNumber<imageTotalCount){
                        imageNumber++;
                    }else{
                        imageNumber=0;
                    }
                }else if(currentX > previousX){
                    Log.e("ACTION_OTHER", "Right");
                    if(imageNumber>0){
                        imageNumber--;
                    }else{
                        imageNumber=imageTotalCount;
                    }
                }
                // Setting progress routes the change through the seek bar listener, which updates
                // both the text and the image.
                seekBarSCD.setProgress(imageNumber);
                // The last X position is stored on the press and after every move, so the direction
                // is always measured against the previous event of the same gesture.
                previousX = (int) event.getX();
            }
            // Only ACTION_DOWN can report the event as consumed, and that is the view's own
            // result.
            return eventConsumed;
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The gallery is fixed to landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.drag_gallery);
		init();
	}

    /**
     * Initialize Drag Gallery activity views
     */
	private void init(){
		// The shot type selects the folder pair: 1 is single shot, 2 is best moment, 3 is fast
		// shot. Any other value leaves both paths null.
		shotType = getIntent().getExtras().getInt("shotType");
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
		
		LayoutInflater controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.FILL_PARENT);
		View drag_gallery_top_actions = controlInflater.inflate(R.layout.drag_gallery_top_actions, null);
		View drag_gallery_left = controlInflater.inflate(R.layout.drag_gallery_left, null);
		View drag_gallery_right = controlInflater.inflate(R.layout.drag_gallery_right, null);
		View drag_gallery_bottom = controlInflater.inflate(R.layout.drag_gallery_bottom, null);
		// Overlay layouts are stacked above the main layout in this order. The views found later
		// may come from any of them.
		addContentView(drag_gallery_top_actions, layoutParamsControl);
		addContentView(drag_gallery_left, layoutParamsControl);
		addContentView(drag_gallery_right, layoutParamsControl);
		addContentView(drag_gallery_bottom, layoutParamsControl);
		
		seekBarSCD = (SeekBar) findViewById(R.id.seekBarSCD);
		imageUri = (Uri) getIntent().getExtras().get("image_uri");
		imageName = (String) getIntent().getExtras().get("image_name");
		// This strips the thumbnail segment and the file scheme, turning a thumbnail URI into a
		// plain path to the full image.
		url = imageUri.toString().replace("/.thumbnails", "");
		url = url.replace("file:///", "");
		/**
         * Shot Type Check for FAST SHOT or SINGLE / BEST SHOT
         */
		if(shotType != 3){
			folderName  = (String) getIntent().getExtras()
	    			.get("image_folder_name");
			String path = folderPath + File.separator + folderName;
			File f = new File(path);
			// Files in the moment folder form the browsable set. For shot type 3, the set is only
			// the single named image. listFiles has no order, so they are sorted oldest first.
			imageFiles = f.listFiles(); 
			Arrays.sort(imageFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
				}
			});
		}else{

            /**
             * For FAST SHOT Check Image File in Directory
             */
			File f = new File(folderPath + File.separator + imageName);
			imageFiles = new File[1];
			imageFiles[0] = f; 
		}
		imageTotalCount = imageFiles.length;	
		textViewImageCount = (TextView) findViewById(R.id.textViewImageCount);

		/**
		 * Image Drag Gallery to Check Total Count of Images
		 * In Directory and set it on TextView or SeekBar
		 * Next Previous For Image Browsing
		 */
		if(shotType==2){
			// Only the best moment type shows browsing controls, the counter and the seek bar.
			drag_gallery_left.setVisibility(View.VISIBLE);
			drag_gallery_right.setVisibility(View.VISIBLE);
			textViewImageCount.setVisibility(View.VISIBLE);
			textViewImageCount.setText("1"+" Of "+imageTotalCount);
		}else{
			drag_gallery_left.setVisibility(View.INVISIBLE);
			drag_gallery_right.setVisibility(View.INVISIBLE);
			textViewImageCount.setVisibility(View.INVISIBLE);
			}
		
		//seekbargone
		if(shotType==2){
			seekBarSCD.setVisibility(View.VISIBLE);
			}else{
				seekBarSCD.setVisibility(View.GONE);
			}

        /**
         * Set Seekbar range from Total Image count: progress runs up to the last count shown
         */
		seekBarSCD.setMax(imageTotalCount);
		
		imageViewGalleryImg = (ImageView) findViewById(R.id.imageViewGalleryImg);
		imageViewGalleryImg.setOnTouchListener(touchListener);
		
		// The newest end of the array, index total - 1, is shown first as image "1".
		if (imageTotalCount > 0) {
			currentImageFullPath = imageFiles[imageTotalCount - 1]
					.getAbsolutePath();
		} else {
			Toast.makeText(this, "Folder Empty", Toast.LENGTH_SHORT).show();
			/**
			 * Delete Thumbnails
			 */
			File fileForDeleteThumbnails = new File(folderPathForThumbnails
					+ File.separator + folderName);
			Util.removeDirectory(fileForDeleteThumbnails);
			
			finish();
		}
		Bitmap bmp = BitmapFactory.decodeFile(currentImageFullPath);
		imageViewGalleryImg.setImageBitmap(bmp);
		
		/**
		 * Edit Button For Image Editing
		 */
		imageViewEdit = (ImageView) findViewById(R.id.imageViewEdit);
		imageViewEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The thumbnail is written before the editor starts, so the thumbnail folder
				// reflects the image being edited.
				createThumbnails();
				Intent gotoEditActivity = new Intent(DragGallery.this, ImageEditor.class);
				gotoEditActivity.putExtra("image_uri", currentImageFullPath);
				gotoEditActivity.putExtra("image_name", imageName );
            	// Fast shot images sit directly in the shot folder, so no subfolder name is passed
            	// for shot type 3.
            	if(shotType != 3){
            		gotoEditActivity.putExtra("image_folder_name", folderName);
            	}
    			gotoEditActivity.putExtra("shotType", shotType);
    			startActivity(gotoEditActivity);
			}
		});
		
		/**
		 * Next Button For Image Next
		 */
		imageViewNext = (ImageView) findViewById(R.id.imageViewNext);
		imageViewNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Next can go as high as imageTotalCount.
				if(imageNumber<imageTotalCount){
					imageNumber++;
					seekBarSCD.setProgress(imageNumber);
				}
			}
		});
		
		/**
		 * Previous Button For Image Previous
		 */		
		imageViewPrevious = (ImageView) findViewById(R.id.imageViewPrevious);
		imageViewPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous stops at 1, which is the first displayable count.
				if(imageNumber>1){
					imageNumber--;
					seekBarSCD.setProgress(imageNumber);
				}
			}
		});
		
		/**
		 * Seekbar Added
		 */
		addSeekBarListener();
	}
	
	/**
	 * Seekbar Listener
	 */
	private void addSeekBarListener(){
		try {
			seekBarSCD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					try {
						setImageCountOnText(progress);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});	
		} catch (Exception e) {
			
		}
	}

    /**
     * Set Image Count on TextView
     * @param imageCount
     */
	private void setImageCountOnText(int imageCount){		
		// Only counts from 1 to imageTotalCount are shown and become the current number, so
		// progress 0 changes neither the text, the image nor the number.
		if(imageCount<=imageTotalCount && imageCount>0){
			imageNumber=imageCount;
			textViewImageCount.setText(imageCount+" Of "+imageTotalCount);			
			setImageOnView(imageCount);
		}
	}

    /**
     * Set Image on ImageView From Directory through Seekbar and Browsing
     * @param imageCount
     */
	private void setImageOnView(int imageCount) {
		// Progress counts from the newest end of the file array: with 5 files, count 1 maps to
		// index 4 and count 5 maps to index 0. This matches the opening image, imageFiles[total -
		// 1], being shown as "1 Of N".
		String imagePath = imageFiles[imageTotalCount - imageCount].getAbsolutePath();
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		imageViewGalleryImg.setImageBitmap(bmp);
		currentImageFullPath = imagePath;
	}

    /**
     * Create Thumbnails for Image which store locally in Thumbnails Folder
     */
	private void createThumbnails() {
		// Any failure in decoding or writing is only logged, so the editor still opens without a
		// thumbnail.
		try {
			Bitmap b = BitmapFactory.decodeFile(currentImageFullPath);
			// The image is cropped and scaled to a 124x124 thumbnail, then written as JPEG at
			// quality 100.
			Bitmap thumbImage = ThumbnailUtils.extractThumbnail(b, 124, 124);
			String folderName = "";
			switch (shotType) {
			case 1:
				folderName = "/.SINGLE_SHOT";
				break;
			case 2:
				folderName = "/.BEST_MOMENT";
				break;
			case 3:
				folderName = "/.FAST_SHOT";
				break;
			default:
				break;
			}
			// The thumbnail path is built by inserting "/.thumbnails" after the shot folder. For
			// example, ".../.ValvaZa/.BEST_MOMENT/x/a.jpg" becomes
			// ".../.ValvaZa/.BEST_MOMENT/.thumbnails/x/a.jpg". If the source path does not
			// contain that segment, the original file path is returned unchanged.
			String currentImageUrlForThumbnails = currentImageFullPath.replace(
					".ValvaZa"+folderName, ".ValvaZa"+folderName+"/.thumbnails");
			Log.e("" + getClass(), "currentImageUrlForThumbnails:"
					+ currentImageUrlForThumbnails);
			FileOutputStream output = new FileOutputStream(
					currentImageUrlForThumbnails);
			thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.close();
		} catch (Exception e) {
			Log.e("" + getClass(), "createThumbnails():" + e.getMessage());
		}	
	}

    /**
     * Set Delete Dialog for Image Delete
     * @param v
     */
	public void deleteImage(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Are you sure to delete?");
		builder.setPositiveButton("Delete Image",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAndRefresh();
					}
				});
		builder.setNegativeButton("CANCEL", null);
		AlertDialog alert = builder.create();
		alert.show();

	}

    /**
     * Delete and Refresh Images from Directory In case of SINGLE SHOT, BEST MOMENT and FAST SHOT
     */
	protected void deleteAndRefresh() {
		
		File f;
		File d;
		
		
		switch (shotType) {
		/**
		 * Delete and Refresh Images of SINGLE SHOT
		 */
		case 1:	
		// For a single shot, the whole moment folder and its thumbnail folder are removed, not
		// just the current image.
		String dirPath = folderPath+File.separator+folderName;
	    f = new File(dirPath);
		Util.removeDirectory(f);
		
		/**
		 * Delete Thumbnails of SINGLE SHOT
		 */
		String dirPathForThumbnails = folderPathForThumbnails+File.separator+folderName;
		d = new File(dirPathForThumbnails);
		Util.removeDirectory(d);
		Toast.makeText(this, "Image deleted",Toast.LENGTH_SHORT).show();
		// Nothing of the moment is left to show, edit or share.
		finish();
		break;
		
		
		/**
		 * Delete and Refresh Images of BEST MOMENT
		 */
		case 2:	
		// For a best moment, only the displayed image is deleted.
		f = new File(currentImageFullPath);
		if (f != null) {
			System.out.println("ISDELETED1" + f.delete());
		}
		Toast.makeText(this, "Image deleted",Toast.LENGTH_SHORT).show();
		
		// The activity is restarted with the same intent so that init() rereads the folder and
		// recounts the images.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
		break;
	
	
			
		/**
		 * Delete and Refresh Images of FAST SHOT
		 */
		case 3:		
		// Fast shot deletes the image and its thumbnail by name, then closes the gallery.
		f = new File(folderPath+File.separator+imageName); 
		d = new File(folderPathForThumbnails+File.separator+imageName);
		
		if (f != null) {
			System.out.println("ISDELETED1" + f.delete());
		}
		if (d != null) {
			System.out.println("ISDELETED2" + d.delete());
		}
		finish();
		break;
		}
	}

    /**
     * Share Image from Drag Gallery
     * @param v
     */
	public void shareImage(View v) {
		File file = new File(currentImageFullPath);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		Log.e("shareImage", "Uri.fromFile( file ):"+Uri.fromFile( file ));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( file ));
		startActivity(Intent.createChooser(intent, "Share Image"));
	}	
}
