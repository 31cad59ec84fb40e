// Stand-in for the smartcar-auth library's SmartcarCallback: only the members this SDK calls.
package com.smartcar.sdk;

/** Receives the result of the Connect flow, as read from the redirect. */
public interface SmartcarCallback {
    void handleResponse(SmartcarResponse response);
}
