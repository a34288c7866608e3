/*
 * Wraps another stream so that each write is passed on, then added to a running byte total, which
 * is reported to the listener after the write returns.
 */
package com.zaldaria.crm.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
    
    private final ProgressListener listener;  
    private long bytesWritten;

    public CountingOutputStream( final OutputStream out, ProgressListener listener ) {
        super( out );
        this.listener = listener;  
        this.bytesWritten = 0;  
    }
    
    @Override
    public void write(int oneByte) throws IOException {
      out.write(oneByte);
      bytesWritten++;
      listener.onProgress(bytesWritten);
    }
    
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
      out.write(buffer, offset, length);
      // Adds length rather than the array size, so a partial-buffer write counts only the bytes
      // passed on; a write that throws is never counted.
      bytesWritten += length;
      listener.onProgress(bytesWritten);
    }
}
