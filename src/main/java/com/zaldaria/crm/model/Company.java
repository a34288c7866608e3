/*
 * Company contact card built from a single JSON object. Every field is read at construction, so
 * there is no second readExtra pass as in the other record classes.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class Company {
    public String id;
    public String name;
    public String linkman;
    public String phone;
    public String mobileTel;
    public String faxes;
    public String email;
    public String area;
    public String address;
    public String qq;

    public Company() {
    }

    /**
     * All ten fields come from "com"-prefixed keys, and an absent key leaves "" in its field.
     */
    public Company(JSONObject jsonObject) {
        id = jsonObject.optString("comId");
        name = jsonObject.optString("comName");
        linkman = jsonObject.optString("comLinkMan");
        phone = jsonObject.optString("comPhone");
        mobileTel = jsonObject.optString("comMobileTel");
        faxes = jsonObject.optString("comFaxes");
        email = jsonObject.optString("comEmail");
        area = jsonObject.optString("comArea");
        address = jsonObject.optString("comAddress");
        qq = jsonObject.optString("comQQ");
    }
}
