/*
 * Keeps the signed-in user's profile in a private SharedPreferences file, with one static field
 * per value acting as a read-through cache. save writes every profile field from a server JSON
 * object in one commit and resets the caches, after which getters reload lazily from the file.
 * clear drops both the caches and the stored file contents. The photo and icon path setters write
 * through to both the file and the cache.
 */
package com.zaldaria.crm.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldaria.crm.application.ZaldaRiaApplication;

import org.json.JSONObject;

public class AccountPrefs {
    /**
     * Opened on first use by getPrefs, and every access goes through that method.
     */
    private static SharedPreferences prefs;

    private static String accountId;
    private static String name;
    private static String username;
    private static int sex;
    private static String age;
    private static String birth;
    private static String degree;
    private static String qq;
    private static String email;
    private static String onDutyDate;
    private static String phone;
    private static String address;
    private static String job;
    private static String estate;
    private static String popedom;
    private static String photo;
    private static String content;
    private static String date;
    private static String creator;
    private static int admin;
    private static String branch;
    private static String superior;
    /**
     * Public, assigned only by setIconPath and reset to null by resetCaches; no getter reloads it
     * from the stored "user_icon_path" key.
     */
    public static String iconPath;

    /**
     * A null or empty cache rereads the file, so an account with no stored id reaches
     * SharedPreferences on every call. The stored text "null" is reported as "", but the cache
     * keeps "null", so later calls skip the reread.
     */
    public static String getAccountId() {
        if (accountId == null || "".equals(accountId)) {
            accountId = getPrefs().getString("account_id_preferences_key", "");
        }
        return "null".equals(accountId) ? "" : accountId;
    }

    public static String getName() {
        if (name == null || "".equals(name)) {
            name = getPrefs().getString("account_name_preferences_key", "");
        }
        return "null".equals(name) ? "" : name;
    }

    public static int getSex() {
        // 0 doubles as the not-loaded marker, and the default 1 applies only when the key is
        // absent. A stored 0, which save writes when "userSex" is missing, is fetched again on
        // every call and returned as 0.
        if (sex == 0) {
            sex = getPrefs().getInt("account_sex_preferences_key", 1);
        }
        return sex;
    }

    public static String getJob() {
        if (job == null || "".equals(job)) {
            job = getPrefs().getString("account_job_preferences_key", "");
        }
        return "null".equals(job) ? "" : job;
    }

    public static String getEstate() {
        if (estate == null || "".equals(estate)) {
            estate = getPrefs().getString("account_estate_preferences_key", "");
        }
        return "null".equals(estate) ? "" : estate;
    }

    public static String getPhoto() {
        if (photo == null || "".equals(photo)) {
            photo = getPrefs().getString("account_photo_preferences_key", "");
        }
        return "null".equals(photo) ? "" : photo;
    }

    public static String getBranch() {
        if (branch == null || "".equals(branch)) {
            branch = getPrefs().getString("account_branch_preferences_key", "");
        }
        return "null".equals(branch) ? "" : branch;
    }

    /**
     * Writes with commit before updating the cache, so a later getPhoto returns the new value even
     * after the caches are reset.
     */
    public static void setPhoto(String photo) {
        getPrefs().edit().putString("account_photo_preferences_key", photo).commit();
        AccountPrefs.photo = photo;
    }

    public static void setIconPath(String iconPath) {
        getPrefs().edit().putString("user_icon_path", iconPath).commit();
        AccountPrefs.iconPath = iconPath;
    }

    /**
     * Persists the whole profile in one commit, then empties the static caches so that each
     * getter rereads what was just saved.
     */
    public static void save(JSONObject json){
        SharedPreferences.Editor editor = getPrefs().edit();
        // optString stores "" for any field the server omitted, and the getters map the text
        // "null" to "".
        editor.putString("account_id_preferences_key", json.optString("usersId"));
        editor.putString("account_name_preferences_key", json.optString("usersName"));
        editor.putString("account_username_preferences_key", json.optString("usersAccount"));
        // optInt falls back to 0 for a missing or non-numeric value, which getSex treats as not
        // loaded.
        editor.putInt("account_sex_preferences_key", json.optInt("userSex"));
        editor.putString("account_age_preferences_key", json.optString("userAge"));
        editor.putString("account_birth_preferences_key", json.optString("userBirth"));
        editor.putString("account_degree_preferences_key", json.optString("userDegree"));
        editor.putString("account_qq_preferences_key", json.optString("userQq"));
        editor.putString("account_email_preferences_key", json.optString("userEmail"));
        editor.putString("account_onduty_date_preferences_key", json.optString("userOnDutyDate"));
        editor.putString("account_phone_preferences_key", json.optString("userPhone"));
        editor.putString("account_address_preferences_key", json.optString("userAddress"));
        editor.putString("account_job_preferences_key", json.optString("userJob"));
        editor.putString("account_estate_preferences_key", json.optString("userEstate"));
        editor.putString("account_popedom_preferences_key", json.optString("userPopedom"));
        editor.putString("account_photo_preferences_key", json.optString("userPhoto"));
        editor.putString("account_content_preferences_key", json.optString("userContent"));
        editor.putString("account_date_preferences_key", json.optString("userDate"));
        editor.putString("account_creator_preferences_key", json.optString("userCreator"));
        editor.putInt("account_admin_preferences_key", json.optInt("userAdmin"));
        editor.putString("account_branch_preferences_key", json.optString("userbranch"));
        editor.putString("account_superior_preferences_key", json.optString("usersuperior"));
        editor.commit();
        resetCaches();
    }

    /**
     * Caches are emptied first and then the file is cleared with commit. The next getters read
     * defaults: "" for strings and 1 for sex.
     */
    public static void clear() {
        resetCaches();
        getPrefs().edit().clear().commit();
    }

    /**
     * Sets every cached field to its not-loaded value, null or 0, including iconPath.
     */
    private static void resetCaches() {
        accountId = null;
        name = null;
        username = null;
        sex = 0;
        age = null;
        birth = null;
        degree = null;
        qq = null;
        email = null;
        onDutyDate = null;
        phone = null;
        address = null;
        job = null;
        estate = null;
        popedom = null;
        photo = null;
        content = null;
        date = null;
        creator = null;
        admin = 0;
        branch = null;
        superior = null;
        iconPath = null;
    }

    /**
     * Lazily opens the private "account_preferences_name" file through the application context.
     * This requires ZaldaRiaApplication.getInstance to return the running application before the
     * first access.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = ZaldaRiaApplication.getInstance().getApplicationContext().getSharedPreferences("account_preferences_name", Context.MODE_PRIVATE);
        }
        return prefs;
    }

}
