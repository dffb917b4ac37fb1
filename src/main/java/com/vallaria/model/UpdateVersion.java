/*
 * Holds the server's version code, APK URL and update notes, and compares that code with the
 * installed app's versionCode.
 */
package com.vallaria.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 更新版本对象
 * 
 */
public class UpdateVersion {

	/** 远程版本信息 */
	public int nServerCode;

	/** 远程APKURL */
	public String szRemoteApkURL;

	/** 版本更新描述 */
	public String szUpdateDesc;

	/**
	 * 是否需要更新
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean isNeedUpdate(Context ctx) {
		boolean bRet = false;
		PackageManager packMgr = ctx.getPackageManager();

		int nLocalVer = 0;
		try {
			PackageInfo packInfo = packMgr.getPackageInfo(ctx.getPackageName(),
					0);
			nLocalVer = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, nLocalVer stays 0, so any positive server code reports an
		// update. For example, server 12 against local 11 gives true, and equal codes give false.
		if (nServerCode > nLocalVer) {
			bRet = true;
		}

		return bRet;
	}
}
