/*
 * Builds the market-side service requests. Each public method names an operation with
 * initArrayParams, appends its arguments with addParams, sends them through getDataFromService to
 * a page constant, and on success reads the response through the inherited result accessors. These
 * calls share the base class's request state, so they must run in that order. List results are
 * converted element by element with JsonToEntity: a failed request gives null, while a successful
 * one with no items gives an empty list. queryNearestShop also records the chosen area in
 * GlobalSetting, and insertNewOrder reports only success or failure.
 */
package com.vallaria.viewmodel;

import com.vallaria.model.AdActivityModel;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.GoodsSortModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.model.ShopLocationModel;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.JsonToEntity;

import java.util.ArrayList;

import org.json.JSONArray;

public class MarketMainViewModel extends BaseViewModel {
	/**
	 * Sends QueryAdActivity with no arguments to PAGE_MINE, whereas the shop and goods queries
	 * below go to PAGE_SHOP_INFO.
	 */
	public ArrayList<AdActivityModel> queryAdActivity() {
		ArrayList<AdActivityModel> nArrayAdAct = null;
		initArrayParams( "QueryAdActivity" );
		if( getDataFromService( PAGE_MINE ) ){
			nArrayAdAct = new ArrayList<AdActivityModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); i++ ){
				// Elements that JsonToEntity cannot turn into a model come back null and are
				// dropped, so the list can be shorter than jArray; with three elements and one
				// unconvertible, two are returned.
				AdActivityModel nAdActivity = JsonToEntity.jsonToEntity( jArray.optJSONObject(i), AdActivityModel.class, "" );
				if( nAdActivity != null ){
					nArrayAdAct.add( nAdActivity );
				}
			}
			return nArrayAdAct;
		}
		// Reached only when the request failed, so callers can tell null here apart from an empty
		// list returned by a successful request with no results.
		return nArrayAdAct;
	}
	
	/**
	 * The area and text arguments are passed through as given. nPageNum goes under the key num,
	 * while the other paged queries use pageNum.
	 */
	public ArrayList<ShopInfoModel> searchShop( String szProvince,String szCity, String szDistrict, String szContent, int nPageNum ){
		ArrayList<ShopInfoModel> nArrayShopInfos = null;
		initArrayParams( "SearchShop" );
		addParams("province", szProvince);
		addParams("city", szCity);
		addParams("district", szDistrict);
		addParams("content", szContent);
		addParams("num", nPageNum);
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			nArrayShopInfos = new ArrayList<ShopInfoModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); i++ ){
				ShopInfoModel nShopInfoModel = JsonToEntity.jsonToEntity( jArray.optJSONObject(i), ShopInfoModel.class, "" );
				if( nShopInfoModel != null ){
					nArrayShopInfos.add( nShopInfoModel );
				}
			}
			return nArrayShopInfos;
		}
		return nArrayShopInfos;
	}
	
	public ArrayList<ShopInfoModel> queryNearestShop( int nPageNum, int nShopType, String szProvince, String szCity, String szDistrict ){
		// The area is stored globally before the request is sent and stays stored even if the
		// request fails.
		GlobalSetting.Province = szProvince;
		GlobalSetting.City = szCity;
		GlobalSetting.District = szDistrict;
		ArrayList<ShopInfoModel> nArrayShopInfos = null;
		initArrayParams( "QueryNearestShop" );
		addParams("province", szProvince);
		addParams("city", szCity);
		addParams("district", szDistrict);
		addParams("pageNum", nPageNum);
		// Keys differ in case between operations (shoptype here, shopType in queryShopGoods), so
		// each key must match its own operation exactly.
		addParams("shoptype", nShopType);
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			nArrayShopInfos = new ArrayList<ShopInfoModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); i++ ){
				ShopInfoModel nShopInfoModel = JsonToEntity.jsonToEntity( jArray.optJSONObject(i), ShopInfoModel.class, "" );
				if( nShopInfoModel != null ){
					nArrayShopInfos.add( nShopInfoModel );
				}
			}
			return nArrayShopInfos;
		}
		return nArrayShopInfos;
	}
	
	public ArrayList<ShopLocationModel> queryExistArea(){
		ArrayList<ShopLocationModel> nArrayShopLocModel = null;
		initArrayParams( "QueryExistArea" );
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			nArrayShopLocModel = new ArrayList<ShopLocationModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); i++ ){
				ShopLocationModel nShopLocModel = JsonToEntity.jsonToEntity( jArray.optJSONObject(i), ShopLocationModel.class, "" );
				if( nShopLocModel != null ){
					nArrayShopLocModel.add( nShopLocModel );
				}
			}
			return nArrayShopLocModel;
		}
		return nArrayShopLocModel;
	}
	
	public ShopInfoModel queryShopInfoById( int nSID ){
		ShopInfoModel shopInfoModel = null;
		initArrayParams( "QueryShopInfoById" );
		addParams( "sid", nSID );
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			// Reads a single object rather than an array; the result stays null if the request
			// fails or the conversion returns null.
			shopInfoModel = JsonToEntity.jsonToEntity(getJsonByResultObject(), ShopInfoModel.class, "" );
		}
		return shopInfoModel;
	}
	
	public ArrayList<GoodsModel> queryShopGoods( int nShopId, int nPageNum, String szGoodsSort ){
		ArrayList<GoodsModel> arrayGoodsModel = null;
		initArrayParams( "QueryShopGoods" );
		addParams( "sid", nShopId );
		addParams( "pageNum", nPageNum );
		// szGoodsSort is sent under the key shopType, not under a sort key.
		addParams( "shopType", szGoodsSort );
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			arrayGoodsModel = new ArrayList<GoodsModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); i++ ){
				GoodsModel goodsModel = JsonToEntity.jsonToEntity( jArray.optJSONObject(i), GoodsModel.class, "" );
				if( goodsModel != null ){
					arrayGoodsModel.add( goodsModel );
				}
			}
			return arrayGoodsModel;
		}
		return arrayGoodsModel;
	}
	
	public ArrayList<GoodsSortModel> queryGoodsSort( int nSid ){
		ArrayList<GoodsSortModel> nArrayGoodsModels = null;
		initArrayParams( "QueryGoodsSortByShopType" );
		addParams( "sid", nSid );
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			nArrayGoodsModels = new ArrayList<GoodsSortModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); i++ ){
				GoodsSortModel nGoodsSortModel = JsonToEntity.jsonToEntity( jArray.optJSONObject(i), GoodsSortModel.class, "" );
				if( nGoodsSortModel != null ){
					nArrayGoodsModels.add( nGoodsSortModel );
				}
			}
			return nArrayGoodsModels;
		}
		return nArrayGoodsModels;
	}
	
	public boolean insertNewOrder( OrderPayModel order ){
		initArrayParams( "InsertNewOrder" );
		// OContent is sent as its own parameter and then blanked on the caller's object before
		// serialisation, so the order JSON no longer carries it and the caller's OContent is empty
		// afterwards.
		addParams( "content", order.OContent );
		order.OContent = "";
		String szOrder = JsonToEntity.entityToJson( order );
		addParams( "order", szOrder );
		// Only success is reported; no result is read from the response.
		return getDataFromService( PAGE_MINE );
	}
	
	/**
	 * Uses the same paging and conversion as queryShopGoods, but matches szContent within shop
	 * nSid.
	 */
	public ArrayList<GoodsModel> queryGoodLike(int nSid, int nPageNum, String szContent ){
		ArrayList<GoodsModel> arrayGoodsModel = null;
		initArrayParams( "QueryShopGoodsLike" );
		addParams( "sid", nSid );
		addParams( "pageNum", nPageNum );
		addParams( "content", szContent );
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			arrayGoodsModel = new ArrayList<GoodsModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); i++ ){
				GoodsModel goodsModel = JsonToEntity.jsonToEntity( jArray.optJSONObject(i), GoodsModel.class, "" );
				if( goodsModel != null ){
					arrayGoodsModel.add( goodsModel );
				}
			}
			return arrayGoodsModel;
		}
		return arrayGoodsModel;
	}
}
