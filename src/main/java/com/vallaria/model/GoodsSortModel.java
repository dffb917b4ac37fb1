package com.vallaria.model;

/**
 * 商品分类模型
 * 
 */
public class GoodsSortModel {

	/**
	 * 商品类型ID
	 */
	public int Gsid;

	/**
	 * 分类索引
	 */
	public String SortCode;

	/**
	 * 分类名称
	 */
	public String SortName;

	/**
	 * 分类图片
	 */
	public String SortTypeImage;

	/**
	 * 是否被选择
	 */
	public boolean IsSelected;

}
