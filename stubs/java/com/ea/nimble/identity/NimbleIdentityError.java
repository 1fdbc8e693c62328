// Stand-in for the maker's Nimble SDK (not available): identity errors and their codes.
package com.ea.nimble.identity;

import com.ea.nimble.Error;

/**
 * An identity error; NimbleIdentityErrorFactory builds them with the codes below.
 */
public class NimbleIdentityError extends Error {

    public enum NimbleIdentityErrorCode {
        NIMBLE_IDENTITY_EMPTY_OAUTHCODE,
        NIMBLE_IDENTITY_INVALID_LOGINPARAMS,
        NIMBLE_IDENTITY_ERROR_UNAUTHENTICATED,
        NIMBLE_IDENTITY_ALREADY_LOGGED_IN,
        NIMBLE_IDENTITY_LOGIN_ERROR,
        NIMBLE_IDENTITY_TOKEN_REFRESH_ALREADY_IN_PROGRESS,
        NIMBLE_IDENTITY_TOKEN_REFRESH_INVALID_RESPONSE,
        NIMBLE_IDENTITY_TOKEN_REFRESH_NULL_REQUEST,
        NIMBLE_IDENTITY_TOKEN_REFRESH_TOKEN_EXPIRED,
        NIMBLE_IDENTITY_TOKEN_REFRESH_ERROR,
        NIMBLE_IDENTITY_FACEBOOK_LOGIN_ERROR,
        NIMBLE_IDENTITY_LOGIN_FAILED_NO_ACCESS_TOKEN,
        NIMBLE_IDENTITY_LOGIN_FAILED_NO_UPID_TOKEN,
        NIMBLE_IDENTITY_PID_INFO_ERROR,
        NIMBLE_IDENTITY_PERSONA_INFO_ERROR,
        NIMBLE_IDENTITY_REQUEST_AUTHCODE_ERROR_NO_ACCESS_TOKEN,
        NIMBLE_IDENTITY_REQUEST_AUTHCODE_ERROR_HTTP_REQUEST_NULL,
        NIMBLE_IDENTITY_PID_INFO_RESPONSE_ERROR,
        NIMBLE_IDENTITY_PERSONA_INFO_RESPONSE_ERROR;

        /** The code's number: 1000 and up, in the order above. */
        public int intValue() {
            return 1000 + ordinal();
        }
    }

    public NimbleIdentityError(int code, String message) {
        super(code, message);
    }
}
