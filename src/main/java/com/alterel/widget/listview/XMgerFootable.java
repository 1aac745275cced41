package com.alterel.widget.listview;

import android.graphics.Canvas;

/**
 * 定义了下拉刷新的footView的行为动作的接口
 */
public interface XMgerFootable {
	/**
	 * footView的大小
	 * @return
	 */
	public int getHeight();
	
	/**
	 * 绘制
	 * @param canvas
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @return 
	 */
	public boolean draw(Canvas canvas, int left, int top, int width, int height);
}
