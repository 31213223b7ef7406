package com.obbeto.tnguide.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.helpers.DragListener;
import com.obbeto.tnguide.helpers.DropListener;
import com.obbeto.tnguide.helpers.RemoveListener;

/**
 * A ListView whose rows can be reordered by dragging their visible R.id.move handle. The
 * dragged row is drawn as an image following the finger; on release the DropListener gets the
 * start and end positions.
 */
public class DragNDropListView extends ListView {

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragListener dragListener;

	private View dragItem;
	private Bitmap dragBitmap;
	private int startPosition = INVALID_POSITION;
	private int dragY;
	/**
	 * Distance from the row's top to the touch point, so the image keeps its grip.
	 */
	private int dragOffset;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragItem == null)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragY = y;
				if (dragListener != null)
					dragListener.onDrag(x, y, this);
				// Scrolls while the row is held near the top or bottom edge.
				if (y < getHeight() / 6)
					smoothScrollBy(-getHeight() / 20, 0);
				else if (y > getHeight() * 5 / 6)
					smoothScrollBy(getHeight() / 20, 0);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int endPosition = pointToPosition(x, Math.max(0, Math.min(y, getHeight() - 1)));
				if (endPosition == INVALID_POSITION)
					endPosition = getCount() - 1;
				View item = dragItem;
				int from = startPosition;
				dragItem = null;
				dragBitmap = null;
				startPosition = INVALID_POSITION;
				if (dragListener != null)
					dragListener.onStopDrag(item);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null)
					dropListener.onDrop(from, endPosition);
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * Starts a drag when the touch hits the visible move handle of a row.
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return false;
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.move);
		if (handle == null || !handle.isShown())
			return false;
		Rect hit = new Rect();
		handle.getDrawingRect(hit);
		offsetDescendantRectToMyCoords(handle, hit);
		if (!hit.contains(x, y))
			return false;

		dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		dragItem = row;
		startPosition = position;
		dragY = y;
		dragOffset = y - row.getTop();
		if (dragListener != null)
			dragListener.onStartDrag(row);
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null)
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffset, null);
	}
}
