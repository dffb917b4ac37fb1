/*
 * Holds the account-side requests: SMS codes and registration, login, orders, delivery addresses,
 * password reset and shop lookup. Each is built and sent through the inherited parameter list, as
 * in the other view models. Most calls read the current user's Id from GlobalSetting.user, so they
 * assume a user has been set. getThis hands out one shared instance. queryMyOrder unpacks each
 * order's OContent JSON into goods through setGoodsDetail and trims its timestamp, and a
 * successful login stores the credentials with updateSystemParam.
 */
package com.vallaria.viewmodel;

import android.text.TextUtils;

import com.vallaria.model.GoodsModel;
import com.vallaria.model.MyAddressModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.model.SimpleReturn;
import com.vallaria.model.UserInfoModel;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.JsonToEntity;
import com.vallaria.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineViewModel extends BaseViewModel {
	/**
	 * Created lazily by getThis and then shared by every later caller.
	 */
	static MineViewModel mineViewModel;
	
	public static MineViewModel getThis(){
		if( mineViewModel == null ) mineViewModel = new MineViewModel();
		return mineViewModel;
	}
	
	public SimpleReturn sendSmsCode( String szPhoneNum, String szSign ){
		initArrayParams("SendSms");
		addParams("phone", szPhoneNum);
		addParams("sign", szSign);
		// Returns whatever getSimpleReturn builds for PAGE_LOGIN instead of a plain success flag,
		// as regUser does too.
		return getSimpleReturn( PAGE_LOGIN );
	}
	
	public SimpleReturn regUser( String szPhoneNum, String szPwd, String szNickName, String szChkCode ){
		initArrayParams("RegUser");
		addParams("phone", szPhoneNum);
		addParams("pwd", szPwd);
		addParams("nickname", szNickName);
		addParams("code", szChkCode);
		return getSimpleReturn( PAGE_LOGIN );
	}
	
	public UserInfoModel getUserInfo( String szUserName, String szPwd ){
		UserInfoModel userInfo = null;
		initArrayParams( "LoginTo" );
		addParams( "userName", szUserName );
		addParams( "pwd", szPwd );
		// GlobalSetting.cid is sent along with the login credentials.
		addParams( "cid", GlobalSetting.cid );
		if( getDataFromService( PAGE_MINE ) ){
			userInfo = JsonToEntity.jsonToEntity( getJsonByResultObject(), UserInfoModel.class, "" );
			// The name and password are saved only when the request succeeds, even if the
			// conversion on the line above gave null.
			updateSystemParam(PN_USERNAME, szUserName);
			updateSystemParam(PN_USERPWD, szPwd);
		}
		return userInfo;
	}
	
	public ArrayList<OrderPayModel> queryMyOrder( int nState, int nPageNum ){
		initArrayParams( "QueryMyOrder" );
		addParams( "uid", GlobalSetting.user.Id );
		addParams( "state", nState );
		addParams( "pageNum", nPageNum );
		ArrayList<OrderPayModel> arrayOrderPays = null;
		if( getDataFromService( PAGE_MINE )){
			arrayOrderPays = new ArrayList<OrderPayModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); ++i ){
				OrderPayModel orderPayModel = JsonToEntity.jsonToEntity(jArray.optJSONObject(i), OrderPayModel.class, "" );
				// Each order's goods list is rebuilt from its OContent string before the time is
				// trimmed.
				setGoodsDetail(orderPayModel);
				// A time longer than 19 characters keeps only its first 19, the length of
				// yyyy-MM-ddTHH:mm:ss, and its T becomes a space, which drops any fractional
				// seconds or zone suffix. A time of exactly 19 characters keeps its T.
				if( !TextUtils.isEmpty(orderPayModel.Order_Time) && orderPayModel.Order_Time.length() > 19){
					orderPayModel.Order_Time = orderPayModel.Order_Time.substring(0, 19).replace("T", " ");
				}
				arrayOrderPays.add( orderPayModel );
			}
			return arrayOrderPays;
		}
		return arrayOrderPays;
	}
	
	private void setGoodsDetail( OrderPayModel orderPay ){
		try {
			// OContent must be a JSON array of objects with the keys name, sjjg, gms and img; a
			// missing gms gives 0, and a missing name or img gives an empty string.
			JSONArray jArr = new JSONArray( orderPay.OContent);
			for( int i = 0; i < jArr.length(); ++i ){
				JSONObject jObj = jArr.optJSONObject(i);
				GoodsModel goods = new GoodsModel();
				goods.G_name = jObj.optString("name");
				// Unlike the opt calls, getDouble throws when sjjg is missing or not numeric. The
				// catch below then ends the loop, keeping the goods already added and skipping the
				// rest.
				goods.G_retailPrice = jObj.getDouble("sjjg");
				goods.nPurchaseCount = jObj.optInt("gms");
				goods.G_imgPath = jObj.optString("img");
				// Appends to the order's existing arrayGoods, so any goods already in that list
				// remain.
				orderPay.arrayGoods.add(goods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public MyAddressModel queryDefaultAddress(){
		initArrayParams( "QueryDefaultAddress" );
		addParams( "uid", GlobalSetting.user.Id );
		return getDataFromService( PAGE_MINE ) ? JsonToEntity.jsonToEntity(getJsonByResultObject(), MyAddressModel.class, "") : null;
	}
	
	public boolean deleteAddress( int nAid ){
		initArrayParams("DeleteMyAddress");
		addParams("aid", nAid);
		return getDataFromService( PAGE_MINE );
	}
	
	public boolean updateAddress( MyAddressModel myAddr ){
		initArrayParams("UpdateAddress");
		addParams("aid", myAddr.AID);
		addParams("uid", GlobalSetting.user.Id);
		addParams("province", myAddr.Province);
		addParams("city", myAddr.City);
		addParams("district", myAddr.District);
		addParams("street", myAddr.Street);
		addParams("contacts", myAddr.Contacts);
		addParams("phone", myAddr.Phone);
		if( getDataFromService( PAGE_MINE ) ){
			// The value the server returns is parsed with getSafeInt32 and written into
			// myAddr.AID, so the caller's object carries that id afterwards.
			myAddr.AID = Utility.getSafeInt32(getSingleValueByResult());
			return true;
		}
		return false;
	}
	
	public ArrayList<MyAddressModel> queryAllAddress(){
		ArrayList<MyAddressModel> arrayMyAddr = null;
		initArrayParams("QueryAllAddress");
		addParams("uid", GlobalSetting.user.Id);
		if( getDataFromService( PAGE_MINE ) ){
			arrayMyAddr = new ArrayList<MyAddressModel>();
			JSONArray jArray = getJsonArrayByResultObject();
			for( int i = 0; i < jArray.length(); ++i )
			{
				MyAddressModel myAddr = JsonToEntity.jsonToEntity(jArray.optJSONObject(i), MyAddressModel.class, "");
				// Unlike the market queries, null conversions are added too, so the list keeps one
				// entry per array element.
				arrayMyAddr.add(myAddr);
			}
			return arrayMyAddr;
		}
		return arrayMyAddr;
	}
	
	public boolean revokeOrder( int nOrderId ){
		initArrayParams( "RevokeOrder" );
		addParams( "orderId", nOrderId );
		return getDataFromService( PAGE_MINE );
	}
	
	public boolean deleteOrder( int nOrderId ){
		initArrayParams("DeleteOrder");
		addParams("orderId", nOrderId);
		return getDataFromService(PAGE_MINE);
	}
	
	/**
	 * Each reset step is an independent request keyed by the phone number; the order of steps 1, 2
	 * and 3 is left to the caller.
	 */
	public boolean resetPwdStep1( String szPhone ){
		initArrayParams("ResetPwdStep1");
		addParams("phone", szPhone);
		return getDataFromService(PAGE_LOGIN);
	}
	
	public boolean resetPwdStep2( String szPhone, String szCode ){
		initArrayParams("ResetPwdStep2");
		addParams("phone", szPhone);
		addParams("code", szCode);
		return getDataFromService( PAGE_LOGIN );
	}
	
	public boolean resetPwdStep3( String szPhone, String szPwd ){
		initArrayParams("ResetPwdStep3");
		addParams("phone", szPhone);
		addParams("pwd", szPwd);
		return getDataFromService( PAGE_LOGIN );
	}
	
	/**
	 * Sends the same request as queryShopInfoById in MarketMainViewModel and returns null on
	 * failure.
	 */
	public ShopInfoModel queryShopInfoById( int nSid ){
		ShopInfoModel shopInfo = null;
		initArrayParams( "QueryShopInfoById" );
		addParams( "sid", nSid );
		if( getDataFromService( PAGE_SHOP_INFO ) ){
			shopInfo = JsonToEntity.jsonToEntity( getJsonByResultObject(), ShopInfoModel.class, "" );
		}
		return shopInfo;
	}
}
