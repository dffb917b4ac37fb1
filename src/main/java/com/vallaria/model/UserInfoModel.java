/*
 * Plain user record: identifiers, account credentials, address and saved-shop strings, and three
 * integer order-status counters.
 */
package com.vallaria.model;

public class UserInfoModel {

	/**
	 * 微信ID
	 */
	public String cid;
	
	public int Id;
	
	public String NickName;

	/**
	 * 帐号
	 */
	public String Account;

	/**
	 * 密码
	 */
	public String Pwd;

	/**
	 * 收货地址
	 */
	public String Receiving_Address;

	/**
	 * 收藏的店铺
	 */
	public String Collection_Shop;

	/**
	 * 代接单（订单状态）
	 */
	public int WaitingDispatching;

	/**
	 * 代配送
	 */
	public int WaitDispatching;

	/**
	 * 待确认
	 */
	public int WaitintConfirm;
}
