package com.renvevel.aiproforremote.fragment;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that reports to its handler (when it has one) the bytes written so far.
 */
public class HttpPostMultipartUpload extends MultipartEntity {
    private final HttpPostProgressHandler handler;

    public HttpPostMultipartUpload(HttpMultipartMode mode, HttpPostProgressHandler handler) {
        super(mode);
        this.handler = handler;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(handler == null ? out : new FilterOutputStream(out) {
            long written = 0;

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                handler.postStatusReport(++written);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                written += len;
                handler.postStatusReport(written);
            }
        });
    }
}
