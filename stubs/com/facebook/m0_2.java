package com.facebook;

/**
 * Stands in for the shrunk Facebook Graph API request callback that the app implements under the
 * name m0_2.
 */
public interface m0_2 {

    void a(w0_2 response);
}
