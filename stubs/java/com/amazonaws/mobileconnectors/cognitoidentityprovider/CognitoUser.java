// Stand-in for aws-android-sdk-cognitoidentityprovider's CognitoUser: the private token methods the SDK reaches by reflection.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/**
 * A user of the pool as the client sees it. As in the real class, reading the cached tokens,
 * refreshing them and caching the result are private: the SDK calls them by reflection.
 */
public class CognitoUser {
    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** The tokens cached on this device for this user, or null when the user is signed out. */
    private CognitoUserSession readCachedTokens() {
        return pool.readCachedTokens(userId);
    }

    /** Asks the pool for new tokens with the session's refresh token; a revoked token fails. */
    private CognitoUserSession refreshSession(CognitoUserSession session) {
        return pool.refreshTokens(userId, session.getRefreshToken());
    }

    private void cacheTokens(CognitoUserSession session) {
        pool.cacheTokens(userId, session);
    }
}
