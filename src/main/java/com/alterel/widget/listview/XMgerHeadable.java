package com.alterel.widget.listview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 定义了下拉刷新的headView的行为动作的接口
 */
public interface XMgerHeadable {
	/**
	 * These are the state values passed to stateChange and returned by getState, numbered 0 to 5.
	 * Compare them by name, since the numbers do not follow the pull, release and loading order.
	 */
	public static final int STATE_REST = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;
	public static final int STATE_PULL = 4;
	public static final int STATE_RELEASE = 5;
	
	/**
	 * headView的大小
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
	
	/**
	 * head的状态发生变化
	 * @param state 每次状态发生改变时的值
	 * @param finishTime
	 */
	public void stateChange(int state, String finishTime);
	
	/**
	 * 如果想用其它方式告知用户不是使用Toast时可以用此方式来代替
	 * @param context
	 * @param state
	 */
	public void toastResultInOtherWay(Context context, int state);
	
	/**
	 * 获取该headable当前状态
	 * @return
	 */
	public int getState();
}
