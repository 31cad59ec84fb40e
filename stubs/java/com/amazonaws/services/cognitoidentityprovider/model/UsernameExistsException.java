// Stand-in for aws-android-sdk-cognitoidentityprovider's UsernameExistsException.
package com.amazonaws.services.cognitoidentityprovider.model;

/** The user pool's answer to an account with the given username exists. */
public class UsernameExistsException extends AmazonCognitoIdentityProviderException {
    public UsernameExistsException(String message) {
        super(message);
    }
}
