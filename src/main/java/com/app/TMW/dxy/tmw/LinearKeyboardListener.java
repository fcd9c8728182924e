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

			// A height gain of 110px or more means the keyboard went away
			if ((oldSpec - newSpec) > -110 || newSpec - oldSpec <= 80) {
				 
				// Any change short of a 110px gain lands here, including an unchanged height.
				// Example: 1000 to 1100 is shown, 1000 to 1110 is hidden.
				onSoftKeyboardListener.onShown();
			} else {
				 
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
