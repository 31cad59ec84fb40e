// Stand-in for the smartcar-auth library's SmartcarAuth: only the members this SDK calls.
package com.smartcar.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.UUID;

/**
 * The Smartcar Connect sign-in flow. authUrlBuilder() builds the Connect authorization URL for this
 * client; launchAuthFlow(context, url) runs the flow. This stand-in opens no browser: it checks
 * the URL the way the Connect page would (the client id and redirect URI must be this client's),
 * grants the request with a newly generated authorization code, and hands the callback the
 * response read back from the redirect URI "&lt;redirectUri&gt;?code=&lt;code&gt;&amp;state=...",
 * on the thread that launched the flow. A URL that does not pass the check gets a redirect with
 * error=invalid_request and no code.
 */
public class SmartcarAuth {
    static final String CONNECT_URL = "https://connect.smartcar.com/oauth/authorize";

    private final String clientId;
    private final String redirectUri;
    private final String[] scope;
    private final boolean testMode;
    private final SmartcarCallback callback;

    public SmartcarAuth(String clientId, String redirectUri, String[] scope, boolean testMode,
            SmartcarCallback callback) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope != null ? scope.clone() : new String[0];
        this.testMode = testMode;
        this.callback = callback;
    }

    public AuthUrlBuilder authUrlBuilder() {
        return new AuthUrlBuilder();
    }

    /** Runs the Connect flow for the given authorization URL and reports through the callback. */
    public void launchAuthFlow(Context context, String authUrl) {
        Uri request = authUrl == null || authUrl.isEmpty() ? null : Uri.parse(authUrl);
        String state = request != null ? request.getQueryParameter("state") : null;
        Uri.Builder redirect = Uri.parse(redirectUri).buildUpon();
        if (request != null
                && clientId != null && clientId.equals(request.getQueryParameter("client_id"))
                && redirectUri != null && redirectUri.equals(request.getQueryParameter("redirect_uri"))
                && "code".equals(request.getQueryParameter("response_type"))) {
            redirect.appendQueryParameter("code", UUID.randomUUID().toString());
        } else {
            redirect.appendQueryParameter("error", "invalid_request");
        }
        if (state != null) {
            redirect.appendQueryParameter("state", state);
        }
        Uri arrived = redirect.build();
        SmartcarResponse response = new SmartcarResponse(
                arrived.getQueryParameter("code"), arrived.getQueryParameter("error"));
        if (callback != null) {
            callback.handleResponse(response);
        }
    }

    /** Builds the Connect authorization URL of this client. */
    public class AuthUrlBuilder {
        private boolean singleSelect;
        private String singleSelectVin;

        AuthUrlBuilder() {
        }

        /** Lets the user pick just one vehicle. */
        public AuthUrlBuilder setSingleSelect(boolean singleSelect) {
            this.singleSelect = singleSelect;
            return this;
        }

        /** Limits the selection to the vehicle with this VIN. */
        public AuthUrlBuilder setSingleSelectVin(String vin) {
            this.singleSelectVin = vin;
            return this;
        }

        public String build() {
            StringBuilder scopes = new StringBuilder();
            for (String s : scope) {
                if (s == null || s.isEmpty()) {
                    continue;
                }
                if (scopes.length() > 0) {
                    scopes.append(' ');
                }
                scopes.append(s);
            }
            Uri.Builder url = Uri.parse(CONNECT_URL).buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("redirect_uri", redirectUri)
                    .appendQueryParameter("scope", scopes.toString())
                    .appendQueryParameter("mode", testMode ? "test" : "live")
                    .appendQueryParameter("state", UUID.randomUUID().toString());
            if (singleSelect || singleSelectVin != null) {
                url.appendQueryParameter("single_select", "true");
            }
            if (singleSelectVin != null) {
                url.appendQueryParameter("single_select_vin", singleSelectVin);
            }
            return url.build().toString();
        }
    }
}
