/*
 * Serializable order record holding server-supplied amounts, address, shop and state fields, plus
 * the goods in the order. getGoodsSumPrice recomputes the goods total from those items.
 */
package com.vallaria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderPayModel implements Serializable {

	private static final long serialVersionUID = 11L;

	/** 订单ID */
	public int Id;

	/** 会员ID */
	public int Uid;

	/**
	 * 店铺ID
	 */
	public int Sid;

	/** 订单号 */
	public String Order_Number;

	/** 订单时间 */
	public String Order_Time;

	/** 确认收货时间 */
	public String Settle_Time;

	/** 地址ID */
	public int Aid;

	/** 地址详细 */
	public String Address;

	/** 收货人手机 */
	public String Phone;

	/** 用户微信ID */
	public String NickName;

	/** 购物金额 */
	public float Goods_Priced;

	/** 商店实际利润 */
	public float Settle_Priced;

	/**
	 * 店铺派送费
	 */
	public float Freight_Money;

	/** 快递价格 */
	public double DeliveryPrice;

	/** 快递价格 */
	public double psf;

	/** 订单商品ID */
	public String Goods_ID;

	/** 订单商品数量 */
	public ArrayList<GoodsModel> arrayGoods;

	/** 订单状态 */
	public int State;

	public String Message;

	/**
	 * 庄家接单的魔术指数
	 */
	public String SignPath;

	/**
	 * 店铺名称
	 */
	public String ShopName;

	/**
	 * 店铺帐号
	 */
	public String ShopAccount;

	/**
	 * 拒绝理由
	 */
	public String reason;

	/**
	 * 留言
	 */
	public String OContent;

	public OrderPayModel() {
		// The list is created here, so getGoodsSumPrice never meets null; an order with no goods
		// sums to 0.
		arrayGoods = new ArrayList<GoodsModel>();
	}

	public double getGoodsSumPrice() {
		double fSum = 0;
		// Adds each item's count times its retail price, e.g. 2 × 3.0 plus 1 × 4.5 gives 10.5;
		// stored amounts such as Goods_Priced are not consulted.
		for (GoodsModel goods : arrayGoods) {
			fSum += goods.getSumPrice();
		}
		return fSum;
	}
}
