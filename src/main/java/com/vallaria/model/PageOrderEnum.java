package com.vallaria.model;

/**
 * 订单模块的选择
 */
public enum PageOrderEnum {

	/** 全部 */
	PAGE_ALL,

	/** 待确认 */
	PAGE_WAITING,

	/** 待收货 */
	PAGE_WAITING_RECV,

	/** 待评价 */
	PAGE_WAITING_ESTIMATE,

	/** 历史订单 */
	PAGE_HISTORY,

}
