// Stand-in for aws-android-sdk-cognitoidentityprovider's UserNotFoundException.
package com.amazonaws.services.cognitoidentityprovider.model;

/** The user pool's answer to a username the pool does not know. */
public class UserNotFoundException extends AmazonCognitoIdentityProviderException {
    public UserNotFoundException(String message) {
        super(message);
    }
}
