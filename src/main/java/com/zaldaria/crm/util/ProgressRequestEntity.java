package com.zaldaria.crm.util;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Request entity that reports the number of bytes written through a {@link ProgressListener}.
 */
public class ProgressRequestEntity extends MultipartEntity {
    /**
     * Receives the running byte count as the body is written.
     */
    private final  ProgressListener listener;

    public ProgressRequestEntity( final ProgressListener listener ) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo( final OutputStream out ) throws IOException {
        // Every byte the superclass writes passes through the counting wrapper, so progress is
        // reported as the body is written out.
        super.writeTo( new CountingOutputStream(out, this.listener ));
        
    }

}
