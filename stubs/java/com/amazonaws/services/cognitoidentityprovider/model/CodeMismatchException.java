// Stand-in for aws-android-sdk-cognitoidentityprovider's CodeMismatchException.
package com.amazonaws.services.cognitoidentityprovider.model;

/** The user pool's answer to a verification code that is not the one sent. */
public class CodeMismatchException extends AmazonCognitoIdentityProviderException {
    public CodeMismatchException(String message) {
        super(message);
    }
}
