package com.vallaria.event;

/**
 * 自定义监听接口
 */
public interface EventOnResizeListener {
	/**
	 * 当控件大小改变时监听
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
    public void onResizeListener(int w, int h, int oldw, int oldh);
}
