// Stand-in for aws-android-sdk-cognitoidentityprovider's AmazonCognitoIdentityProviderException: the base of the errors the user pool answers with.
package com.amazonaws.services.cognitoidentityprovider.model;

/** An error answered by the user pool service, with the service's message. */
public class AmazonCognitoIdentityProviderException extends RuntimeException {
    public AmazonCognitoIdentityProviderException(String message) {
        super(message);
    }
}
