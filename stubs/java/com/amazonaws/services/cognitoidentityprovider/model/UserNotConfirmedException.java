// Stand-in for aws-android-sdk-cognitoidentityprovider's UserNotConfirmedException.
package com.amazonaws.services.cognitoidentityprovider.model;

/** The user pool's answer to signing in before the sign-up was confirmed. */
public class UserNotConfirmedException extends AmazonCognitoIdentityProviderException {
    public UserNotConfirmedException(String message) {
        super(message);
    }
}
