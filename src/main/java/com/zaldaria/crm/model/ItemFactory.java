/*
 * Maps a numeric kind to the matching FeedItem subclass, passing both the kind and the JSON
 * through.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class ItemFactory {
    public static FeedItem create(int kind, JSONObject jsonObject) {
        FeedItem item;
        switch (kind) {
            case 1:
                item = new FollowItem(kind, jsonObject);
                break;
            case 2:
                item = new ContractItem(kind, jsonObject);
                break;
            case 3:
                item = new AfterServiceItem(kind, jsonObject);
                break;
            // Any kind other than 1 to 3, such as 0 or 7, yields a TaskItem.
            default:
                item = new TaskItem(kind, jsonObject);
                break;
        }
        return item;
    }
}
