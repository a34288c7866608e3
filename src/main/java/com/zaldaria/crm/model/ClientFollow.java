/*
 * Client follow-up record filled in two passes. The constructor reads the five list fields, and
 * readExtra reads the detail fields, including the client, contact and sales links. Detail fields
 * remain null until readExtra is called.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class ClientFollow {
    public String followId;
    public String followTitle;
    public String clientName;
    public String followType;
    public String followDate;
    public String money;
    public String content;
    /**
     * Read from the "FollowDate" key, which is separate from followDate, read from
     * "clientsFollowDate".
     */
    public String followTime;
    public String nextFollowDate;
    public String clientId;
    public String clientPhoto;
    public String linkmanId;
    public String linkmanName;
    public String linkmanHandset;
    public String salesId;
    public String salesName;

    public ClientFollow() {
    }

    /**
     * Missing keys yield empty strings rather than null.
     */
    public ClientFollow(JSONObject jsonObject) {
        followId = jsonObject.optString("clientsFollowId");
        followTitle = jsonObject.optString("clientsFollowTitle");
        clientName = jsonObject.optString("clientsName");
        followType = jsonObject.optString("clientsFollowType");
        followDate = jsonObject.optString("clientsFollowDate");
    }

    /**
     * clientId is set only here, even though the constructor already sets clientName, so code that
     * needs the id must call this first.
     */
    public void readExtra(JSONObject jsonObject) {
        money = jsonObject.optString("Followmoney");
        content = jsonObject.optString("clientsFollowContent");
        followTime = jsonObject.optString("FollowDate");
        nextFollowDate = jsonObject.optString("nextFollowDate");
        clientId = jsonObject.optString("clientsId");
        clientPhoto = jsonObject.optString("clientsPhoto");
        linkmanId = jsonObject.optString("linkmansId");
        linkmanName = jsonObject.optString("linkmansName");
        linkmanHandset = jsonObject.optString("linkmansHandset");
        salesId = jsonObject.optString("salesId");
        salesName = jsonObject.optString("salesName");
    }
}
