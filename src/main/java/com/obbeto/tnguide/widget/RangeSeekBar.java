package com.obbeto.tnguide.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a range between an absolute minimum and maximum.
 *
 * @param <T> the number type of the values, e.g. Integer.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMinValue;
	private final T absoluteMaxValue;
	/**
	 * Selected values as fractions of the absolute range, from 0 to 1.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;
	/**
	 * The thumb being dragged: 0 none, 1 min, 2 max.
	 */
	private int pressedThumb = 0;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	public void setSelectedMinValue(T value) {
		normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
		invalidate();
	}

	private double valueToNormalized(T value) {
		double range = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
		return range == 0 ? 0d : (value.doubleValue() - absoluteMinValue.doubleValue()) / range;
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double v = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
		Number n;
		if (absoluteMinValue instanceof Integer)
			n = (int) Math.round(v);
		else if (absoluteMinValue instanceof Long)
			n = Math.round(v);
		else if (absoluteMinValue instanceof Float)
			n = (float) v;
		else
			n = v;
		return (T) n;
	}

	private float normalizedToScreen(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		double width = getWidth() - 2 * thumbRadius;
		return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? 200 : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (2 * thumbRadius + lineHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		for (int thumb = 1; thumb <= 2; thumb++) {
			paint.setColor(pressedThumb == thumb ? Color.rgb(51, 181, 229) : Color.WHITE);
			canvas.drawCircle(thumb == 1 ? minX : maxX, centerY, thumbRadius - 1, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// the nearer thumb is taken; on a tie the one that can still move towards x
				float minDistance = Math.abs(x - normalizedToScreen(normalizedMinValue));
				float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
				if (minDistance > 2 * thumbRadius && maxDistance > 2 * thumbRadius)
					return false;
				if (minDistance < maxDistance || (minDistance == maxDistance && x < normalizedToScreen(normalizedMinValue)))
					pressedThumb = 1;
				else
					pressedThumb = 2;
				setPressed(true);
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				trackTouch(x);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != 0) {
					trackTouch(x);
					if (notifyWhileDragging && listener != null)
						listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != 0) {
					trackTouch(x);
					pressedThumb = 0;
					setPressed(false);
					invalidate();
					if (listener != null)
						listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
				break;
		}
		return true;
	}

	private void trackTouch(float x) {
		double normalized = screenToNormalized(x);
		if (pressedThumb == 1)
			normalizedMinValue = Math.min(normalized, normalizedMaxValue);
		else
			normalizedMaxValue = Math.max(normalized, normalizedMinValue);
		invalidate();
	}
}
