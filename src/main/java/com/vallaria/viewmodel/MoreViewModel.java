/*
 * Sends settings-page requests for feedback and update checks, plus a logout for the current
 * GlobalSetting user, through the same inherited request flow as the other view models.
 */
package com.vallaria.viewmodel;

import com.vallaria.model.SimpleReturn;
import com.vallaria.model.UpdateVersion;
import com.vallaria.utils.GlobalSetting;

import org.json.JSONObject;

public class MoreViewModel extends BaseViewModel {
	public SimpleReturn feedback( String szContact, String szFeedback ){
		initArrayParams( "Feedback" );
		addParams( "contact", szContact );
		addParams( "feedback", szFeedback );
		return getSimpleReturn( PAGE_SETTING );
	}
	
	public UpdateVersion queryUpdates(){
		UpdateVersion uv = null;
		initArrayParams( "Updates" );
		if( getDataFromService(PAGE_SETTING) ){
			JSONObject jObj= getJsonByResultObject();
			uv = new UpdateVersion();
			// Missing fields fall back to 0 from optInt and to an empty string from optString, so
			// a successful response still yields an UpdateVersion.
			uv.nServerCode = jObj.optInt("Version_Code");
			uv.szRemoteApkURL = jObj.optString("Update_Path");
			uv.szUpdateDesc = jObj.optString("Update_Desc");
		}
		return uv;
	}
	
	public boolean logout(){
		initArrayParams( "LogoutUser" );
		addParams( "Id", GlobalSetting.user.Id );
		return getDataFromService(PAGE_LOGIN);
	} 
}
