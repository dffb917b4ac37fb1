/*
 * Holds app-wide static state with no locking: the database manager, the current user, payment and
 * update flags, a cid and the chosen province, city and district; DownloadNewSoft sets
 * hasNewSoftUpdate when a newer version is found.
 */
package com.vallaria.utils;

import com.scott.db.DBManager;
import com.vallaria.model.UserInfoModel;

public class GlobalSetting 
{
	public static final String DATABASENAME = "pm.sqlite";
	public static DBManager dbMgr;
	
	public static UserInfoModel user;
	public static boolean isWXPaySuccess;
	
	public static boolean hasNewSoftUpdate;
	public static boolean isNeededReload = false;
	
	public static String cid;
	
	public static final String SUCCESS = "success";
	
	public static String Province;
	public static String City;
	public static String District;
}
