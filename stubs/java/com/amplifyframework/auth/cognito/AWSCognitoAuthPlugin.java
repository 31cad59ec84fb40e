// Stand-in for aws-auth-cognito's AWSCognitoAuthPlugin: the Amplify Auth plugin, working against the in-memory user pool of the CognitoUserPool stand-in instead of Cognito.
package com.amplifyframework.auth.cognito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;
import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.AuthCodeDeliveryDetails;
import com.amplifyframework.auth.AuthDevice;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthPlugin;
import com.amplifyframework.auth.AuthProvider;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.AuthUser;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.auth.options.AuthConfirmResetPasswordOptions;
import com.amplifyframework.auth.options.AuthConfirmSignInOptions;
import com.amplifyframework.auth.options.AuthConfirmSignUpOptions;
import com.amplifyframework.auth.options.AuthResendSignUpCodeOptions;
import com.amplifyframework.auth.options.AuthResendUserAttributeConfirmationCodeOptions;
import com.amplifyframework.auth.options.AuthResetPasswordOptions;
import com.amplifyframework.auth.options.AuthSignInOptions;
import com.amplifyframework.auth.options.AuthSignOutOptions;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.auth.options.AuthUpdateUserAttributeOptions;
import com.amplifyframework.auth.options.AuthUpdateUserAttributesOptions;
import com.amplifyframework.auth.options.AuthWebUISignInOptions;
import com.amplifyframework.auth.result.AuthResetPasswordResult;
import com.amplifyframework.auth.result.AuthSessionResult;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.auth.result.AuthSignUpResult;
import com.amplifyframework.auth.result.AuthUpdateAttributeResult;
import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep;
import com.amplifyframework.auth.result.step.AuthNextSignInStep;
import com.amplifyframework.auth.result.step.AuthNextSignUpStep;
import com.amplifyframework.auth.result.step.AuthResetPasswordStep;
import com.amplifyframework.auth.result.step.AuthSignInStep;
import com.amplifyframework.auth.result.step.AuthSignUpStep;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configured from the "auth" → "plugins" → "awsCognitoAuthPlugin" part of the Amplify
 * configuration (AppInfo.authConfig.amplifyConfig): "CognitoUserPool" → "Default" names the pool,
 * and "Auth" → "Default" → "authenticationFlowType": "CUSTOM_AUTH" lets a sign-in without a
 * password start the e-mailed-code challenge. Every call answers on the calling thread; service
 * errors arrive as the AuthException Amplify maps them to, with the service's exception as cause.
 * The calls this SDK does not make answer with an error.
 */
public final class AWSCognitoAuthPlugin extends AuthPlugin<AWSMobileClient> {
    private static final String PLUGIN_KEY = "awsCognitoAuthPlugin";

    private CognitoUserPool pool;
    private boolean customAuth;

