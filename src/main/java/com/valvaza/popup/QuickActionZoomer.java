/*
 * Zoom popup: one seek bar from 0 to maxZoom, added by addActionItem; the base class calls onSeek
 * for every position change, programmatic ones included, and this class forwards the position to
 * its listener when one is set.
 */
package com.valvaza.popup;

import android.content.Context;

import com.valvaza.R;

/**
 * The zoom popup: a seek bar from 0 to the camera's max zoom.
 */
public class QuickActionZoomer extends PopupWindows {
	private OnActionItemClickListener mItemClickListener;

	public QuickActionZoomer(Context context, int orientation) {
		super(context);
	}

	public void addActionItem(int maxZoom) {
		addSeekBar(R.layout.action_item_horizontal_zoomer, maxZoom);
	}

	@Override
	protected void onSeek(int progress) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(this, progress);
		}
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickActionZoomer source, int itemId);
	}
}
