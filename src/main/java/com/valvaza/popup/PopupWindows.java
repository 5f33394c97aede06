package com.valvaza.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.valvaza.R;

/**
 * The popup window that the capture-mode, zoom and exposure popups share: a horizontal row of
 * items, shown below an anchor view and closed by a touch outside it or by dismiss().
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;
	// the row that the items are put into
	protected ViewGroup mTrack;
	private OnDismissListener mDismissListener;

	/**
	 * Only the horizontal layout exists; every caller asks for it (orientation 0).
	 */
	public PopupWindows(Context context) {
		mContext = context;
		// With a null parent the layout's own root params are dropped, so the window's
		// WRAP_CONTENT sizes decide its size.
		View rootView = LayoutInflater.from(context).inflate(R.layout.popup_horizontal, null);
		mTrack = (ViewGroup) rootView.findViewById(R.id.tracks);

		// The last argument makes the window focusable, so it takes key events such as back, which
		// closes it.
		mWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The listener may be unset; a dismiss then does nothing more.
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	protected View addItem(int layoutId) {
		// With attachToRoot false the item itself comes back rather than mTrack, which the
		// subclasses' casts rely on, and the next line adds it exactly once.
		View item = LayoutInflater.from(mContext).inflate(layoutId, mTrack, false);
		mTrack.addView(item);
		return item;
	}

	/**
	 * Puts a seek bar from 0 to max into the popup; each change of its position goes to
	 * onSeek.
	 */
	protected void addSeekBar(int layoutId, int max) {
		SeekBar seekBar = (SeekBar) addItem(layoutId);
		seekBar.setMax(max);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This also fires for changes made from code, since fromUser is ignored, so
				// setProgress reaches onSeek too.
				onSeek(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Does nothing here; the zoom and exposure popups override it.
	 */
	protected void onSeek(int progress) {
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
