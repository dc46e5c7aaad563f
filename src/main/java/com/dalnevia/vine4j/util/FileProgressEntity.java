/*
 * Wraps an HTTP entity so that sending it reports progress: writeTo hands the wrapped entity a
 * filtering stream whose two write methods pass each call on to the real stream and then give the
 * listener the count just written. Counts are per call, not running totals, so a listener that
 * wants the total must add them up.
 */
package com.dalnevia.vine4j.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Sends the entity it wraps and tells the listener of each run of bytes as it is written.
 */
public class FileProgressEntity extends HttpEntityWrapper {

    /**
     * Receives the byte count of one single write, e.g. 4096 for a full buffer written in one
     * call, or 1 for a single-byte write.
     */
    public interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener listener;

    public FileProgressEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // FilterOutputStream's own array write loops over write(int) byte by byte; overriding
            // it sends the whole run in one call and reports it once.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                // Reported only after the write returns, so a write that throws is never counted.
                listener.transferred(len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                listener.transferred(1);
            }
        });
    }
}
