/*
 * Shared constants: one string key for a custom-title flag, and integer codes 101 through 109 that
 * tell the target pages apart.
 */
package com.vallaria.model;

public class ConstValue {
	/** 是否需要自定义Title */
	public static String PN_IsCustomTitle = "CustomTitle";

	/** 选择城市页面 */
	public static int RC_SEL_COVERCITY = 101;

	/** 提交商品的频道 */
	public static int RC_SUBMIT_GOODS = 102;

	/** 注册页面 */
	public static int RC_REGISTER = 103;

	/** 配置地址页面 */
	public static int RC_ADDRESS = 104;

	/** 改变默认送货地址 */
	public static int RC_CHANGE_DEFAULT_ADDR = 105;

	/** 进入店铺 */
	public static int RC_GO_SHOP = 106;

	/** 我的购物车 */
	public static int RC_MY_PURCHARE_CAR = 107;

	/** 进入配置页面 */
	public static int RC_SETTING = 108;

	/** 订单需要登录的重定向 */
	public static int RC_ORDER_LOGIN = 109;

}
