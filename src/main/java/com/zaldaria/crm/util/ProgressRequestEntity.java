package com.zaldaria.crm.util;

import java.io.OutputStream;

import a.a.a.a.a.h;

/**
 * Request entity that reports the number of bytes written through a {@link ProgressListener}.
 */
public class ProgressRequestEntity extends h {
    /**
     * Receives the running byte count as the body is written.
     */
    private final  ProgressListener listener;

    public ProgressRequestEntity( final ProgressListener listener ) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo( final OutputStream out ) {
        // Every byte the superclass writes passes through the counting wrapper, so progress is
        // reported as the body is written out.
        super.writeTo( new CountingOutputStream(out, this.listener ));
        
    }

}
