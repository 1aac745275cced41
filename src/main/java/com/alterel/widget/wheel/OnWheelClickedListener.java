/*
 * Callback contract taking a wheel and the index of an item.
 */
package com.alterel.widget.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
