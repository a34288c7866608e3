/*
 * One province name with its position in the server's list.
 */
package com.zaldaria.crm.data;

public class ProvinceItem {

	public int index;
	public String name;
}
