// Stand-in for aws-android-sdk-cognitoidentityprovider's CognitoUserPool, together with the Cognito user pool service it talks to (which can't be had here).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The service side lives in memory for the whole process, as a real pool outlives its clients:
 * accounts (password, confirmed or not, attributes), the codes sent and the refresh tokens given
 * out. Where the service would e-mail a code (sign-up, resend, forgot password, custom challenge)
 * it puts a {@link Message} into {@link #outbox()} instead; the code is random each time.
 * The client side (one instance per configured app) caches the signed-in user's tokens and the
 * pending challenge or password reset, as the real client keeps them between calls.
 */
public class CognitoUserPool {

    /** A message the service would have sent: the code, to whom, and why. */
    public static final class Message {
        public final String destination;
        public final String purpose;
        public final String code;

        Message(String destination, String purpose, String code) {
            this.destination = destination;
            this.purpose = purpose;
            this.code = code;
        }
    }

    private static final class Account {
        String password;
        boolean confirmed;
        final Map<String, String> attributes;
        String confirmationCode;
        String resetCode;
        String challengeCode;

        Account(String password, Map<String, String> attributes) {
            this.password = password;
            this.attributes = attributes;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, String> REFRESH_TOKENS = new HashMap<>();
    private static final List<Message> OUTBOX = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String userPoolId;
    private final String clientId;
    private String currentUser;
    private CognitoUserSession cachedSession;
    private String challengeUser;
    private String resetUser;

    public CognitoUserPool(Context context, String userPoolId, String clientId) {
        this.userPoolId = userPoolId;
        this.clientId = clientId;
    }

    /** Everything the service has "sent", oldest first. */
    public static synchronized List<Message> outbox() {
        return new ArrayList<>(OUTBOX);
    }

    /** The code of the newest message sent to the destination, or null. */
    public static synchronized String lastCodeSentTo(String destination) {
        for (int i = OUTBOX.size() - 1; i >= 0; i--) {
            if (OUTBOX.get(i).destination.equals(destination)) return OUTBOX.get(i).code;
        }
        return null;
    }

    /** The attributes the account was signed up with. */
    public static synchronized Map<String, String> attributesOf(String username) {
        return new HashMap<>(ACCOUNTS.get(username).attributes);
    }

    public String getUserPoolId() {
        return userPoolId;
    }

    public synchronized CognitoUser getCurrentUser() {
        return new CognitoUser(this, currentUser);
    }

    // ---- the service's operations, as the client calls them ----

    public synchronized String signUp(String username, String password, Map<String, String> attributes) {
        if (ACCOUNTS.containsKey(username)) throw new UsernameExistsException("User already exists");
        Account account = new Account(password, new HashMap<>(attributes));
        ACCOUNTS.put(username, account);
        account.confirmationCode = send(username, "sign-up");
        return username;
    }

    public synchronized void confirmSignUp(String username, String code) {
        Account account = account(username);
        if (account.confirmed) throw new NotAuthorizedException("User cannot be confirmed. Current status is CONFIRMED");
        if (!code.equals(account.confirmationCode)) throw new CodeMismatchException("Invalid verification code provided, please try again.");
        account.confirmed = true;
        account.confirmationCode = null;
    }

    public synchronized String resendConfirmationCode(String username) {
        Account account = account(username);
        if (account.confirmed) throw new NotAuthorizedException("User is already confirmed.");
        account.confirmationCode = send(username, "sign-up");
        return username;
    }

    /** Password sign-in: the tokens are cached for the user. */
    public synchronized CognitoUserSession initiateAuth(String username, String password) {
        Account account = ACCOUNTS.get(username);
        if (account == null) throw new UserNotFoundException("User does not exist.");
        if (!account.password.equals(password)) throw new NotAuthorizedException("Incorrect username or password.");
        if (!account.confirmed) throw new UserNotConfirmedException("User is not confirmed.");
        return issueTokens(username);
    }

    /** Custom-auth sign-in: the service e-mails a one-time code, the answer to the challenge. */
    public synchronized String initiateCustomAuth(String username) {
        Account account = account(username);
        account.challengeCode = send(username, "sign-in");
        challengeUser = username;
        return username;
    }

    public synchronized CognitoUserSession respondToAuthChallenge(String answer) {
        if (challengeUser == null) throw new IllegalStateException("Cannot call confirmSignIn(String, Callback) without initiating sign-in.");
        Account account = account(challengeUser);
        if (!answer.equals(account.challengeCode)) throw new NotAuthorizedException("Incorrect username or password.");
        account.challengeCode = null;
        // Answering the e-mailed code proves the address, as a passwordless pool's triggers do.
        account.confirmed = true;
        String username = challengeUser;
        challengeUser = null;
        return issueTokens(username);
    }

    public synchronized String forgotPassword(String username) {
        Account account = account(username);
        account.resetCode = send(username, "reset-password");
        resetUser = username;
        return username;
    }

    public synchronized void confirmForgotPassword(String code, String newPassword) {
        if (resetUser == null) throw new IllegalStateException("Cannot confirm a password reset that was not started.");
        Account account = account(resetUser);
        if (!code.equals(account.resetCode)) throw new CodeMismatchException("Invalid verification code provided, please try again.");
        account.password = newPassword;
        account.resetCode = null;
        resetUser = null;
    }

    /** Clears the cached tokens and revokes the refresh token. */
    public synchronized void signOut() {
        if (currentUser != null) REFRESH_TOKENS.remove(currentUser);
        currentUser = null;
        cachedSession = null;
    }

    public synchronized CognitoUserSession getCachedSession() {
        return cachedSession;
    }

    // ---- the token cache and refresh, reached through CognitoUser ----

    synchronized CognitoUserSession readCachedTokens(String username) {
        return username != null && username.equals(currentUser) ? cachedSession : null;
    }

    synchronized CognitoUserSession refreshTokens(String username, String refreshToken) {
        if (username == null || refreshToken == null || !refreshToken.equals(REFRESH_TOKENS.get(username))) {
            throw new NotAuthorizedException("Invalid Refresh Token");
        }
        return new CognitoUserSession(token("id", username), token("access", username), refreshToken);
    }

    synchronized void cacheTokens(String username, CognitoUserSession session) {
        currentUser = username;
        cachedSession = session;
    }

    private Account account(String username) {
        Account account = ACCOUNTS.get(username);
        if (account == null) throw new UserNotFoundException("Username/client id combination not found.");
        return account;
    }

    private String send(String destination, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        OUTBOX.add(new Message(destination, purpose, code));
        return code;
    }

    private CognitoUserSession issueTokens(String username) {
        String refreshToken = token("refresh", username);
        REFRESH_TOKENS.put(username, refreshToken);
        CognitoUserSession session = new CognitoUserSession(token("id", username), token("access", username), refreshToken);
        cacheTokens(username, session);
        return session;
    }

    private String token(String use, String username) {
        return use + "." + clientId + "." + username + "." + UUID.randomUUID();
    }
}
