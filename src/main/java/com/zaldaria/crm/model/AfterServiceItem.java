/*
 * Feed entry for an after-service record, built from JSON with a caller-chosen kind and rendered
 * by describe as two labelled lines.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class AfterServiceItem extends FeedItem {
    public String afterServiceId;
    public String afterServiceTitle;
    public String clientId;
    public String clientName;

    public AfterServiceItem() {
    }

    /**
     * kind is stored as given without any check, and absent keys become empty strings.
     */
    public AfterServiceItem(int kind, JSONObject jsonObject) {
        this.kind = kind;
        afterServiceId = jsonObject.optString("afterServiceID");
        afterServiceTitle = jsonObject.optString("afterServiceTitle");
        clientId = jsonObject.optString("clientsId");
        clientName = jsonObject.optString("clientsName");
    }

    /**
     * Client name line, a newline, then the subject line, with no trailing newline.
     */
    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("客户名称：")
                .append(clientName)
                .append("\n")
                .append("售后主题：")
                .append(afterServiceTitle);
        return builder.toString();
    }
}
