/*
 * Callback contract with one method for scroll start and one for finish.
 */
package com.alterel.widget.wheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);

}
