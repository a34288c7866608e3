/*
 * Base for feed entries, pairing a numeric kind with a display text.
 */
package com.zaldaria.crm.model;

public abstract class FeedItem {
    public int kind;

    public abstract String describe();
}
