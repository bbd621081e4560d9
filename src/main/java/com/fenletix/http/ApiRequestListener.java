/*
 * Receives the outcome of one request: a parsed object or an error code.
 */
package com.fenletix.http;

/**
 * Result of a request to the SDK server, called on the request's own thread.
 */
public interface ApiRequestListener {
    void onSuccess(Object result);

    void onError(int code);
}
