/*
 * Serializable delivery address: contact, phone, province, city, district and street, plus an
 * isChk flag marking the chosen entry.
 */
package com.vallaria.model;

import java.io.Serializable;

/**
 * 送货地址模型
 */
public class MyAddressModel implements Serializable {

	private static final long serialVersionUID = 7605137968553201232L;

	/**
	 * 地址ID
	 */
	public int AID;

	/**
	 * 联系人
	 */
	public String Contacts;

	/**
	 * 联系人电话
	 */
	public String Phone;

	/**
	 * 送货省
	 */
	public String Province;

	/**
	 * 送货市
	 */
	public String City;

	/**
	 * 送货区
	 */
	public String District;

	/**
	 * 是否被选中的
	 */
	public boolean isChk;

	/**
	 * 街道
	 */
	public String Street;

}
