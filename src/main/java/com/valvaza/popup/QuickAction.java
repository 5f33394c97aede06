package com.valvaza.popup;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvaza.R;

/**
 * The capture-mode popup: single shot, best moment and fast shot as radio buttons.
 */
public class QuickAction extends PopupWindows {
	private OnActionItemClickListener mItemClickListener;

	/**
	 * orientation is ignored; the layout is always the horizontal one.
	 */
	public QuickAction(Context context, int orientation) {
		super(context);
	}

	/**
	 * Puts the three modes into the popup, the one whose id is selectedItemId checked.
	 */
	public void addActionItem(int selectedItemId) {
		// The layout's root must be a RadioGroup, or this cast fails.
		RadioGroup radioGroup = (RadioGroup) addItem(R.layout.action_item_horizontal);
		radioGroup.check(selectedItemId);
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// A click listener, not a check-change one, so tapping the mode that is already
			// checked still reports it.
			radioGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						// Every child of the group must be a RadioButton for this cast.
						mItemClickListener.onItemClick(QuickAction.this, (RadioButton) v);
					}
				}
			});
		}
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, RadioButton radioButton);
	}
}
