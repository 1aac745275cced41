/*
 * Enumerates the two share theme styles, classic and sky blue.
 */
package com.alterel.eitte;

/** OneKeyShare主题样式 */
public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE;
}
