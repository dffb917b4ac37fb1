/*
 * Plain holder pairing an integer AID with an AImg string.
 */
package com.vallaria.model;

public class AdActivityModel {
	public int AID;
	public String AImg;

}
