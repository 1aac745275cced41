/*
 * Callback contract taking a wheel plus its old and new int values.
 */
package com.alterel.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
