package com.pelsatro.client.interceptor;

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
 * Interceptor for compressing the body of the API request.
 */
public class GzipRequestInterceptor implements Interceptor {
    /**
     * Gzips the request body and adds the Content-Encoding header, unless the request has no
     * body or is already encoded.
     *
     * @param chain
     * @return Response Object
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Requests without a body pass through unchanged. So do already-encoded ones, to avoid
        // compressing twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                .build();
        return chain.proceed(compressedRequest);
    }

    /**
     * Buffers the body so that its content length is known up front.
     *
     * @param body
     * @return RequestBody
     * @throws IOException
     */
    private RequestBody forceContentLength(final RequestBody body) throws IOException {
        // The whole compressed body is held in memory. Its size becomes the Content-Length.
        final Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot() copies without consuming the buffer, so writeTo can run again, for
                // example on a retry.
                sink.write(buffer.snapshot());
            }
        };
    }

    /**
     * Wraps the body so that it is written gzip-compressed.
     *
     * @param body
     * @return RequestBody
     */
    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // -1 tells OkHttp the length is unknown.
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink writes the gzip trailer. Without it the body would be
                // truncated.
                gzipSink.close();
            }
        };
    }
}
