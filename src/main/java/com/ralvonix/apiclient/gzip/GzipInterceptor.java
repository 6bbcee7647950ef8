/*
 * Compresses outgoing request bodies with gzip in an OkHttp interceptor. The body is wrapped in a
 * gzip-writing body and then written once into an in-memory buffer, so the new request carries a
 * known length and a Content-Encoding of gzip. Requests without a body, and ones that already
 * declare an encoding, pass through untouched.
 */
package com.ralvonix.apiclient.gzip;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Gzip interceptor - compresses request bodies with GZip.
 * Requests without a body or with a Content-Encoding header already set are passed on unchanged.
 */
public class GzipInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null ||
                originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), bufferBody(gzipBody(originalRequest.body())))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody bufferBody(RequestBody body) throws IOException {
        final Buffer buffer = new Buffer();
        body.writeTo(buffer);

        return new RequestBody() {
            @Override
            public MediaType contentType() {

                return body.contentType();
            }

            @Override
            public long contentLength() {
                // Known because the whole compressed body is already in the buffer.
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot copies the data without consuming the buffer, so the body can be
                // written again on a retry.
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing ends the gzip stream and writes its trailer; without it the compressed
                // data is incomplete.
                gzipSink.close();
            }
        };
    }
}
