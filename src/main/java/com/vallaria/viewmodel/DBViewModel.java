/*
 * Static helpers over the local database, reached through GlobalSetting.dbMgr. They read code
 * tables into CodeName lists, keep a purchase list in PurchaseGoods keyed by shop id and the
 * current user's Id, and cache shop details in ShopInfo. updatePurchaseGoods replaces one shop's
 * list and refreshes its ShopInfo row, and queryHasPurchaseGoods and queryShopInfo read those rows
 * back. The purchase methods read GlobalSetting.user.Id, so a user must be set before they are
 * called.
 */
package com.vallaria.viewmodel;

import android.database.Cursor;

import com.vallaria.model.CodeName;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.utils.GlobalSetting;

import java.util.ArrayList;

public class DBViewModel extends BaseViewModel
{
	/**
	 * 查询代码编码表
	 * @param szTableName
	 * @param szColCode
	 * @param szColName
	 * @return
	 */
	public static ArrayList<CodeName> queryCodeNames(String szTableName, String szColCode, String szColName)
	{
		ArrayList<CodeName> arrayCodes = new ArrayList<CodeName>();
		
		// The table name is joined into the SQL and there is no ORDER BY, so rows come back in
		// whatever order the database returns them.
		String szSql = "select * from " + szTableName;
		Cursor cursor = GlobalSetting.dbMgr.getQueryCursor(szSql);
		
		while (cursor.moveToNext())
		{
			CodeName cn = new CodeName();
			cn.szCode = cursor.getString(cursor.getColumnIndex(szColCode));
			cn.szName = cursor.getString(cursor.getColumnIndex(szColName));
			arrayCodes.add(cn);
		}
		cursor.close();
		return arrayCodes;
	}
	
	/**
	 * 查询代码编码表(倒序)
	 * @param szTableName
	 * @param szColCode
	 * @param szColName
	 * @return
	 */
	protected static ArrayList<CodeName> queryCodeNamesReversal(String szTableName, String szColCode, String szColName)
	{
		ArrayList<CodeName> arrayCodes = new ArrayList<CodeName>();
		
		String szSql = "select * from " + szTableName;
		Cursor cursor = GlobalSetting.dbMgr.getQueryCursor(szSql);
		
		while (cursor.moveToNext())
		{
			CodeName cn = new CodeName();
			cn.szCode = cursor.getString(cursor.getColumnIndex(szColCode));
			cn.szName = cursor.getString(cursor.getColumnIndex(szColName));
			// Inserting at index 0 reverses the row order: rows A, B, C give the list C, B, A.
			arrayCodes.add(0, cn);
		}
		cursor.close();
		return arrayCodes;
	}
	
	/**
	 * 更新本地采购清单表
	 * @param shopInfoModel 
	 */
	public static void updatePurchaseGoods(ArrayList<GoodsModel> arrayGoods, ShopInfoModel shopInfoModel)
	{
		String szSql = "";
		
		// The delete runs first. An empty list therefore clears this user's goods for the shop and
		// returns without touching ShopInfo.
		szSql = "delete from PurchaseGoods where Sid=" + shopInfoModel.ID
				+ " and UID = " + GlobalSetting.user.Id;
		GlobalSetting.dbMgr.execDEMSql(szSql);
		
		if(arrayGoods.size() == 0)
		{
			return;
		}
		
		updateShopInfo(shopInfoModel);
		
		
		// %d needs shopInfoModel.ID, nPurchaseCount, the user Id and G_id to be integer types, or
		// String.format throws.
		for(GoodsModel gm : arrayGoods)
		{
			// 文本值和价格使用参数绑定
			szSql = String.format("insert into PurchaseGoods(" 
								 + "Sid,"
								 + "Name,"
								 + "Brands,"
								 + "Type,"
								 + "Spec,"
								 + "RetailPrice,"
								 + "WholeSalePrice,"
								 + "ImgPath,"
								 + "Source,"
								 + "PurchaseCount,"
								 + "UID,"
								 + "GID"
								 + ") values("
								 + "%d,?,?,?,?,?,?,?,?,%d,%d,%d)",
								 shopInfoModel.ID,
								 gm.nPurchaseCount,
								 GlobalSetting.user.Id,gm.G_id);
			// The order must match the ? placeholders: Name, Brands, Type, Spec, RetailPrice, WholeSalePrice, ImgPath, Source.
			Object[] params = {gm.G_name, gm.G_brands, gm.G_type, gm.G_specs,
								 gm.G_retailPrice, gm.G_wholesaleprice, gm.G_imgPath, gm.G_Sorce};
			
			GlobalSetting.dbMgr.execDEMSql(szSql, params);							 
		}
		
	}
	
