package com.obbeto.tnguide.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, starting from the size it was given, until the text
 * fits its bounds without breaking a word. Re-adjusting can be switched off to keep the size
 * found.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private boolean reAdjustEnabled = true;
	private boolean needsResize = true;
	private float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public void setReAdjustEnabled(boolean enabled) {
		reAdjustEnabled = enabled;
		needsResize = true;
		requestLayout();
	}

	/**
	 * Takes pixels, so that setTextSize(getTextSize()) keeps the current size.
	 */
	@Override
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		needsResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		needsResize = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			needsResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (reAdjustEnabled && needsResize) {
			needsResize = false;
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
		}
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (text == null || text.length() == 0 || width <= 0 || height <= 0)
			return;
		float minSize = MIN_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minSize && !fits(text, paint, width, height)) {
			size = Math.max(minSize, size - 1);
			paint.setTextSize(size);
		}
		// super keeps maxTextSize as the starting point for the next fit
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(CharSequence text, TextPaint paint, int width, int height) {
		for (String word : text.toString().split("\\s+")) {
			if (paint.measureText(word) > width)
				return false;
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		return layout.getHeight() <= height;
	}
}
