/*
 * Serializable goods record that also counts how many units sit in a basket. The static helpers
 * add or remove units in a list the caller owns, and getSumPrice prices the line at retail.
 */
package com.vallaria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsModel implements Serializable {

	private static final long serialVersionUID = 111L;

	/** 商品ID */
	public int G_id;

	/** 商铺 ID */
	public int Sid;

	/** 商品名称 */
	public String G_name;

	/** 商品条形码 */
	public String bar_code;

	/** 商品类型 */
	public String G_type;

	/** 货号来源 */
	public String G_Sorce;

	/** 商品品牌 */
	public String G_brands;

	/** 规格型号 */
	public String G_specs;

	public String G_producer;

	/** 商品图片 */
	public String G_imgPath;

	/** 所在货架 */
	public String G_shelf;

	/**
	 * 批发基数
	 */
	public String G_wholesalebase;

	/** 零售价 */
	public double G_retailPrice;

	/** 批发价 */
	public double G_wholesaleprice;

	public int nPurchaseCount = 0;

	/**
	 * 是否到底了
	 */
	public boolean IsBottom;

	public double getSumPrice() {
		// Line total at retail price only, e.g. 3 units at 2.5 gives 7.5; the wholesale price
		// plays no part.
		return nPurchaseCount * G_retailPrice;
	}

	/**
	 * 往购物篮子里添加货物
	 * 
	 * @param arrayPurchaseGoods
	 * @param goods
	 */
	public static void addToBasket(ArrayList<GoodsModel> arrayPurchaseGoods,
			GoodsModel goods) {

		boolean bFind = false;

		// Matching is by G_id: every list entry with that ID gains one unit, and the passed object
		// is left unchanged.
		for (GoodsModel item : arrayPurchaseGoods) {
			if (item.G_id == goods.G_id) {
				item.nPurchaseCount++;
				bFind = true;
			}
		}

		// With no match, the caller's object itself is stored, so its count goes from 0 to 1 when
		// it starts at 0.
		if (!bFind) {
			goods.nPurchaseCount++;
			arrayPurchaseGoods.add(goods);
		}
	}

	/**
	 * 往购物篮子里减少货物
	 * 
	 * @param arrayPurchaseGoods
	 * @param goods
	 */
	public static void removeToBasket(ArrayList<GoodsModel> arrayPurchaseGoods,
			GoodsModel goods) {
		// Decrements the passed object rather than looking it up, so callers must pass the
		// instance held in the list; it leaves the list only when the count lands exactly on zero.
		goods.nPurchaseCount--;

		if (goods.nPurchaseCount == 0) {
			arrayPurchaseGoods.remove(goods);
		}
	}
}
