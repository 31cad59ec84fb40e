// Stand-in for aws-android-sdk-cognitoidentityprovider's NotAuthorizedException.
package com.amazonaws.services.cognitoidentityprovider.model;

/** The user pool's answer to a wrong password, a revoked token or a failed challenge. */
public class NotAuthorizedException extends AmazonCognitoIdentityProviderException {
    public NotAuthorizedException(String message) {
        super(message);
    }
}
