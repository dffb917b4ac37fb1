package com.vallaria.model;

/**
 * 推送消息的附加值
 */
public class PushExtraModel {

	/**
	 * Plain holder; fields stay null or 0 until set.
	 */
	public int Id;

	/**
	 * NW - 新卖单 ， PW - 接单 ， OS - 缺货退回 ， SC - 拒绝理由
	 */
	public String Action;

	public String Title;

	public String Content;

}
