/*
 * Builds the identity module's error objects: each static method pairs one NimbleIdentityErrorCode
 * value with a message and returns a new NimbleIdentityError, while the last two return a plain
 * Error carrying an Error.Code instead. Methods that take a message either substitute a built-in
 * default when it is null or empty, or pass it through as given. The parameterless ones use fixed
 * text, most shaped as a short lowercase key, a comma, then a readable sentence. Nothing is cached
 * or shared, so every call yields a new object.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.identity.NimbleIdentityError.NimbleIdentityErrorCode;

/**
 * Package-private with only static methods, so it is reached from within the identity package and
 * never needs an instance.
 */
class NimbleIdentityErrorFactory {

    static NimbleIdentityError makeOAuthCodeEmptyError(String message){
        // A null or zero-length message falls back to the default text, so the error always has a
        // non-empty message; any other string, even one made only of spaces, is kept as given
        // because its length is above zero.
        if (message == null || message.length() <= 0) {
            message =  "OAuthCode is empty";
        }

        // intValue turns the enum constant into the int the NimbleIdentityError constructor takes,
        // so each identity error here carries a plain numeric code rather than the enum itself.
        NimbleIdentityError codeError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_EMPTY_OAUTHCODE.intValue(), message);
        return codeError;
    }

    static NimbleIdentityError makeInvalidLoginParamsError(String message){
        if (message == null || message.length() <= 0) {
            message =  "Login parameters are invalid";
        }

        NimbleIdentityError codeError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_INVALID_LOGINPARAMS.intValue(), message);
        return codeError;
    }

    /**
     * Unlike the other factories, the numeric code comes from the caller unchanged, so any int
     * supplied becomes the error code; the message has no default either, so a null message stays
     * null.
     */
    static NimbleIdentityError makeGenericServerError(int code, String errorMessage) {
        NimbleIdentityError serverError = new NimbleIdentityError(code, errorMessage);
        return serverError;
    }

    static NimbleIdentityError makeNotAuthenticatedError() {
        NimbleIdentityError notAuthenticated = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_ERROR_UNAUTHENTICATED.intValue(), "not_authenticated, Not authenticated with ID 2.0 server");
        return notAuthenticated;
    }

    static NimbleIdentityError makeSessionAlreadyOpenError() {
        NimbleIdentityError seessionAlreadyOpen = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_ALREADY_LOGGED_IN.intValue(), "session_already_open, Already logged in with this authenticator");
        return seessionAlreadyOpen;
    }

    static NimbleIdentityError makeLoggingInError() {
        NimbleIdentityError sessionLoggingInError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue(), "login_error, Error during login.");
        return sessionLoggingInError;
    }

    static NimbleIdentityError makeTokenRefreshingError() {
        NimbleIdentityError tokenRefreshingError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_TOKEN_REFRESH_ALREADY_IN_PROGRESS.intValue(), "refreshing_token, Refreshing tokens, please try again later");
        return tokenRefreshingError;
    }

    /**
     * Same null-or-empty fallback as the other message-taking methods; here the default keeps the
     * key-comma-sentence form used by the fixed messages.
     */
    static NimbleIdentityError makeInvalidTokenRefreshResponseError(String message) {
        if (message == null || message.length() <= 0) {
            message =  "invalid_response, Unable to get valid response for refresh token request";
        }

        NimbleIdentityError invalidResponseError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_TOKEN_REFRESH_INVALID_RESPONSE.intValue(), message);
        return invalidResponseError;
    }

    static NimbleIdentityError makeRefreshRequestNullError() {
        String message =  "null_request, HTTP request for refresh token is null";

        NimbleIdentityError invalidResponseError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_TOKEN_REFRESH_NULL_REQUEST.intValue(), message);
        return invalidResponseError;
    }

    static NimbleIdentityError makeRefreshTokenExpiredError() {
        NimbleIdentityError refreshTokenExpiredError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_TOKEN_REFRESH_TOKEN_EXPIRED.intValue(), "invalid_grant, Refresh token is expired. Please login again.");
        return refreshTokenExpiredError;
    }

    /**
     * No fallback here: a null or empty errorMessage is stored as given, unlike the response-error
     * methods that substitute a default.
     */
    static NimbleIdentityError makeRefreshTokenError(String errorMessage) {
        NimbleIdentityError refreshTokenError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_TOKEN_REFRESH_ERROR.intValue(), errorMessage);
        return refreshTokenError;
    }

    static NimbleIdentityError makeFacebookLoginError() {
        NimbleIdentityError fbLoginError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_FACEBOOK_LOGIN_ERROR.intValue(), "facebook_login_failed, Facebook login failed");
        return fbLoginError;
    }

    static NimbleIdentityError makeLoginNoAccessTokenError() {
        NimbleIdentityError noTokensError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_NO_ACCESS_TOKEN.intValue(), "login_failed, No access tokens received");
        return noTokensError;
    }

    /**
     * Like makeRefreshTokenError, the message is used unchanged with no default.
     */
    static NimbleIdentityError makeUpidTokenError(String message) {
        NimbleIdentityError upidTokenError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_NO_UPID_TOKEN.intValue(), message);
        return upidTokenError;
    }

    static NimbleIdentityError makeRefreshPidInfoError() {
        NimbleIdentityError refreshPidInfoError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_PID_INFO_ERROR.intValue(), "refresh_pid_info, Error when retrieving pid info from server");
        return refreshPidInfoError;
    }

    static NimbleIdentityError makeRefreshPersonasError() {
        NimbleIdentityError refreshPersonasError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_PERSONA_INFO_ERROR.intValue(), "refresh_persona, Error when retrieving personas from server");
        return refreshPersonasError;
    }


    static NimbleIdentityError makeAuthCodeErrorNoAccessToken() {
        NimbleIdentityError requestAuthCodeError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_REQUEST_AUTHCODE_ERROR_NO_ACCESS_TOKEN.intValue(), "request_authcode, No access token");
        return requestAuthCodeError;
    }

    static NimbleIdentityError makeAuthCodeErrorNullRequest() {
        NimbleIdentityError requestAuthCodeError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_REQUEST_AUTHCODE_ERROR_HTTP_REQUEST_NULL.intValue(), "request_authcode, HTTP Reuest is null");
        return requestAuthCodeError;
    }

    static NimbleIdentityError makeAuthCodeErrorInvalidResponse() {
        NimbleIdentityError requestAuthCodeError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_REQUEST_AUTHCODE_ERROR_NO_ACCESS_TOKEN.intValue(), "request_authcode, Invalid response");
        return requestAuthCodeError;
    }

    static NimbleIdentityError makeAuthCodeErrorNoCodeInResponse() {
        NimbleIdentityError requestAuthCodeError = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_REQUEST_AUTHCODE_ERROR_NO_ACCESS_TOKEN.intValue(), "request_authcode, No AuthCode in response");
        return requestAuthCodeError;
    }

    /**
     * Substitutes a default for a null or empty message, as makePersonaResponseError below does,
     * each with its own response-error code.
     */
    static NimbleIdentityError makePidResponseError(String message) {
        if (message == null || message.length() <= 0) {
            message =  "error_pid_response, Unknown error in getting PID response";
        }
        NimbleIdentityError error = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_PID_INFO_RESPONSE_ERROR.intValue(), message);
        return error;
    }

    static NimbleIdentityError makePersonaResponseError(String message) {
        if (message == null || message.length() <= 0) {
            message =  "error_persona_response, Unknown error in getting Persona response";
        }
        NimbleIdentityError error = new NimbleIdentityError(NimbleIdentityErrorCode.NIMBLE_IDENTITY_PERSONA_INFO_RESPONSE_ERROR.intValue(), message);
        return error;
    }


    /**
     * Returns the base Error type rather than a NimbleIdentityError, so its code comes from
     * Error.Code and not from the identity code list.
     */
    static Error makeNetworkReachabilityError() {
        String message =  "Idenitity cannot work without network";
        Error error = new Error(Error.Code.NETWORK_NO_CONNECTION, message);
        return error;
    }

    /**
     * Also a base Error; it reuses the SYNERGY_GET_DIRECTION_TIMEOUT code to report that identity
     * is not yet ready for operation.
     */
    static Error makeSynergyUnavailableError() {
        String message =  "Identity is stil in initialization and not ready for operation";
        Error error = new Error(Error.Code.SYNERGY_GET_DIRECTION_TIMEOUT, message);
        return error;
    }
}
