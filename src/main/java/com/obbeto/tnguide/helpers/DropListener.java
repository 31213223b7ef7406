/*
 * Callback told where a dropped list row moves from and to.
 */
package com.obbeto.tnguide.helpers;

public interface DropListener {
	/**
	 * Called when a dragged row is dropped: the item at position from moves to position to.
	 */
	void onDrop(int from, int to);
}
