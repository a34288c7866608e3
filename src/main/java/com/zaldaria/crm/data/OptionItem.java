/*
 * Base for selectable options; each subclass supplies its display text.
 */
package com.zaldaria.crm.data;

public abstract class OptionItem {

	public abstract String getLabel();
}
