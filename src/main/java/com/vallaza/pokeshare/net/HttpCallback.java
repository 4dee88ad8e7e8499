/*
 * Receives a request's outcome: a JSON array, or an API error with its status.
 */
package com.vallaza.pokeshare.net;

import com.vallaza.pokeshare.exceptions.APIException;

import org.json.JSONArray;

import java.net.HttpURLConnection;

public abstract class HttpCallback {
    public abstract void handleCallback(JSONArray result);
    public abstract void handleException(APIException exception, int code);
    /**
     * Wraps a plain message, reported with code 408.
     */
    public void handleException(String exceptionReason) {
        handleException(new APIException(exceptionReason), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
    }
}
