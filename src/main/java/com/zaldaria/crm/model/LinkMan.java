/*
 * Contact person with a selection flag, built either from JSON or directly from a name and phone.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class LinkMan {
    public boolean selected = false;

    private String id;
    private String name;
    private String phone;
    private String tag;
    private String date;

    public LinkMan() {
    }

    /**
     * id and date stay null here, while the JSON constructor sets them to "" when their keys are
     * missing.
     */
    public LinkMan(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public LinkMan(JSONObject jsonObject) {
        id = jsonObject.optString("linkmansId");
        name = jsonObject.optString("linkmansName");
        phone = jsonObject.optString("linkmansPhone");
        date = jsonObject.optString("linkmansDate");

    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null for both a null and an empty tag, so callers need only one null check.
     */
    public String getTag() {
        if (tag != null && !"".equals(tag)) {
            return tag;
        }
        return null;
    }

    @Override
    public String toString() {
        return "name:" + name + "\tphone:" + phone;
    }
}
