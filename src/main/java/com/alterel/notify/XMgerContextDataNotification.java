/*
 * Callback interface through which a listener is told that data has been updated.
 */
package com.alterel.notify;

/**
 * 数据更新通知接口
 */
public interface XMgerContextDataNotification
{
	void onDataUpdate();
}
