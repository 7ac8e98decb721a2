/*
 * On the thread that HttpRequest.start makes, run opens the URL, sends a body when the request is
 * a PostRequest, and reads a 2xx answer into data. For a ResourceRequest it also writes that
 * answer to the request's file. It then builds a single callback, success or the failure status,
 * and runs it on the main thread when the request is dispatchable, otherwise inline. cancel, from
 * any thread, both breaks the connection and suppresses that callback.
 */
package com.jalvedex.resource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/** Runs one HttpRequest and calls its delegate once, unless the request is cancelled. */
public final class HttpConnection implements Runnable {
    public interface ConnectionDelegate {
        /** reason: the HTTP status, or -1 when there was no answer. */
        void connectionFailed(HttpConnection connection, int reason);

        void connectionFinished(HttpConnection connection);
    }

    /**
     * Does nothing by default, so a caller overrides only the callback it needs.
     */
    public static class ConnectionAdapter implements ConnectionDelegate {
        @Override
        public void connectionFailed(HttpConnection connection, int reason) {
        }

        @Override
        public void connectionFinished(HttpConnection connection) {
        }
    }

    private final HttpRequest request;
    /**
     * Volatile because cancel runs on a different thread from run.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection urlConnection;
    /**
     * Set only by a 2xx answer and null otherwise.
     */
    private byte[] data;

    HttpConnection(HttpRequest request) {
        this.request = request;
    }

    public final HttpRequest getRequest() {
        return this.request;
    }

    public final byte[] getData() {
        return this.data;
    }

    final void cancel() {
        // Disconnecting a live connection makes run stop waiting and end with -1, and the flag
        // then stops the delegate call.
        this.cancelled = true;
        HttpURLConnection connection = this.urlConnection;
        if (connection != null) connection.disconnect();
    }

    @Override
    public final void run() {
        // -1 stands for no answer and is kept when an exception comes before the status is read.
        int status = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) this.request.url.openConnection();
            this.urlConnection = connection;
            connection.setConnectTimeout(this.request.connectTimeout);
            connection.setReadTimeout(this.request.readTimeout);
            if (this.request instanceof PostRequest) {
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(postBody((PostRequest) this.request));
                }
            }
            status = connection.getResponseCode();
            // Integer division takes the status class: 204/100 is 2, 404/100 is 4 and -1/100 is 0,
            // so only 200 to 299 count as success.
            if (status / 100 == 2) {
                this.data = FileUtils.dataFromStream(connection.getInputStream());
                // A 2xx still becomes -1 when the body cannot be read or, for a ResourceRequest,
                // the file cannot be written, so success is never reported without the data
                // stored.
                if (this.data == null || this.request instanceof ResourceRequest
                        && !FileUtils.writeBytesToFile(((ResourceRequest) this.request).file, this.data)) {
                    status = -1;
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.w("Request to %s failed: %s", this.request.url, e);
            status = -1;
        }
        // Copied to a final local so the inner Runnable can read it.
        final int reason = status;
        Runnable call = new Runnable() {
            @Override
            public void run() {
                // The delegate and the cancel flag are read when the call runs, not when the
                // download ended, so a cancel made while a dispatched call waits on the main
                // thread still stops it.
                ConnectionDelegate delegate = request.delegate;
                if (cancelled || delegate == null) return;
                if (reason / 100 == 2) {
                    delegate.connectionFinished(HttpConnection.this);
                } else {
                    delegate.connectionFailed(HttpConnection.this, reason);
                }
            }
        };
        if (this.request.dispatchable) {
            UiUtils.runInHandlerThread(call);
        } else {
            call.run();
        }
    }

    /** The POST's body: its data as it is, else its params form-encoded. */
    private static byte[] postBody(PostRequest post) throws Exception {
        // Raw data is sent as it is; otherwise each key and value is URL-encoded in UTF-8 and
        // joined, so {a=1 2} becomes a=1+2, with pairs in the params map's iteration order.
        if (post.getData() != null) return post.getData();
        StringBuilder form = new StringBuilder();
        for (Object entry : post.getParams().entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode((String) param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
        }
        return form.toString().getBytes("UTF-8");
    }
}