    @Override
    public String getPluginKey() {
        return PLUGIN_KEY;
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException {
        try {
            pool = AWSMobileClient.getInstance().initialize(context, pluginConfiguration);
            JSONObject auth = pluginConfiguration.optJSONObject("Auth");
            JSONObject authDefault = auth == null ? null : auth.optJSONObject("Default");
            customAuth = authDefault != null && "CUSTOM_AUTH".equals(authDefault.optString("authenticationFlowType"));
        } catch (Exception error) {
            throw new AuthException("Failed to configure AWSCognitoAuthPlugin.", error,
                    "Make sure your amplifyconfiguration.json is valid.");
        }
    }

    @Override
    public AWSMobileClient getEscapeHatch() {
        return AWSMobileClient.getInstance();
    }

    @Override
    public String getVersion() {
        // The version is a fixed string in this stub, whereas the real plugin reports the build
        // version of the library it ships in.
        return "1.35.1";
    }

    @Override
    public void signUp(String username, String password, AuthSignUpOptions options,
                       Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        try {
            Map<String, String> attributes = new HashMap<>();
            for (AuthUserAttribute attribute : options.getUserAttributes()) {
                attributes.put(attribute.getKey().getKeyString(), attribute.getValue());
            }
            String destination = pool.signUp(username, password, attributes);
            onSuccess.accept(codeSent(username, destination));
        } catch (RuntimeException error) {
            onError.accept(map(error));
        }
    }

    @Override
    public void confirmSignUp(String username, String confirmationCode, AuthConfirmSignUpOptions options,
                              Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        confirmSignUp(username, confirmationCode, onSuccess, onError);
    }

    @Override
    public void confirmSignUp(String username, String confirmationCode,
                              Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        try {
            pool.confirmSignUp(username, confirmationCode);
            onSuccess.accept(new AuthSignUpResult(true,
                    new AuthNextSignUpStep(AuthSignUpStep.DONE, Collections.emptyMap(), null), null));
        } catch (RuntimeException error) {
            onError.accept(map(error));
        }
    }

    @Override
    public void resendSignUpCode(String username, AuthResendSignUpCodeOptions options,
                                 Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        resendSignUpCode(username, onSuccess, onError);
    }

    @Override
    public void resendSignUpCode(String username, Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        try {
            String destination = pool.resendConfirmationCode(username);
            onSuccess.accept(codeSent(username, destination));
        } catch (RuntimeException error) {
            onError.accept(map(error));
        }
    }

    @Override
    public void signIn(String username, String password, AuthSignInOptions options,
                       Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        signIn(username, password, onSuccess, onError);
    }

    @Override
    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        try {
            if (password == null || password.isEmpty()) {
                if (!customAuth) throw new IllegalArgumentException("A password is required for this authentication flow.");
                String destination = pool.initiateCustomAuth(username);
                onSuccess.accept(new AuthSignInResult(false, new AuthNextSignInStep(
                        AuthSignInStep.CONFIRM_SIGN_IN_WITH_CUSTOM_CHALLENGE, Collections.emptyMap(), email(destination))));
                return;
            }
            pool.initiateAuth(username, password);
            onSuccess.accept(signedIn());
        } catch (RuntimeException error) {
            onError.accept(map(error));
        }
    }

    @Override
    public void confirmSignIn(String confirmationCode, AuthConfirmSignInOptions options,
                              Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        confirmSignIn(confirmationCode, onSuccess, onError);
    }

    @Override
    public void confirmSignIn(String confirmationCode, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        try {
            pool.respondToAuthChallenge(confirmationCode);
            onSuccess.accept(signedIn());
        } catch (RuntimeException error) {
            onError.accept(map(error));
        }
    }

