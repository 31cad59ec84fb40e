// Stand-in for aws-auth-cognito's AWSCognitoUserPoolTokens: the signed-in user's tokens in an auth session.
package com.amplifyframework.auth.cognito;

/**
 * Holds the access, id and refresh tokens passed to the constructor and returns them unchanged
 * from the getters.
 */
public final class AWSCognitoUserPoolTokens {
    private final String accessToken;
    private final String idToken;
    private final String refreshToken;

    public AWSCognitoUserPoolTokens(String accessToken, String idToken, String refreshToken) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
