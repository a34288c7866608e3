/*
 * Client record loaded in two steps. The JSON constructor reads the list-level fields: id, name,
 * phone, region and type name. readExtra fills the remaining contact and profile fields from a
 * detail response, and until it runs those fields are null, not empty.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class ClientDetail {
    public String clientId;
	public String clientName;
    public String clientPhone;
    public String province;
    public String city;
    public String clientTypeName;
    
    public String type;
    public String photo;
    public String calling;
    public String linkMan;
    public String mobileTel;
    public String follow;
    public String origin;
    public String area;
    public String address;
    public String email;
    public String qq;
    public String content;

    public ClientDetail() {
    }

    /**
     * optString gives "" for any missing key, so a partial object still yields non-null summary
     * fields.
     */
    public ClientDetail(JSONObject jsonObject) {
        clientId = jsonObject.optString("clientsId");
        clientName = jsonObject.optString("clientsName");
        clientPhone = jsonObject.optString("clientsPhone");
        province = jsonObject.optString("province");
        city = jsonObject.optString("city");
        clientTypeName = jsonObject.optString("clientTypeName");
    }

    /**
     * Replaces all twelve detail fields on each call. Keys are read exactly as spelled, so a key
     * the server names differently leaves its field as an empty string.
     */
    public void readExtra(JSONObject jsonObject){
        type = jsonObject.optString("clientsType");
        photo = jsonObject.optString("clientsPhoto");
        calling = jsonObject.optString("clientsColling");
        linkMan = jsonObject.optString("clientLinkMan");
        mobileTel = jsonObject.optString("clientMobileTel");
        follow = jsonObject.optString("clientsFollow");
        origin = jsonObject.optString("clientsOrigin");
        area = jsonObject.optString("clientsArea");
        address = jsonObject.optString("clientsAddress");
        email = jsonObject.optString("clientsEmail");
        qq = jsonObject.optString("clientQQ");
        content = jsonObject.optString("clientsContent");
    }
}
