package com.obbeto.tnguide.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that skips the next layout pass when a drawable of the same size replaces the current one.
 */
public class OptimisedImageView extends ImageView {

	private boolean mIgnoreNextRequestLayout = false;

	public OptimisedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The flag is set only when a different, non-null drawable replaces another. It is true when
	 * both have the same intrinsic size. On API 17 and above it stays false, so every layout
	 * request goes through.
	 */
	@Override
	public void setImageDrawable(Drawable newDrawable) {
		// Only applied below API 17
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Drawable oldDrawable = getDrawable();
			if (oldDrawable != null && newDrawable != null && oldDrawable != newDrawable) {
				int oldWidth = oldDrawable.getIntrinsicWidth();
				int oldHeight = oldDrawable.getIntrinsicHeight();
				/*
				 * If the new drawable has the same intrinsic size as the old one,
				 * the next layout request is ignored.
				 */
				mIgnoreNextRequestLayout = oldHeight == newDrawable.getIntrinsicHeight() && oldWidth == newDrawable.getIntrinsicWidth();
			}
		}
		super.setImageDrawable(newDrawable);
	}

	@Override
	public void requestLayout() {
		if (!mIgnoreNextRequestLayout) {
			super.requestLayout();
		}
		// Cleared after one call, so only the first layout request after a same-size swap is
		// skipped.
		mIgnoreNextRequestLayout = false;
	}
}
