// Stand-in for the smartcar-auth library's SmartcarResponse: only the members this SDK calls.
package com.smartcar.sdk;

/** What the Connect redirect carried: an authorization code, or an error and no code. */
public class SmartcarResponse {
    private final String code;
    private final String error;

    SmartcarResponse(String code, String error) {
        this.code = code;
        this.error = error;
    }

    /** The authorization code, or null when the flow failed or was refused. */
    public String getCode() {
        return code;
    }
}
