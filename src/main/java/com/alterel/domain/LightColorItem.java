/*
 * Plain holder with no checks; any name, including null or empty, is kept as given.
 */
package com.alterel.domain;

/**
 * A favourite light colour: the picked ARGB colour and the name the user gave it.
 */
public class LightColorItem {
    /**
     * Packed ARGB int, with alpha in the top byte.
     */
    private int color;
    private String name;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
