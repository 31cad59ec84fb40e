// Stand-in for aws-android-sdk-cognitoidentityprovider's CognitoUserSession: the tokens of one signed-in user.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/** The id, access and refresh tokens the user pool gave out at sign-in or at a refresh. */
public class CognitoUserSession {
    private final String idToken;
    private final String accessToken;
    private final String refreshToken;

    public CognitoUserSession(String idToken, String accessToken, String refreshToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
