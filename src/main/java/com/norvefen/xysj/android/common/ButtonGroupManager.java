/*
 * Makes a set of views behave as a single-choice group, taken either from a ViewGroup's children
 * or from a given array. Each button stores its index as a tag and gets a click listener. Clicking
 * an unselected button moves the selection to it and then notifies the listener. mSelectPos holds
 * the selected index, with -1 meaning none. The constructors wire the buttons first and then apply
 * the default position, which is also reported to the listener once.
 */
package com.norvefen.xysj.android.common;

import android.view.View;
import android.view.ViewGroup;

public class ButtonGroupManager<T extends View> {
	public interface OnSelectedListener {
		public void onSelectedItem(int position, Object v);
	}

	private ViewGroup mButtonGroup;
	private T[] mButtons;
	private OnSelectedListener mSelectedListener;
	private int mDefaultPos;
	private int mSelectPos;

	public ButtonGroupManager(ViewGroup buttonGroup, int position,
			OnSelectedListener onSelectedListener) {
		mButtonGroup = buttonGroup;
		mDefaultPos = position;
		mSelectedListener = onSelectedListener;
		initButtons(mButtonGroup);
		initSelPosition();
	}

	public ButtonGroupManager(T[] mButtons, int position,
			OnSelectedListener onSelectedListener) {
		mDefaultPos = position;
		this.mButtons = mButtons;
		mSelectedListener = onSelectedListener;
		initButtons(mButtons);
		initSelPosition();
	}

	public void initButtons(T[] mButtons) {
		int count = mButtons.length;

		for (int i = 0; i < count; i++) {
			setButton(i);
		}
	}

	public void initButtons(ViewGroup mButtonGroup) {
		int count = mButtonGroup.getChildCount();
		// Every child is cast to T without a check, so the group must hold only views of that
		// type.
		mButtons = (T[]) new View[count];

		for (int i = 0; i < count; i++) {
			mButtons[i] = (T) mButtonGroup.getChildAt(i);

			setButton(i);
		}
	}
	
	public void enableButton() {
		if (mButtons != null) {
			int count = mButtons.length;

			for (int i = 0; i < count; i++) {
				mButtons[i].setEnabled(true);
				
			}
		}
	}
	
	private void initSelPosition() {
		mSelectPos = mDefaultPos;

		if (mDefaultPos != -1) {
			mButtons[mSelectPos].setSelected(true);
		}

		if (mSelectedListener != null) {
			// Fires even when the default is -1, and passes null as the view because no click
			// caused it.
			mSelectedListener.onSelectedItem(mDefaultPos, null);
		}
	}

	public View getButtonByIndex(int index) {
		if (index >= mButtons.length) {
			return null;
		} else {
			return mButtons[index];
		}
	}

	public int getSelPosition() {
		return mSelectPos;
	}

	public void clearClick() {
		if (mButtons != null) {
			int count = mButtons.length;
			for (int i = 0; i < count; i++) {
				mButtons[i].setSelected(false);
			}
			mSelectPos = -1;
		}
	}

	public void setButton(int index) {
		mButtons[index].setTag(index);
		mButtons[index].setSelected(false);

		mButtons[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read back from the tag set above, so these buttons' tags must not
				// be replaced elsewhere.
				int position = (Integer) v.getTag();
				if (mSelectPos != position) {
					setCurrentTabByPosi(position);
					if (mSelectedListener != null) {
						mSelectedListener.onSelectedItem(position, v);
					}
				}
			}
		});
	}

	/**
	 * Returns true only when the selection moved; unlike a click, this does not notify the
	 * listener.
	 */
	public boolean setCurrentTabByPosi(int position) {
		boolean isChange = false;
		if (mSelectPos != position) {
			if (mSelectPos != -1) {
				mButtons[mSelectPos].setSelected(false);
			}
			mButtons[position].setSelected(true);
			mSelectPos = position;
			isChange = true;
		}
		return isChange;
	}
}
