// Stand-in for the maker's Nimble SDK (not available): the account ("origin") authenticator.
package com.ea.nimble.identity;

import android.os.Handler;
import android.os.Looper;

import com.ea.nimble.Base;
import com.ea.nimble.SynergyEnvironment;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Signs an account in with user name (or email) and password: POST {nexus.connect}/connect/login with
 * {"user","password"}. A 200 answer's tokens and ids become the account; any other answer (401 for a
 * wrong pair) fails the login with the HTTP status as code. The answer is handled on the main thread.
 */
public class AuthenticatorOrigin extends AuthenticatorBase {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String[] ACCOUNT_KEYS = {"access_token", "auth_code", "user_id", "persona_id", "display_name", "email"};

    private final OkHttpClient client = new OkHttpClient();

    private static void initialize() {
        AuthenticatorOrigin authenticator = new AuthenticatorOrigin();
        Base.registerComponent(authenticator, authenticator.AUTHENTICATOR_ID);
    }

    private AuthenticatorOrigin() {
        TAG = "AuthenticatorOrigin";
        AUTHENTICATOR_ID = "com.ea.nimble.identity.authenticator.origin";
        SESSION_TYPE = "NimbleIdentitySessionTypeOrigin";
    }

    @Override
    public String getAuthenticatorId() {
        return "origin";
    }

    @Override
    public void login(NimbleIdentityLoginParams loginParams, NimbleIdentityAuthenticatorCallback callback) {
        if (!beginLogin(loginParams, NimbleIdentityLoginParams.OriginCredentialsLoginParams.class, callback)) {
            return;
        }
        final NimbleIdentityLoginParams.OriginCredentialsLoginParams credentials = (NimbleIdentityLoginParams.OriginCredentialsLoginParams) loginParams;
        final String connectUrl = SynergyEnvironment.getComponent().getServerUrlWithKey("nexus.connect");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loginOnServer(connectUrl, credentials);
            }
        }).start();
    }

    /** Asks the server (off the main thread), then opens the session or fails the login on the main thread. */
    private void loginOnServer(String connectUrl, NimbleIdentityLoginParams.OriginCredentialsLoginParams credentials) {
        HashMap<String, String> account = null;
        int errorCode = NimbleIdentityError.NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_ERROR.intValue();
        String errorMessage = null;
        try {
            JSONObject body = new JSONObject();
            body.put("user", credentials.user);
            body.put("password", credentials.password);
            Request request = new Request.Builder().url(connectUrl + "/connect/login")
                    .post(RequestBody.create(JSON, body.toString())).build();
            Response response = client.newCall(request).execute();
            String answer = response.body().string();
            if (response.code() == 200) {
                JSONObject fields = new JSONObject(answer);
                account = new HashMap<>();
                for (String key : ACCOUNT_KEYS) {
                    account.put(key, fields.getString(key));
                }
                account.put("user", credentials.user);
            } else {
                errorCode = response.code();
                errorMessage = answer;
            }
        } catch (IOException | JSONException e) {
            account = null;
            errorMessage = e.toString();
        }
        final HashMap<String, String> signedIn = account;
        final int code = errorCode;
        final String message = errorMessage;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn != null) {
                    openSession(signedIn);
                } else {
                    closeLoginWithError(code, message);
                }
            }
        });
    }
}
