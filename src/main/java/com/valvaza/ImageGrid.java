/*
 * Shows a full-screen grid of thumbnails for one of three capture types, chosen by the "shotType"
 * extra, and lets the user open, select and delete them. init picks the original and thumbnail
 * folders for the type. getImageUri then fills the parallel arrays imageUri, imageNames and
 * folderNames from the thumbnail folder, and ImageAdapter draws one cell per entry of imageUri.
 * Types 1 and 2 keep each image as a subfolder, so deletion removes the matching folder in both
 * trees; type 3 keeps flat files, so deletion removes the matching file name in both trees. After
 * a deletion the activity restarts itself through refreshPhotos so the arrays are rebuilt from
 * disk.
 */
package com.valvaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvaza.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageGrid extends Activity {
	private static String tag = "ImageGrid";
	private String folderPath;
	private String folderPathForThumbnails;
	//1=Single Shot; 2=Best Moment; 3=Fast Shot; 
	private int shotType;
	private ImageAdapter imageAdapter;

	private GridView gridView;
	/**
	 * Thumbnail URIs, one per grid cell; index i also addresses imageNames[i] and, for types 1 and
	 * 2, folderNames[i]. It is null when the thumbnail folder listing fails.
	 */
	Uri[] imageUri;
	private String imageNames[];
	private String folderNames[];
	/**
	 * Position of the last long-pressed cell, kept so the context menu callback knows which image
	 * to act on; -1 until a long press happens.
	 */
	int selectedImagePosition = -1;
	/**
	 * Label for the context menu item and the confirm button; onContextItemSelected matches the
	 * chosen item by this same text, so both must come from this field.
	 */
	String btnDeleteText = "Delete";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_grid);

		// Get Type of gallery [1,2 or 3]
		Bundle extras = getIntent().getExtras();
		// Values other than 1, 2 or 3 match no case in init and leave both folder paths unset.
		shotType = extras.getInt("shotType");
		init();
		Log.e("", "shotType:" + shotType);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// init also runs from onCreate, and onResume follows onCreate, so the first start lists
		// the folder twice; each pass builds a new adapter, which clears any checkbox selection.
		init();
	}

	private void init() {
		// Choose Folder for the type of Image gallery
		switch (shotType) {
		case 1:
			folderPathForThumbnails = Util.IMAGE_FOLDER_SINGLE_SHOT_FOR_THUMBNAILS;
			folderPath = Util.IMAGE_FOLDER_FOR_SINGLE_SHOT;
			break;
		case 2:
			folderPathForThumbnails = Util.IMAGE_FOLDER_BEST_MOMENT_FOR_THUMBNAILS;
			folderPath = Util.IMAGE_FOLDER_FOR_BEST_MOMENT;
			btnDeleteText = "Delete All";
			break;
		case 3:
			folderPathForThumbnails = Util.IMAGE_FOLDER_FAST_SHOT_FOR_THUMBNAILS;
			folderPath = Util.IMAGE_FOLDER_FOR_FAST_SHOT;
			break;
		}
		
		// Also fills imageNames and folderNames as a side effect, so it must run before the
		// adapter is attached and before any click reads those arrays.
		imageUri = getImageUri(shotType);

		// The placeholder shows only while there is no image, so it goes again when images appear
		// later in the same activity.
		if (imageUri == null || imageUri.length <= 0) {
			findViewById(R.id.imageViewNoImage).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.imageViewNoImage).setVisibility(View.GONE);
		}
		
		gridView = (GridView) findViewById(R.id.gridview);
		imageAdapter = new ImageAdapter(this);

		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openDragGallery(position);
			}
		});

		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Records the cell before the menu opens; returning false leaves the press
				// unhandled, so the grid falls through to the context menu registered below.
				selectedImagePosition = position;
				return false;
			}
		});
		registerForContextMenu(gridView);
	}

	private void openDragGallery(int position) {
		Log.d(tag, "openDragGallery start");

		Intent intent = new Intent(this, DragGallery.class);
		intent.putExtra("image_uri", imageUri[position]);
		intent.putExtra("image_name", imageNames[position]);
		// Fast Shot lists flat files and never fills folderNames, so reading it here for type 3
		// would fail on a null array.
		if (shotType != 3) {
			intent.putExtra("image_folder_name", folderNames[position]);
		}
		intent.putExtra("shotType", shotType);
		startActivity(intent);

		Log.d(tag, "openDragGallery end");
	}

	protected void deleteImage(final int position) {
		// Pop Up for confirming the deletion
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		// For type 2 btnDeleteText is "Delete All", so both the prompt and the button use that
		// wording.
		builder.setMessage("Are you sure to " + btnDeleteText + " Image?");
		builder.setPositiveButton(btnDeleteText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int number) {
				// true makes deleteAndRefresh restart the activity once this single entry is gone.
				deleteAndRefresh(position, true);
			}
		});
		builder.setNegativeButton("CANCEL", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void refreshPhotos() {
		Intent intent = getIntent();
		// Restarts with the same intent, so shotType survives and init re-reads the folders from
		// disk; code after the caller's call to this method still runs after finish returns.
		finish();
		startActivity(intent);

	}

	/**
	 * position indexes the arrays built by getImageUri; passing false for isRefreshNeed lets a
	 * batch delete several positions against those unchanged arrays and restart once at the end.
	 */
	protected void deleteAndRefresh(int position, boolean isRefreshNeed) {
		// Fast Shot images are single files; the other types are stored as folders
		if (shotType == 3) {
			// Delete Original Image
			String imageName = imageNames[position];
			// The original and its thumbnail share one file name, so a single entry of imageNames
			// locates both.
			File file = new File(folderPath + File.separator + imageName);
			// Delete Thumbnail
			File fileForThumbnail = new File(folderPathForThumbnails + File.separator + imageName);

			if (file != null) {
				boolean isDeletedOrig = file.delete();
				System.out.println("ISDELETED1" + isDeletedOrig);
			}

			if (fileForThumbnail != null) {
				boolean isDeletedThumb = fileForThumbnail.delete();
				System.out.println("ISDELETED2" + isDeletedThumb);
			}

			if (isRefreshNeed) {
				refreshPhotos();
			}
		} else {
			String folderImagePath = folderPath + File.separator + folderNames[position];
			File folderImage = new File(folderImagePath);
			// Removes the whole per-image folder under the originals tree; folderNames[position]
			// is the folder name, not the file name.
			boolean isDeleted = Util.removeDirectory(folderImage);
			if (isDeleted) {
				Toast.makeText(this, "Image deleted", Toast.LENGTH_SHORT).show();
				if (isRefreshNeed) {
					// refreshPhotos does not stop this method, so the thumbnail folder below is
					// still removed.
					refreshPhotos();
				}
			} else {
				Toast.makeText(this, "Image deletion failed", Toast.LENGTH_SHORT).show();
			}
			String folderImagePathThumbnail = folderPathForThumbnails + File.separator + folderNames[position];
			File folderImageThumbnail = new File(folderImagePathThumbnail);
			boolean isDeletedThumbFolder = Util.removeDirectory(folderImageThumbnail);
			// Restarts when only the thumbnail folder went away, so the grid drops an entry whose
			// original could not be deleted; when both went, the restart was already requested
			// above.
			if (isDeletedThumbFolder && !isDeleted) {
				if (isRefreshNeed) {
					refreshPhotos();
				}
			}
		}
	}

	public void btnSelectALL(View v) {
		imageAdapter.selectAll();
		// The adapter's sparse array drives cells drawn later; setVisibleCheckBox updates the
		// cells already on screen, which would otherwise keep their old state.
		setVisibleCheckBox(true);
	}

	public void btnDeselectALL(View v) {
		imageAdapter.deselectAll();
		setVisibleCheckBox(false);
	}

	private void setVisibleCheckBox(boolean checked) {

		try {
			// getChildCount covers only the cells currently laid out, not every position; each
			// setChecked fires the adapter's listener, which writes the same value back into its
			// array.
			for (int i = 0; i < gridView.getChildCount(); i++) {

				View view = gridView.getChildAt(i);
				System.out.println(i + ": all :" + view);

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
				checkBox.setChecked(checked);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btnDeleteSelectedClick(View v) {
		// Positions are captured before the dialog and stay valid inside the loop, because the
		// arrays are not rebuilt until refreshPhotos runs.
		final ArrayList<Integer> positions = imageAdapter.getCheckedItemsPositions();
		final int selectedImageCount = imageAdapter.getCheckedItemsCount();

		if (selectedImageCount > 0) {
			// Pop Up for confirming the deletion
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage("Are you sure to delete Selected " + positions.size() + " Image(s)?");
			builder.setPositiveButton("Delete Selected", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int number) {
					for (int i : positions) {
						// false suppresses the per-item restart so the loop can finish; a single
						// restart follows the loop.
						deleteAndRefresh(i, false);
					}
					refreshPhotos();
				}
			});
			builder.setNegativeButton("CANCEL", null);
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			Toast.makeText(ImageGrid.this, "Please choose atleast one Image to delete", Toast.LENGTH_LONG).show();
		}
	}

	private Uri[] getImageUri(int shotType) {
		Uri[] imageUri = null;
		// Types 1 and 2: each subfolder of the thumbnail folder is one image, shown by the first
		// file listFiles returns for it.
		if (shotType != 3) {
			List<String> folderNameList = dirlist(folderPathForThumbnails);
			imageUri = new Uri[folderNameList.size()];
			imageNames = new String[folderNameList.size()];
			folderNames = new String[folderNameList.size()];// This Array is used for ImageUri Array index relation
			for (int i = 0; i < folderNameList.size(); i++) {
				File f = new File(folderPathForThumbnails + "/" + folderNameList.get(i));
				FileListFilter filter = new FileListFilter();
				File[] files = f.listFiles(filter);
				// A null listing for any one entry, for example a plain file among the folders,
				// turns the whole result into null, and the empty placeholder is shown.
				if (files == null) {
					return null;
				} else if (files.length > 0) {
					imageUri[i] = Uri.fromFile(files[0]);
					imageNames[i] = files[0].getName();

				}
				folderNames[i] = folderNameList.get(i);
			}
		} else {
			try {
				// Type 3: each file in the thumbnail folder is one image.
				File f = new File(folderPathForThumbnails);
				FileListFilter filter = new FileListFilter();
				File[] files = f.listFiles(filter);

				// Show latest image First
				if (files != null) {
					// Sorts by lastModified, newest first: files stamped 100 and 200 come out as
					// 200 then 100, and equal stamps compare as 0.
					Arrays.sort(files, new Comparator<File>() {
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
					imageUri = new Uri[files.length];
					imageNames = new String[files.length];

					for (int i = 0; i < files.length; i++) {
						imageUri[i] = Uri.fromFile(files[i]);
						imageNames[i] = files[i].getName();
					}
				}
			} catch (Exception e) {
				// Any failure while listing or sorting yields no images rather than a partial
				// array.
				imageUri = null;
			}
		}
		return imageUri;
	}

	/**
	 * This function reads the directory and gets all the folders List.
	 */

	private List<String> dirlist(String path) {
		// Returns an empty list, never null, when the path cannot be listed, so callers can size
		// arrays from it directly.
		List<String> dirList = new ArrayList<String>();
		File dir = new File(path);
		// The filter drops only the .crops and .thumbnails entries; every other entry, plain files
		// included, is kept.
		String[] children = dir.list(new FileListFilter());
		if (children == null) {
			Log.e(tag, "Specified directory does not exist or is not a directory.");
		} else {
			for (int i = 0; i < children.length; i++) {

				dirList.add(children[i]);
			}
		}
		return dirList;
	}

	/**
	 * Share Image With various Application
	 */
	private void shareImage(Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		// Typed as JPEG and offered through a chooser; the stream is whatever URI the caller
		// passes.
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	/*
	 * Callback method for OnLongClickevent register for Long click
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Action");
		// The single item takes the grid's id and the current btnDeleteText as its title.
		menu.add(0, v.getId(), 0, btnDeleteText);
	}

	/**
	 * Handle the callback of long click of image
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle() == "Share") {
			shareImage(imageUri[selectedImagePosition]);
		} else if (item.getTitle().equals(btnDeleteText)) {

			// Acts on the cell stored by the long-press listener, which runs before this menu
			// appears.
			deleteImage(selectedImagePosition);
		} else {
			// Returning false leaves titles not handled here to other handlers.
			return false;
		}
		return true;
	}

	/**
	 * Rejects the .crops and .thumbnails entries by exact name; every other name, and null, is
	 * accepted.
	 */
	class FileListFilter implements FilenameFilter {
		public boolean accept(File directory, String filename) {
			boolean fileOK = true;

			if (filename != null) {
				if (filename.equals(".crops") || filename.equals(".thumbnails")) {
					fileOK = false;
					Log.e("ImageGrid", "Rejected File filename:" + filename);
				}
			}
			return fileOK;
		}
	}

	class ImageFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return true;
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		/**
		 * Checked state per position; missing keys read as false, so unchecked is the default.
		 */
		SparseBooleanArray mSparseBooleanArray;

		public ImageAdapter(Context c) {

			context = c;
			mInflater = LayoutInflater.from(c);
			mSparseBooleanArray = new SparseBooleanArray();
		}

		public ArrayList<Integer> getCheckedItemsPositions() {
			ArrayList<Integer> checkedPositions = new ArrayList<Integer>();

			// Scans 0 to getCount()-1, so any keys beyond the current image count are ignored.
			for (int i = 0; i < getCount(); i++) {
				System.out.println("ImageAdapter : " + mSparseBooleanArray.get(i));
				if (mSparseBooleanArray.get(i)) {
					checkedPositions.add(i);
				}
			}
			return checkedPositions;
		}

		public int getCheckedItemsCount() {
			int count = 0;
			for (int i = 0; i < getCount(); i++) {
				if (mSparseBooleanArray.get(i)) {
					count++;
				}
			}
			return count;
		}

		public int getCount() {
			// No images are loaded when the folder is missing
			return imageUri == null ? 0 : imageUri.length;
		}

		public Object getItem(int position) {
			// Items are identified only by position; the data lives in the activity's arrays.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Inflates only when the grid hands over no recycled cell; otherwise the old cell
				// is rebound below.
				convertView = mInflater.inflate(R.layout.row_multiphoto_item, null);

			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);

			// Group onClickListener with Image View
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					openDragGallery(position);

				}
			});

			CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			// The tag is set before setChecked, so if the shared listener fires for a recycled box
			// it writes to this position the value the position already holds.
			mCheckBox.setTag(position);
			mCheckBox.setChecked(mSparseBooleanArray.get(position));
			mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

			// Decodes the thumbnail from its URI on the UI thread each time the cell is bound.
			imageView.setImageURI(imageUri[position]);

			return convertView;
		}

		OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the position from the tag, because one listener instance serves every
				// checkbox.
				mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
			}
		};

		public void selectAll() {

			// Marks positions 0 to getCount()-1; the activity updates the boxes already on screen
			// separately.
			for (int i = 0; i < getCount(); i++) {
				mSparseBooleanArray.put(i, true);
			}

		}

		public void deselectAll() {

			for (int i = 0; i < getCount(); i++) {
				mSparseBooleanArray.put(i, false);
			}

		}
	}
}
