/*
 * Shows three tiles, one per capture type, each with the newest image of its folder, and opens
 * ImageGrid with the matching shotType (1, 2 or 3) when a tile is tapped. LoadImagesAsyncTask
 * shows a progress dialog and runs refreshImages on a background thread to decode the three
 * bitmaps into fields. It then sets them on the tiles in onPostExecute. Single Shot and Best
 * Moment use the newest subfolder and then its newest file; Fast Shot uses its newest file
 * directly. A tile whose folder yields nothing falls back to the bundled gallery drawable.
 */
package com.valvaza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valvaza.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class KaptureGallery extends Activity implements View.OnClickListener{

	// Progress Dialog
	ProgressDialog pDialog;
	
	// Dialog id of the loading progress dialog
    public static final int loading_progress_bar = 0;
    
	private static String tag="KaptureGallery";
	private ImageView imageViewSingleShot;
	private ImageView imageViewBestMoments;
	private ImageView imageViewFastShot;
	/**
	 * Written on the background thread by refreshImages and read on the UI thread in
	 * onPostExecute, which AsyncTask runs after doInBackground returns.
	 */
	Bitmap bitmapSS=null;
	Bitmap bitmapBM=null;
	Bitmap bitmapFS=null;
	Bitmap bitmapGallery;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_three_folder);
        init();
    }
	

	private void init() {
		imageViewSingleShot=(ImageView) findViewById(R.id.imageViewSingleShot);
		imageViewBestMoments=(ImageView) findViewById(R.id.imageViewBestMoments);
		imageViewFastShot=(ImageView) findViewById(R.id.imageViewFastShot);
		// Decoded once here and reused as the fallback bitmap for any tile without an image.
		bitmapGallery = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
		imageViewSingleShot.setOnClickListener(this);
		imageViewBestMoments.setOnClickListener(this);
		imageViewFastShot.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onResume follows onStart, so each start runs two loads; each task rereads the folders
		// and overwrites the three bitmaps.
		new LoadImagesAsyncTask().execute();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new LoadImagesAsyncTask().execute();
		
	}
	
    private void refreshImages()
    {
    	  String folderPath=Util.IMAGE_FOLDER_FOR_SINGLE_SHOT;
    	  // Two calls: the first returns the newest subfolder, the second the newest file inside
    	  // it.
    	  String imagePath=getLastImagePath(folderPath);
    	  if(imagePath!=null){
    	  String folderImagePath=getLastImagePath(imagePath);
    	  
    	  if(folderImagePath!=null){
    		  
    		  bitmapSS = BitmapFactory.decodeFile(folderImagePath);
        }else{
          	  bitmapSS=bitmapGallery;
    	 }
    	  
    	
    	  }else{
          	  bitmapSS=bitmapGallery;
	      }
    	  
    	  
        folderPath=Util.IMAGE_FOLDER_FOR_BEST_MOMENT;
        imagePath=getLastImagePath(folderPath);
      if(imagePath!=null){
	 String folderImagePath=getLastImagePath(imagePath);
	   if(folderImagePath!=null){
	       bitmapBM = BitmapFactory.decodeFile(folderImagePath);
	   }else{
         	  bitmapBM=bitmapGallery;
   	     }
	  
	 
	   }else{
         	  bitmapBM=bitmapGallery;
         }
       folderPath=Util.IMAGE_FOLDER_FOR_FAST_SHOT;
       imagePath=getLastImagePath(folderPath);
       if(imagePath!=null){
    	   // Fast Shot stores files directly, so the newest entry is itself the image.
    	   bitmapFS = BitmapFactory.decodeFile(imagePath);
       }else{
       	  bitmapFS=bitmapGallery;
      }
      
   
    	
    	
    }
	
	
    
	/**
	 * Returns the absolute path of the most recently modified entry, file or folder, in
	 * folderPath, or null on any exception: a missing folder gives a null list and an empty one
	 * has no index 0, so both cases end in the catch.
	 */
	private String getLastImagePath(String folderPath) {
		
			
			File[] folderListImage=null; 
			try {
			  File f = new File(folderPath);
			  FileListFilter filter = new FileListFilter();
		      folderListImage = f.listFiles(filter);
			
			
			// Show latest image First
			if (folderListImage != null) {
				// Newest first by lastModified, so index 0 is the latest entry.
				Arrays.sort(folderListImage, new Comparator<File>() {
					public int compare(File o1, File o2) {

						if (o1.lastModified() > o2.lastModified()) {
							return -1;
						} else if (o1.lastModified() < o2.lastModified()) {
							return 1;
						} else {
							return 0;
						}
					}
				});
			}
			File file=folderListImage[0];
			Log.e("LastImage Path", file.getAbsolutePath());
			return file.getAbsolutePath();
			} catch (Exception e) {
			    return null;
			}

			
			
		}
		

	
	/**
	 * Same exact-name rejection of .crops and .thumbnails as in ImageGrid.
	 */
	class FileListFilter implements FilenameFilter {
		public boolean accept(File directory, String filename) {
			boolean fileOK = true;

			if (filename != null) {
				if (filename.equals(".crops") || filename.equals(".thumbnails")) {
					fileOK = false;
					Log.e("Rejected File:", "filename:" + filename);
				}
			}
			return fileOK;
		}
	}

	class LoadImagesAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			showDialog(loading_progress_bar);

		}

		protected Void doInBackground(Void... params) {
			refreshImages();

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, so the views can be touched here.
			imageViewSingleShot.setImageBitmap(bitmapSS);
			imageViewBestMoments.setImageBitmap(bitmapBM);
			imageViewFastShot.setImageBitmap(bitmapFS);
			// dismiss the dialog after loading the images
			dismissDialog(loading_progress_bar);

		}

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewSingleShot:
			startImageGallery(1);
			break;
		case R.id.imageViewBestMoments:
			startImageGallery(2);
			break;
		case R.id.imageViewFastShot:
			startImageGallery(3);
			break;
		default:
			break;
		}
	}
	
	private void startImageGallery(int shotType) {
		Intent intent = new Intent(this, ImageGrid.class);
		intent.putExtra("shotType", shotType);
		startActivity(intent);
	}
	@Override
    public void onBackPressed() {
		// Go back.
		finish();
		// Replaces the default back action: this screen finishes and MagicCam is started.
		startActivity(new Intent(this, MagicCam.class));
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Managed dialogs are created once per id and reused on later showDialog calls; it is
        // cancelable, so the user can dismiss it before loading ends.
        case loading_progress_bar:
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Refreshing...");
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(true);
            pDialog.show();
            dialog = pDialog;
            break;
        }
        return dialog;
	}

	
	
}
