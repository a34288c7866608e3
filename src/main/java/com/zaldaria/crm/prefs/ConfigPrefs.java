/*
 * Stores the server path, enterprise id and secret in a private SharedPreferences file, with one
 * static cache per value. Each setter maps the text "null" to "", commits, then updates its cache.
 * Each getter reloads only when its cache is null or empty.
 */
package com.zaldaria.crm.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldaria.crm.application.ZaldaRiaApplication;

public class ConfigPrefs {
    private static SharedPreferences prefs;

    private static String serverPath;
    private static String enterpriseId;
    private static String secret;

    /**
     * Returns "" when nothing is stored, and an empty cache means the file is reread on each call.
     */
    public static String getServerPath() {
        if (serverPath == null || "".equals(serverPath)) {
            serverPath = getPrefs().getString("server_path_preferences_key", "");
        }
        return serverPath;
    }

    /**
     * Converting "null" here keeps that text out of storage, so the getters need no such check.
     */
    public static void setServerPath(String serverPath) {
        if ("null".equals(serverPath))
            serverPath = "";
        getPrefs().edit().putString("server_path_preferences_key", serverPath).commit();
        ConfigPrefs.serverPath = serverPath;
    }

    public static String getEnterpriseId() {
        if (enterpriseId == null || "".equals(enterpriseId)) {
            enterpriseId = getPrefs().getString("enterprise_id_preferences_key", "");
        }
        return enterpriseId;
    }

    public static void setEnterpriseId(String enterpriseId) {
        if ("null".equals(enterpriseId))
            enterpriseId = "";
        getPrefs().edit().putString("enterprise_id_preferences_key", enterpriseId).commit();
        ConfigPrefs.enterpriseId = enterpriseId;
    }

    public static String getSecret() {
        if (secret == null || "".equals(secret)) {
            secret = getPrefs().getString("screat_preferences_key", "");
        }
        return secret;
    }

    public static void setSecret(String secret) {
        if ("null".equals(secret))
            secret = "";
        getPrefs().edit().putString("screat_preferences_key", secret).commit();
        ConfigPrefs.secret = secret;
    }

    /**
     * Removing the key and nulling the cache makes the next getSecret return "".
     */
    public static void clearSecret() {
        secret = null;
        getPrefs().edit().remove("screat_preferences_key").commit();
    }

    /**
     * Opens lazily like AccountPrefs does, but uses the "config_preferences_name" file.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = ZaldaRiaApplication.getInstance().getApplicationContext().getSharedPreferences("config_preferences_name", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
