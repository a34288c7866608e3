/*
 * Holds one after-service record parsed from server JSON in two stages. The constructor fills the
 * summary fields, and readExtra adds detail fields from a second object. Fields that only
 * readExtra sets stay null until it is called.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class AfterService {
    public String id;
    public String title;
    public String content;
    public String clientId;
    public String clientName;
    public String clientPhoto;
    public String phone;
    public String linkmanId;
    public String linkmanName;
    public String date;
    public String serviceDate;
    public String state;
    public String bargainId;
    public String bargainName;
    public String userName;

    public AfterService() {
    }

    /**
     * Each field becomes the empty string when its key is absent, so every summary field is
     * non-null after this constructor.
     */
    public AfterService(JSONObject jsonObject) {
        id = jsonObject.optString("afterServiceID");
        title = jsonObject.optString("afterServiceTitle");
        clientId = jsonObject.optString("clientsId");
        clientName = jsonObject.optString("clientsName");
        linkmanName = jsonObject.optString("linkmansName");
        phone = jsonObject.optString("afterServicePhone");
        date = jsonObject.optString("afterServicedate");
        state = jsonObject.optString("afterServiceState");
        userName = jsonObject.optString("usersName");
    }

    /**
     * Overwrites only the six detail fields, and may be given the same object as the constructor
     * or a separate detail response.
     */
    public void readExtra(JSONObject jsonObject) {
        content = jsonObject.optString("afterServiceContent");
        clientPhoto = jsonObject.optString("clientsPhoto");
        linkmanId = jsonObject.optString("linkmanId");
        serviceDate = jsonObject.optString("afterServiveOdate");
        bargainId = jsonObject.optString("bargainId");
        bargainName = jsonObject.optString("bargainName");
    }
}
