// Stand-in for aws-android-sdk-mobile-client's AWSMobileClient: the client the Cognito plugin works through, holding the user pool in its private "userpool" field.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;

import org.json.JSONException;
import org.json.JSONObject;

/** One client per process, as in the real library. */
public final class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    private CognitoUserPool userpool;

    private AWSMobileClient() {
    }

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the "CognitoUserPool": {"Default": {"PoolId", "AppClientId"}} section of the Amplify
     * auth configuration and opens that pool; a configuration without it fails as the real client
     * does.
     */
    public synchronized CognitoUserPool initialize(Context context, JSONObject configuration) throws JSONException {
        JSONObject pool = configuration.getJSONObject("CognitoUserPool").getJSONObject("Default");
        userpool = new CognitoUserPool(context, pool.getString("PoolId"), pool.getString("AppClientId"));
        return userpool;
    }
}
