/*
 * Callback contract for dragging a list row: one start, any number of moves with the touch point,
 * then one stop.
 */
package com.obbeto.tnguide.helpers;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	/**
	 * Called with the row view when dragging it starts.
	 */
	void onStartDrag(View itemView);

	/**
	 * Called on every move with the touch position in the list's coordinates.
	 */
	void onDrag(int x, int y, ListView listView);

	/**
	 * Called with the row view when it is dropped.
	 */
	void onStopDrag(View itemView);
}
