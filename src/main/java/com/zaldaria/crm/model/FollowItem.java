/*
 * Feed entry for a client follow-up, holding ids, title and dates read from JSON plus the given
 * kind.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class FollowItem extends FeedItem {
    public String followId;
    public String followTitle;
    public String clientId;
    public String clientName;
    public String followDate;
    public String nextFollowDate;

    public FollowItem() {
    }

    public FollowItem(int kind, JSONObject jsonObject) {
        this.kind = kind;
        followId = jsonObject.optString("clientsFollowId");
        followTitle = jsonObject.optString("clientsFollowTitle");
        clientId = jsonObject.optString("clientsId");
        clientName = jsonObject.optString("clientsName");
        // Uses the "FollowDate" key, the same key ClientFollow reads into followTime.
        followDate = jsonObject.optString("FollowDate");
        nextFollowDate = jsonObject.optString("nextFollowDate");
    }

    /**
     * Prints the client name, the last follow-up title and its date on three lines. nextFollowDate
     * is stored but is not part of this text.
     */
    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("客户名称：")
                .append(clientName)
                .append("\n")
                .append("上次跟踪标题：")
                .append(followTitle)
                .append("\n")
                .append("上次跟踪时间：")
                .append(followDate);
        return builder.toString();
    }
}
