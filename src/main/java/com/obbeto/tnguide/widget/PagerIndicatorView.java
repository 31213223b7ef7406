package com.obbeto.tnguide.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.obbeto.tnguide.R;

/**
 * Draws a row of circles, one per item, with the selected item drawn in
 * the selected colour and all others in the unselected colour.
 */
public class PagerIndicatorView extends View {

	protected int numberOfItems = 6;
	protected int itemSpacing = 12;
	protected int radius = 12;
	/**
	 * Zero-based index of the highlighted circle. A value outside 0..numberOfItems-1 highlights
	 * none.
	 */
	private int numberSelected = 3;
	private int unSelectedColour = getResources().getColor(R.color.unselected_item);
	/**
	 * Colour values: the defaults come from colour resources, the XML attributes may replace them.
	 */
	private int selectedColour = getResources().getColor(R.color.selected_item);

	// ================================================================================
	// CONSTRUCTORS
	// ================================================================================
	public PagerIndicatorView(Context context) {
		super(context);
	}

	public PagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PagerIndicatorView);

		// Attributes are read by index. The indices must match the attribute order declared for
		// R.styleable.PagerIndicatorView.
		radius = mTypedArray.getInt(R.styleable.PagerIndicatorView_radius, radius);
		numberOfItems = mTypedArray.getInt(R.styleable.PagerIndicatorView_numberOfItems, numberOfItems);
		numberSelected = mTypedArray.getInt(R.styleable.PagerIndicatorView_numberSelected, numberSelected);
		itemSpacing = mTypedArray.getInt(R.styleable.PagerIndicatorView_itemSpacing, itemSpacing);
		selectedColour = mTypedArray.getColor(R.styleable.PagerIndicatorView_selectedColour, selectedColour);
		unSelectedColour = mTypedArray.getColor(R.styleable.PagerIndicatorView_unselectedColour, unSelectedColour);
		mTypedArray.recycle();
	}

	// ================================================================================
	// PUBLIC API
	// ================================================================================

	public int getRadius() {
		return radius;
	}

	/**
	 * Sets the radius in pixels.
	 * 
	 * @param radius
	 */
	public void setRadius(int radius) {
		this.radius = radius;
		// Radius and item count change the measured size, so they request layout. A selection
		// change only redraws.
		requestLayout();
	}

	public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
		requestLayout();
	}

	public void setNumberSelected(int number) {
		this.numberSelected = number;
		invalidate();
	}

	/**
	 * Draws the items on the view.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int itemCount = numberOfItems;
		int itemLeftOffset = getPaddingLeft();

		// Layout params must be set. With MATCH_PARENT the row is centred: 6 items, radius 12 and
		// spacing 12 give 6*(12+24)=216, so a 300px width adds 42 to the left offset.
		if (getLayoutParams().width == LayoutParams.MATCH_PARENT) {
			final int totalWidth = numberOfItems * (itemSpacing + radius * 2);
			int emptySpace = getMeasuredWidth() - totalWidth;
			itemLeftOffset += emptySpace / 2;
		}

		for (int i = 0; i < itemCount; i++) {
			// Circle centre x is offset + i*(spacing+2r) + r; e.g. i=2, r=12, spacing 12, offset 0
			// gives 84.
			float xOffset = (itemSpacing * i) + (itemLeftOffset + (radius * 2 * i));
			float left = radius + xOffset;
			float top = radius + getPaddingTop();

			canvas.drawCircle(left, top, radius, getPaint(i));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width;
		if (getLayoutParams().width == LayoutParams.MATCH_PARENT) {
			// Try for a width based on our parent's size.
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			// Wrap width example: 6 circles of radius 12 with spacing 12 give 6*24 + 5*12 = 204,
			// plus horizontal padding.
			width = numberOfItems * (radius * 2) + (numberOfItems - 1) * itemSpacing + getPaddingLeft() + getPaddingRight();
		}

		// One circle diameter plus vertical padding.
		int height = radius * 2 + getPaddingBottom() + getPaddingTop();

		setMeasuredDimension(width, height);
	}

	// ================================
	// PRIVATE
	// ================================

	/**
	 * Returns a paint in the selected colour for the selected index, otherwise in the unselected colour.
	 * 
	 * @param index
	 * @return
	 */
	private Paint getPaint(int index) {
		int colour = index == numberSelected ? selectedColour : unSelectedColour;
		// A new Paint is created for every circle on every draw.
		Paint p = new Paint();
		p.setColor(colour);
		return p;
	}

}
