/*
 * Pairs an integer Id with a location held as one string.
 */
package com.vallaria.model;

/**
 * 经纬度模型
 * 
 */
public class ShopLocationModel {

	public String Location;

	public int Id;

}
