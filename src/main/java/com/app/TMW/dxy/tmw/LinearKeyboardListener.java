package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearKeyboardListener extends LinearLayout {

	private OnSoftKeyboardListener onSoftKeyboardListener;

	public LinearKeyboardListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearKeyboardListener(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This runs before super.onMeasure, so getMeasuredHeight still holds the previous pass's
		// height (0 on the first pass).
		if (onSoftKeyboardListener != null) {
			final int newSpec = View.MeasureSpec.getSize(heightMeasureSpec);

			final int oldSpec = getMeasuredHeight();

			// A height loss of more than 80px means the keyboard came up, and a height gain of
			// 110px or more that it went away. Smaller changes, an unchanged height among them,
			// tell nothing. Example: 1000 to 900 is shown, 900 to 1010 is hidden.
			if ((oldSpec - newSpec) > 80) {
				 
				onSoftKeyboardListener.onShown();
			} else if (newSpec - oldSpec >= 110) {
				 
				onSoftKeyboardListener.onHidden();
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		this.onSoftKeyboardListener = listener;
	}

	public interface OnSoftKeyboardListener {

		void onShown();

		void onHidden();
	}

}
