/*
 * Delivers a request's parsed JSON or its numeric error code, with the request code.
 */
package com.zaldaria.crm.util;

import org.json.JSONObject;

public interface RequestCallback {

  void onSuccess(int requestCode, JSONObject jsonObject);

  void onError(int requestCode, int msg);
}
