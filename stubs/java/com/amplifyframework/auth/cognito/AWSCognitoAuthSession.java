// Stand-in for aws-auth-cognito's AWSCognitoAuthSession: the session fetchAuthSession answers with, carrying the user pool tokens.
package com.amplifyframework.auth.cognito;

import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSessionResult;

public final class AWSCognitoAuthSession extends AuthSession {
    private final AuthSessionResult<AWSCognitoUserPoolTokens> userPoolTokens;

    public AWSCognitoAuthSession(boolean isSignedIn, AuthSessionResult<AWSCognitoUserPoolTokens> userPoolTokens) {
        super(isSignedIn);
        this.userPoolTokens = userPoolTokens;
    }

    /** The tokens when signed in; otherwise a failure whose value is null. */
    public AuthSessionResult<AWSCognitoUserPoolTokens> getUserPoolTokens() {
        return userPoolTokens;
    }
}