    @Override
    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        CognitoUserSession session = pool.getCachedSession();
        if (session == null) {
            onSuccess.accept(new AWSCognitoAuthSession(false,
                    AuthSessionResult.<AWSCognitoUserPoolTokens>failure(new AuthException.SignedOutException())));
        } else {
            onSuccess.accept(new AWSCognitoAuthSession(true, AuthSessionResult.success(new AWSCognitoUserPoolTokens(
                    session.getAccessToken(), session.getIdToken(), session.getRefreshToken()))));
        }
    }

    @Override
    public void resetPassword(String username, AuthResetPasswordOptions options,
                              Consumer<AuthResetPasswordResult> onSuccess, Consumer<AuthException> onError) {
        resetPassword(username, onSuccess, onError);
    }

    @Override
    public void resetPassword(String username, Consumer<AuthResetPasswordResult> onSuccess, Consumer<AuthException> onError) {
        try {
            String destination = pool.forgotPassword(username);
            onSuccess.accept(new AuthResetPasswordResult(false, new AuthNextResetPasswordStep(
                    AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE, Collections.emptyMap(), email(destination))));
        } catch (RuntimeException error) {
            onError.accept(map(error));
        }
    }

    @Override
    public void confirmResetPassword(String newPassword, String confirmationCode, AuthConfirmResetPasswordOptions options,
                                     Action onSuccess, Consumer<AuthException> onError) {
        confirmResetPassword(newPassword, confirmationCode, onSuccess, onError);
    }

    @Override
    public void confirmResetPassword(String newPassword, String confirmationCode, Action onSuccess, Consumer<AuthException> onError) {
        try {
            pool.confirmForgotPassword(confirmationCode, newPassword);
            onSuccess.call();
        } catch (RuntimeException error) {
            onError.accept(map(error));
        }
    }

    @Override
    public AuthUser getCurrentUser() {
        String userId = pool.getCurrentUser().getUserId();
        return userId == null ? null : new AuthUser(userId, userId);
    }

    @Override
    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        pool.signOut();
        onSuccess.call();
    }

    @Override
    public void signOut(AuthSignOutOptions options, Action onSuccess, Consumer<AuthException> onError) {
        // The options are ignored in this stub, so a global sign-out is never requested; the real
        // plugin reads the global flag from them.
        signOut(onSuccess, onError);
    }

    private static AuthSignInResult signedIn() {
        return new AuthSignInResult(true, new AuthNextSignInStep(AuthSignInStep.DONE, Collections.emptyMap(), null));
    }

    private static AuthSignUpResult codeSent(String username, String destination) {
        return new AuthSignUpResult(true,
                new AuthNextSignUpStep(AuthSignUpStep.CONFIRM_SIGN_UP_STEP, Collections.emptyMap(), email(destination)),
                new AuthUser(username, username));
    }

    private static AuthCodeDeliveryDetails email(String destination) {
        return new AuthCodeDeliveryDetails(destination, AuthCodeDeliveryDetails.DeliveryMedium.EMAIL);
    }

    /** The AuthException Amplify reports for each service error. */
    private static AuthException map(RuntimeException error) {
        if (error instanceof UsernameExistsException) return new AuthException.UsernameExistsException(error);
        if (error instanceof UserNotFoundException) return new AuthException.UserNotFoundException(error);
        if (error instanceof CodeMismatchException) return new AuthException.CodeMismatchException(error);
        if (error instanceof UserNotConfirmedException) return new AuthException.UserNotConfirmedException(error);
        if (error instanceof NotAuthorizedException) return new AuthException.NotAuthorizedException(error);
        if (error instanceof IllegalArgumentException) return new AuthException.InvalidParameterException(error);
        return new AuthException(error.getMessage(), error, "See the attached exception for more details.");
    }

    private static AuthException unsupported() {
        return new AuthException("Not available in this stand-in.", "This SDK does not make this call.");
    }

    // ---- calls this SDK does not make ----

    @Override
    public void signInWithSocialWebUI(AuthProvider provider, Activity callingActivity,
                                      Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void signInWithSocialWebUI(AuthProvider provider, Activity callingActivity, AuthWebUISignInOptions options,
                                      Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void signInWithWebUI(Activity callingActivity, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void signInWithWebUI(Activity callingActivity, AuthWebUISignInOptions options,
                                Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    /**
     * The body is empty in this stub, whereas the real plugin hands the intent to the mobile
     * client to finish a hosted web UI sign-in.
     */
    @Override
    public void handleWebUISignInResponse(Intent intent) {
    }

    @Override
    public void rememberDevice(Action onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void forgetDevice(Action onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void forgetDevice(AuthDevice device, Action onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void fetchDevices(Consumer<List<AuthDevice>> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void updatePassword(String oldPassword, String newPassword, Action onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void fetchUserAttributes(Consumer<List<AuthUserAttribute>> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void updateUserAttribute(AuthUserAttribute attribute, AuthUpdateUserAttributeOptions options,
                                    Consumer<AuthUpdateAttributeResult> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void updateUserAttribute(AuthUserAttribute attribute,
                                    Consumer<AuthUpdateAttributeResult> onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void updateUserAttributes(List<AuthUserAttribute> attributes, AuthUpdateUserAttributesOptions options,
                                     Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> onSuccess,
                                     Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void updateUserAttributes(List<AuthUserAttribute> attributes,
                                     Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> onSuccess,
                                     Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void resendUserAttributeConfirmationCode(AuthUserAttributeKey attributeKey,
                                                    AuthResendUserAttributeConfirmationCodeOptions options,
                                                    Consumer<AuthCodeDeliveryDetails> onSuccess,
                                                    Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void resendUserAttributeConfirmationCode(AuthUserAttributeKey attributeKey,
                                                    Consumer<AuthCodeDeliveryDetails> onSuccess,
                                                    Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void confirmUserAttribute(AuthUserAttributeKey attributeKey, String confirmationCode,
                                     Action onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }

    @Override
    public void deleteUser(Action onSuccess, Consumer<AuthException> onError) {
        onError.accept(unsupported());
    }
}
