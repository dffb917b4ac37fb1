/*
 * Tab title in Column plus the OrderEnum whose ordinal selects which orders the tab queries.
 */
package com.vallaria.model;

/**
 * 栏目模型
 */
public class ColumnModel {
	/** 栏目名称 */
	public String Column;
	public OrderEnum EnumOrder;
}
