/*
 * Declares the clear() and add(Object) operations that each subclass adapter implements over its
 * own rows.
 */
package com.zaldaria.crm.adapters;

import android.widget.BaseAdapter;

public abstract class BaseItemAdapter extends BaseAdapter {

    public abstract void clear();

    public abstract void add(Object object);
}
