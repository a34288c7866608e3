/*
 * One city name, placed by its group number and its position within that group.
 */
package com.zaldaria.crm.data;

public class CityItem {

	public int groupIndex;
	public int index;
	public String text;
}
