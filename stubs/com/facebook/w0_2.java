package com.facebook;

import org.json.JSONObject;

/**
 * Stands in for the shrunk Facebook Graph API response that the app reads under the name w0_2: an
 * error (d), or else a JSON body (e).
 */
public final class w0_2 {

    private final String error;
    private final JSONObject body;

    w0_2(String error, JSONObject body) {
        this.error = error;
        this.body = body;
    }

    public Object d() {
        return error;
    }

    public JSONObject e() {
        return body;
    }
}
