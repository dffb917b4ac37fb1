package com.vallaria.model;

/**
 * Declaration order matters, because Order sends ordinal() to the order query.
 */
public enum OrderEnum {

	/** 全部 */
	ORDER_ALL,

	/** 待发货 */
	ORDER_WAIT,

	/** 待收货 */
	ORDER_WAITING,

	/** 待选定评价 */
	ORDER_WAIT_JUDGE,

	/** 历史订单 */
	ORDER_HISTORY,
}
