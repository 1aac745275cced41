/*
 * An empty class with no fields or methods.
 */
package com.alterel.utils;

public class GetJuheDatasUtils {

}
