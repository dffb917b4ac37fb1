package com.vallaria.model;

/**
 * 简单的返回类型
 * 
 */
public class SimpleReturn {

	/** 是否成功的 */
	public boolean isSuccess;

	/** 描述 */
	public String szDesc;
}
