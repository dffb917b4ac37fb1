/*
 * Checks that the whole string is one or more uppercase ASCII letters or digits; empty or
 * lowercase input fails.
 */
package com.vallaria.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {
	
	/**
	 * 判断车牌号
	 * @param szNum
	 * @return
	 */
	public static boolean isCarNum(String szNum){
		// 创建正则表达式
		Pattern pattern=Pattern.compile("[A-Z0-9]+$");
		// 进行正则表达式的匹配
		Matcher matcher=pattern.matcher(szNum);
		
		return matcher.matches();
	}

}
