/*
 * Pairs an integer tag in what with an arbitrary payload object.
 */
package com.alterel.connection;

public class XMgerMessage {
	public int what;

	public Object obj;
}
