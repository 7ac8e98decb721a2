/*
 * Adds to HttpRequest the caller's fromUi, callbackObj, method and extra, fixed at construction
 * for whoever handles the answer; the URL and dispatchable pass straight through to the base.
 */
package com.jalvedex.resource;

import com.jalvedex.game.ObjNative;

import java.net.URL;

/** A request made by the game script, keeping what the engine needs to route its answer back. */
public class BaseHttpRequest extends HttpRequest {
    public final int fromUi;
    public final ObjNative callbackObj;
    public final int method;
    public final Object extra;

    public BaseHttpRequest(int fromUi, URL url, boolean dispatchable, ObjNative callbackObj, int method,
            Object extra) {
        super(url, dispatchable);
        this.fromUi = fromUi;
        this.callbackObj = callbackObj;
        this.method = method;
        this.extra = extra;
    }
}
