/*
 * Serializable shop profile with contact details, hours, delivery fees, state and the shop's goods
 * list. getShopType turns the numeric ShopType into a Chinese category label for display.
 */
package com.vallaria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺信息模块
 */
public class ShopInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 店铺名称
	 */
	public String ShopName;

	/**
	 * 店铺电话
	 */
	public String ShopPhone;

	/**
	 * 店铺地址
	 */
	public String ShopAddress;

	/**
	 * 店铺 ID
	 */
	public int ID;

	/**
	 * 店铺图片
	 */
	public String Big_Logo;

	/**
	 * 微信用户ID
	 */
	public String NickName;

	/**
	 * 店铺开通时间
	 */
	public String BusinessDuration;

	/**
	 * 店铺营业时间
	 */
	public String BusinessTime;

	/**
	 * 店铺配送范围
	 */
	public String ShopRange;

	/**
	 * 店铺状态
	 */
	public int ShopState;

	/**
	 * 店铺积分
	 */
	public String ShopIntegral;

	/**
	 * 店铺类型
	 */
	public int ShopType;

	/**
	 * 据说是魔术指数
	 */
	public String SignPath;

	/**
	 * 店铺通知信息
	 */
	public String Notice;

	/**
	 * 配送费用
	 */
	public double DeliveryPrice;

	/**
	 * 店铺商品
	 */
	public ArrayList<GoodsModel> arrayGoods;

	/**
	 * 店铺口碑
	 */
	public String BusinessClose;

	/**
	 * 配送费
	 */
	public double psf;

	/**
	 * Maps ShopType codes 1 through 7 to their labels, e.g. 2 gives 果蔬店; any other value,
	 * including the default 0, matches no case and returns an empty string.
	 */
	public String getShopType() {

		String szRet = "";

		switch (ShopType) {
		case 1:
			szRet = "便利店";
			break;

		case 2:
			szRet = "果蔬店";
			break;

		case 3:
			szRet = "小吃店";
			break;

		case 4:
			szRet = "洗衣店";
			break;

		case 5:
			szRet = "饭店";
			break;

		case 6:
			szRet = "生活馆";
			break;

		case 7:
			szRet = "其他";
			break;

		}

		return szRet;
	}

}
