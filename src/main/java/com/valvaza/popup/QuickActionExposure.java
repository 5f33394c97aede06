/*
 * Exposure popup: the shared horizontal window with one seek bar added by addActionItem; each
 * position change reaches onSeek below and goes on to the listener, or is dropped while none is
 * set.
 */
package com.valvaza.popup;

import android.content.Context;

import com.valvaza.R;

/**
 * The exposure popup: a seek bar whose positions are the exposure steps.
 */
public class QuickActionExposure extends PopupWindows {
	private OnActionItemClickListener mItemClickListener;

	/**
	 * orientation is ignored; the base constructor always builds the horizontal layout.
	 */
	public QuickActionExposure(Context context, int orientation) {
		super(context);
	}

	public void addActionItem(int max) {
		addSeekBar(R.layout.action_item_horizontal_exposure, max);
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
		void onItemClick(QuickActionExposure source, int progress);
	}
}
