/*
 * Adds packet fields: a data array, its length and a command code starting at -1; the no-argument
 * constructor leaves data null.
 */
package com.alterel.connection;

public class XMgerPackage extends XMgerMessage {
	public XMgerPackage(int dataLen) {
		this.data = new int[dataLen];
	}

	public XMgerPackage() {
	}

	/** 包数据，网络流中一个包的数据 */
	public int[] data;

	/** 包数据长度 */
	public int len;

	/** 包服务码 */
	public int cmd = -1;
}
