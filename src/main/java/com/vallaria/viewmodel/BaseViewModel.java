/*
 * Base for view models that call server pages and keep local settings. A request is built with
 * initArrayParams and addParams, which pass everything to static HttpHelper methods, and is then
 * sent by getDataFromService or getSimpleReturn. The parsed reply is kept in jresult, and the
 * get...ByResultObject accessors read its ResultObject afterwards. updateSystemParam and
 * getParamValue store and read name-value pairs in the local SystemParam table through
 * GlobalSetting.dbMgr.
 */
package com.vallaria.viewmodel;

import android.text.TextUtils;

import com.vallaria.model.SimpleReturn;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseViewModel {

	/**
	 * 页面名称
	 */
	public String PAGE_MINE = "PageMine.ashx";
	public String PAGE_SHOP_INFO = "PageShopInfo.ashx";
	public String PAGE_SETTING = "PageSetting.ashx";
	public String PAGE_LOGIN = "PageLogin.ashx";
	
	//用户名参数名称
	public String PN_USERNAME = "UName";
	//用户密码参数名称
	public String PN_USERPWD = "UPwd";
	//用户是否接收推送信息参数名称
	public String PN_PUSH = "Push";
	//用户所在城市
	public String PN_CITY = "City";

	
	//是
	public static final String PV_YES = "Yes";
	//否
	public static String PV_NO = "No";
	
	/**
	 * 错误信息
	 */
	public String ERROR_MSG = null;
	
	
	/**
	 * Holds the last reply that parsed as JSON. It is kept when a later reply is empty or
	 * unparsable, so the accessors then return the earlier result.
	 */
	private JSONObject jresult;

	protected void initArrayParams(String szAction) 
	{
		HttpHelper.initArrayParams(szAction);
	}
	
	protected void addParams(String szKey, String szValue)
	{
		HttpHelper.addParams(szKey, szValue);
	}
	
	protected void addParams(String szKey, int nValue)
	{
		HttpHelper.addParams(szKey, String.valueOf(nValue));
	}

	/**
	 * 外部访问获取数据的方法
	 *
	 */
	protected boolean getDataFromService(String szShortURL)
	{
		boolean ok = false;
		// Default message. It stays on success and whenever isOK sets nothing more specific. An
		// exception replaces it with the exception's message, which may be null.
		ERROR_MSG = "数据错误";
		try {
			String szResult = HttpHelper.sendPostRequest(szShortURL);
			ok = isOK(szResult);
			
		} catch (Exception e) {
			e.printStackTrace();
			ERROR_MSG = e.getMessage();
		}
		return ok;
	}

	/**
	 * 判断是否有数据
	 * 
	 * @param szResult
	 */
	private boolean isOK(String szResult) {
		
		boolean bRet = false;
		
		if (szResult != null && szResult.length() > 0) {
			try {
				jresult = new JSONObject(szResult);
				// A missing ResultCode reads as 0 and counts as failure; any other value, negative
				// ones included, is success. For example, ResultCode 1 returns true and leaves
				// ERROR_MSG at its default. On failure, optString gives an empty message when
				// ResultMessage is absent.
				int nResultCode = jresult.optInt("ResultCode");
				// 0为失败有信息提示，其他为成功
				if (nResultCode == 0) 
				{
					ERROR_MSG = jresult.optString("ResultMessage");
				} else 
				{
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ERROR_MSG = e.getMessage();
			}
		} else
		{
			ERROR_MSG = "无法连接服务器";
		}
		
		return bRet;
	}
	
	/**
	 *
	 * @return JSONObject
	 */
	protected JSONObject getJsonByResultObject()
	{
		JSONObject jObj = null;
		if(jresult!=null)
		{
			// Returns null when ResultObject is missing or is not an object. The array accessor
			// follows the same rule, while the string accessor gives an empty string instead.
			jObj = jresult.optJSONObject("ResultObject");
		}
		return jObj;
	}
	
	/**
	 * 返回单值类型
	 * @return
	 */
	protected Object getSingleValueByResult()
	{
		Object jObj = null;
		if(jresult!=null)
		{
			jObj = jresult.opt("ResultObject");
		}
		return jObj;
	}
	
	/**
	 * 
	 * @return JSONArray 
	 */
	protected JSONArray getJsonArrayByResultObject()
	{
		JSONArray jarray = null;
		if(jresult!=null)
		{
			jarray = jresult.optJSONArray("ResultObject");
		}
		return jarray;
	}
	
	/**
	 * 
	 * @return String 结果是字符串类型
	 */
	protected String getStringByResultObject()
	{
		String szObj = "";
		if(jresult != null)
		{
			szObj = jresult.optString("ResultObject");
		}
		return szObj;
	}
	
	/**
	 * 获得简单返回内容
	 * 
	 * @param szShortURL
	 * @return
	 */
	protected SimpleReturn getSimpleReturn(String szShortURL)
	{
		SimpleReturn sr = new SimpleReturn();
		if (getDataFromService(szShortURL))
		{
			sr.isSuccess = true;
			sr.szDesc = getStringByResultObject();
		} else
		{
			// ERROR_MSG is empty when a failure reply had no ResultMessage, or null after an
			// exception without a message. In those cases the ResultObject text is used instead.
			if (TextUtils.isEmpty(ERROR_MSG))
			{
				sr.szDesc = getStringByResultObject();
			} else
			{
				sr.szDesc = ERROR_MSG;
			}
		}
		return sr;
	}
	
	/**
	 * 更新系统参数表
	 * 
	 * @param szParamName
	 * @param szParamValue
	 */
	public void updateSystemParam(String szParamName, String szParamValue)
	{
		String szSQL = "select count(*) from SystemParam where ParamName=?";
		Object[] params = {szParamName} ;
		int nResult = GlobalSetting.dbMgr.getSimgleIntValue(szSQL, params); 
		// A count above zero means the name already exists, so its value is updated in place
		// rather than inserted a second time.
		if (nResult > 0)
		{
			szSQL = "update SystemParam set ParamValue=? where ParamName=?";
			Object[] params1 = {szParamValue, szParamName};
			GlobalSetting.dbMgr.execDEMSql(szSQL, params1);
		} else
		{
			szSQL = "insert into SystemParam(ParamName,ParamValue) values(?,?)";
			Object[] params1 = {szParamName, szParamValue};
			GlobalSetting.dbMgr.execDEMSql(szSQL, params1);
		}
	}

	/**
	 * 获取系统参数表的参数值
	 * 
	 * @param szParamName
	 * @return
	 */
	public String getParamValue(String szParamName)
	{
		String szSQL = "select ParamValue from SystemParam where ParamName=?";
		Object[] params = {szParamName} ;
		String szValue = GlobalSetting.dbMgr.getSimgleStringValue(szSQL, params); 
		if (szValue == null)
		{
			szValue = "";
		}
		return szValue;
	}
	
	public boolean getBooleanParamValue(String szParamName)
	{
		String szValue = this.getParamValue(szParamName);
		// Only the exact text Yes gives true. A missing parameter reads as an empty string and
		// gives false.
		return BaseViewModel.PV_YES .equals(szValue);
	}
}
