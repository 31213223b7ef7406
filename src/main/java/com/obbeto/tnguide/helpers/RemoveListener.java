/*
 * A single-method callback that hands an item's index to onRemove.
 */
package com.obbeto.tnguide.helpers;

public interface RemoveListener {
     void onRemove(int index);
}