	/**
	 * 清空物品采购清单
	 * @param nSid
	 */
	public static void clearPurchaseGoods(int nSid)
	{
		String szSql = "";
		
		szSql = "delete from PurchaseGoods where Sid=" + nSid
				+ " and UID = " + GlobalSetting.user.Id;
		GlobalSetting.dbMgr.execDEMSql(szSql);
	}
	/**
	 * 更新商店信息
	 * @param shopInfo
	 */
	public static void updateShopInfo(ShopInfoModel shopInfo)
	{
		 String szSql = "";
		 szSql = "select count(*) from ShopInfo" 
				+ " where ShopId=" + shopInfo.ID; 
		// A count of zero selects the insert; otherwise the existing row is updated, so each
		// ShopId keeps a single row.
		int nCount = GlobalSetting.dbMgr.getSimgleIntValue(szSql);
		if(nCount==0)
		{
			szSql = String.format("insert into ShopInfo"
					+ "(ShopName,"
					+ "Delivery_Price,"
					+ "ShopId) values(?,?,%d)"
					, shopInfo.ID);
		}
		else
		{
			szSql = String.format("update ShopInfo"
					+ " set ShopName=?,"
					+ "Delivery_Price=? "
					+ "where ShopId=%d"
					, shopInfo.ID);
		}
		// The ? in either statement are ShopName, then Delivery_Price.
		Object[] params = {shopInfo.ShopName, shopInfo.DeliveryPrice};
		GlobalSetting.dbMgr.execDEMSql(szSql, params);
		// psf is written in a separate statement after the insert or update, so the row exists by
		// then in both cases.
		GlobalSetting.dbMgr.execDEMSql("update ShopInfo set psf=? where ShopId=?", new Object[]{shopInfo.psf, shopInfo.ID});
	}
	
	/**
	 * 查询该商铺已有采购的物品 (nShopId为-1时查询全部商铺)
	 * @return
	 */
	public static ArrayList<GoodsModel> queryHasPurchaseGoods(int nShopId)
	{
		ArrayList<GoodsModel> arrayGoods = new ArrayList<GoodsModel>();
		String szSql = "select * from PurchaseGoods"
				+ " where Sid=" + nShopId
				+ " and UID=" + GlobalSetting.user.Id;
		// -1 replaces the query to drop the Sid filter. nShopId 3 returns the user's goods for
		// shop 3, while -1 returns them for every shop.
		if(nShopId == -1)
		{
			szSql = "select * from PurchaseGoods"
					+ " where UID=" + GlobalSetting.user.Id;
		}
		Cursor cursor = GlobalSetting.dbMgr.getQueryCursor(szSql);
		while (cursor.moveToNext())
		{
			GoodsModel gm = new GoodsModel();
			gm.Sid = cursor.getInt(cursor.getColumnIndex("Sid"));
			gm.G_name = cursor.getString(cursor.getColumnIndex("Name"));
			gm.G_brands = cursor.getString(cursor.getColumnIndex("Brands"));
			gm.G_type = cursor.getString(cursor.getColumnIndex("Type"));
			gm.G_specs = cursor.getString(cursor.getColumnIndex("Spec"));
			gm.G_retailPrice = cursor.getDouble(cursor.getColumnIndex("RetailPrice"));
			gm.G_wholesaleprice = cursor.getDouble(cursor.getColumnIndex("WholeSalePrice"));
			gm.G_imgPath = cursor.getString(cursor.getColumnIndex("ImgPath"));
			gm.G_Sorce = cursor.getString(cursor.getColumnIndex("Source"));
			gm.nPurchaseCount = cursor.getInt(cursor.getColumnIndex("PurchaseCount"));
			gm.G_id = cursor.getInt(cursor.getColumnIndex("GID"));
			
			arrayGoods.add(gm);
		}
		cursor.close();
		return arrayGoods;
	}
	/**
	 * 查询该商店详细信息
	 * @param nShopId
	 * @return
	 */
	public static ShopInfoModel queryShopInfo(int nShopId)
	{
		ShopInfoModel shopInfoModel = new ShopInfoModel();
		String szSql = "select * from ShopInfo"
				+ " where ShopId=" + nShopId; 
		Cursor cursor = GlobalSetting.dbMgr.getQueryCursor(szSql);
		// A model is returned even when no row matches; it then keeps the values it was
		// constructed with, and ID is not set. If several rows match, the last one wins.
		while (cursor.moveToNext())
		{
			shopInfoModel.ShopName = cursor.getString(cursor.getColumnIndex("ShopName"));
			shopInfoModel.DeliveryPrice = cursor.getDouble(cursor.getColumnIndex("Delivery_Price"));
			shopInfoModel.psf = cursor.getDouble(cursor.getColumnIndex("psf"));
			shopInfoModel.ID = nShopId;
		}
		cursor.close();
		return shopInfoModel;
	}
	

}
