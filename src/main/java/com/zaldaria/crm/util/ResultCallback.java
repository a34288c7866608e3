/*
 * Single-method callback that passes one result string to its caller.
 */
package com.zaldaria.crm.util;

public interface ResultCallback {
    void onResult( String uploadResultJson );
}
