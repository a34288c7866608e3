/*
 * Sales opportunity record read in two passes. The constructor takes the list fields such as type,
 * amount, stage and rate. readExtra adds source, next step, notes, end date and client links.
 * Amounts and rates are kept as strings exactly as sent.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class Sale {
    public String salesId;
    public String salesName;
    public String clientName;
    public String type;
    public String money;
    public String stage;
    public String conversionRate;
    public String date;
    public String clientFrom;
    public String nextStep;
    public String content;
    public String overDate;
    public String clientId;
    public String clientPhoto;

    public Sale() {
    }

    public Sale(JSONObject jsonObject) {
        salesId = jsonObject.optString("salesId");
        salesName = jsonObject.optString("salesName");
        clientName = jsonObject.optString("clientsName");
        type = jsonObject.optString("salesType");
        money = jsonObject.optString("salesMoney");
        stage = jsonObject.optString("salesStage");
        conversionRate = jsonObject.optString("conversionRate");
        date = jsonObject.optString("salesDate");
    }

    /**
     * Until this runs, clientId and the other detail fields are null. Afterwards, any missing key
     * reads as "".
     */
    public void readExtra(JSONObject jsonObject) {
        clientFrom = jsonObject.optString("clientFrom");
        nextStep = jsonObject.optString("salesNext");
        content = jsonObject.optString("salesContent");
        overDate = jsonObject.optString("salesOverDate");
        clientId = jsonObject.optString("clientsId");
        clientPhoto = jsonObject.optString("clientsPhoto");
    }
}
