/*
 * Plain holder for two strings, szCode and szName, with no behavior.
 */
package com.vallaria.model;

public class CodeName {

	public String szCode;
	public String szName;

}
