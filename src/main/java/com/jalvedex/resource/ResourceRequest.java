/*
 * Never dispatchable, so its delegate runs on the connection thread after HttpConnection has
 * written the body to file.
 */
package com.jalvedex.resource;

import java.io.File;
import java.net.URL;

/** Downloads a resource; the answer's body is written to file. */
public final class ResourceRequest extends HttpRequest {
    public final String key;
    final File file;

    public ResourceRequest(String key, URL url, File file) {
        super(url, false);
        this.key = key;
        this.file = file;
    }
}
