/*
 * Contract for text items by index, an item count and a maximum length.
 */
package com.alterel.widget.wheel;

public interface WheelAdapter {
    public String getItem(int index);

    public int getItemsCount();

    public int getMaximumLength();
}
