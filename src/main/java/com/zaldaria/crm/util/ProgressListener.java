/*
 * Receives a running progress count, such as CountingOutputStream's cumulative bytes.
 */
package com.zaldaria.crm.util;

public interface ProgressListener {

    void onProgress( long progress );
}
