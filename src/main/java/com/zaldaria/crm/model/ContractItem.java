/*
 * Feed entry for a contract. The constructor copies the id, name, linked client and creator from
 * JSON along with a given kind. describe renders the name, client and creator as three labelled
 * lines.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class ContractItem extends FeedItem {
    public String bargainId;
    public String bargainName;
    public String clientId;
    public String clientName;
    public String creatorName;

    public ContractItem() {
    }

    /**
     * kind is stored unchecked, and missing keys become empty strings, which describe prints as
     * blank values.
     */
    public ContractItem(int kind, JSONObject jsonObject) {
        this.kind = kind;
        bargainId = jsonObject.optString("bargainId");
        bargainName = jsonObject.optString("bargainName");
        clientId = jsonObject.optString("clientsId");
        clientName = jsonObject.optString("clientsName");
        creatorName = jsonObject.optString("usersName");
    }

    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("合同名称：")
                .append(bargainName)
                .append("\n")
                .append("相关客户：")
                .append(clientName)
                .append("\n")
                .append("创建人员：")
                .append(creatorName);
        return builder.toString();
    }
}
