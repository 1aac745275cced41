// Stand-in for xUtils 2's ResType: the kinds of resource @ResInject loads.
package com.lidroid.xutils.view;

public enum ResType {
    /**
     * Two kinds only; xUtils also lists Drawable, Color, Dimension and others.
     */
    String, StringArray
}
