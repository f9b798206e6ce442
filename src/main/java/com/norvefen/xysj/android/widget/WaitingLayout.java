package com.norvefen.xysj.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvefen.xysj.android.R;

/**
 * Wraps a content view with a progress state and a result view (id container_response) that shows
 * an error or empty message; a tap on the result view goes to the listener set with
 * setOnClickToResponseView, usually to retry.
 */
public class WaitingLayout extends FrameLayout {

	private View mContent;
	private final View mProgress;
	private final TextView mResponse;

	public WaitingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.widget_waiting_layout, this, true);
		mProgress = findViewById(R.id.widget_progress);
		mResponse = (TextView) findViewById(R.id.container_response);
	}

	/** Puts the content under this layout and returns this layout, to be used as the view. */
	public View onBindToRoot(View content) {
		mContent = content;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return this;
	}

	public View onBindToRoot(int layoutId) {
		return onBindToRoot(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public void setOnClickToResponseView(View.OnClickListener listener) {
		mResponse.setOnClickListener(listener);
	}

	/** Hides the content and the result view while loading. */
	public void showProgressView() {
		show(mProgress);
	}

	/** Shows the content again. */
	public void closeProgressView() {
		show(mContent);
	}

	/** @return whether the progress state is shown */
	public boolean isShowing() {
		return mProgress.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the message in place of the content.
	 * @param iconId a drawable shown above the message, or 0 / -1 for none
	 */
	public void showResultView(int iconId, String message) {
		mResponse.setText(message);
		mResponse.setCompoundDrawablesWithIntrinsicBounds(0, iconId > 0 ? iconId : 0, 0, 0);
		show(mResponse);
	}

	private void show(View shown) {
		mProgress.setVisibility(shown == mProgress ? View.VISIBLE : View.GONE);
		mResponse.setVisibility(shown == mResponse ? View.VISIBLE : View.GONE);
		if (mContent != null) {
			mContent.setVisibility(shown == mContent ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
