/*
 * Declares an empty public class with no fields, methods or declared superclass.
 */
package com.alterel.fragment;

public class XMgerAqiDetailFragment {
}
