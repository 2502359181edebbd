package com.facebook;

import android.os.Bundle;

/**
 * Stands in for the shrunk Facebook Graph API request that the app makes under the name r0_2 (the
 * Graph API is a social service that is not here). A request for a graph path (s) takes its
 * parameters (D); running it (g) answers with an error response naming the path, since no Graph
 * API server is reachable from here.
 */
public final class r0_2 {

    private final String graphPath;
    private Bundle parameters = new Bundle();

    private r0_2(String graphPath) {
        this.graphPath = graphPath;
    }

    public static r0_2 s(String graphPath) {
        return new r0_2(graphPath);
    }

    /** The shrinker bound this setter to a constant that is not known, so it sets nothing. */
    public void E() {
    }

    public void D(Bundle parameters) {
        this.parameters = parameters;
    }

    public w0_2 g() {
        return new w0_2("No Graph API server for " + graphPath + " " + parameters.keySet(), null);
    }
}
