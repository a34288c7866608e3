package com.zaldaria.crm.widgets.popup;

/**
 * Receives the item picked in a picker popup: a ClientDetail, a Sale or a LinkMan.
 */
public interface ClientSelectListener {
	public void onSelected(Object item);
}
