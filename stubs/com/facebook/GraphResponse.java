// Stand-in for the Facebook SDK's GraphResponse (not served by a registry here): the body of a
// Graph API answer, or the error that stopped it.
package com.facebook;

public final class GraphResponse {
    private final String rawResponse;
    private final String error;

    GraphResponse(String rawResponse, String error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + rawResponse + ", error: " + error + "}";
    }
}
