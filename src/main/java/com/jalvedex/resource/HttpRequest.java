/*
 * Holds a request's URL, timeouts and delivery settings. start hands the request to a new
 * HttpConnection on its own thread, that connection reads these package-private fields, and cancel
 * reaches it.
 */
package com.jalvedex.resource;

import java.net.URL;

/** A GET request (a POST for a PostRequest), sent by its own HttpConnection. */
public class HttpRequest {
    /**
     * Milliseconds, passed to HttpURLConnection: 10 s to connect and 30 s for each read.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 30000;
    final URL url;
    boolean dispatchable;
    boolean requireSid = true;
    HttpConnection.ConnectionDelegate delegate;
    private HttpConnection connection;

    /** dispatchable: the delegate is called on the main thread, else on the connection's own. */
    public HttpRequest(URL url, boolean dispatchable) {
        this.url = url;
        this.dispatchable = dispatchable;
    }

    public final void setRequireSid(boolean requireSid) {
        this.requireSid = requireSid;
    }

    public final void setDispatchable(boolean dispatchable) {
        this.dispatchable = dispatchable;
    }

    public final void setDelegate(HttpConnection.ConnectionDelegate delegate) {
        this.delegate = delegate;
    }

    /** Sends the request off the calling thread; one that is not urgent runs at low priority. */
    public final synchronized void start(boolean urgent) {
        // Each call makes a fresh connection, and cancel then reaches only the latest one.
        this.connection = new HttpConnection(this);
        Thread thread = new Thread(this.connection, "http " + this.url);
        if (!urgent) thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Stops the request; its delegate is not called. */
    public final synchronized void cancel() {
        if (this.connection != null) this.connection.cancel();
    }
}
