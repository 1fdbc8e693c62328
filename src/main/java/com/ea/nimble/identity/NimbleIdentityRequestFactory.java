/*
 * Assembles HttpRequest objects for the identity server's connect and proxy endpoints. Each maker
 * first looks up a base URL from SynergyEnvironment through one of the two getters at the end,
 * which return null for a missing or empty entry and strip one trailing slash. The maker then
 * appends a fixed path, sets the HTTP method, and adds query parameters, a form body or headers.
 * When no base URL is configured or the URL cannot be parsed, the exception is printed and the
 * maker returns null instead of throwing, so callers must check for null; requests are only built
 * here, not sent.
 */
package com.ea.nimble.identity;

import android.net.Uri;

import com.ea.nimble.HttpRequest;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.SynergyEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

class NimbleIdentityRequestFactory {

    /**
     * Builds a GET to the connect auth endpoint asking for an authorization code
     * (response_type=code), naming serverClientId and passing the access token in the query
     * string. For example, with base B, client C, token T, scope S and no configured redirect, the
     * URL is B/connect/auth?client_id=C&response_type=code&access_token=T&scope=S.
     */
    protected static HttpRequest makeAuthCodeRequest(String accessToken, String serverClientId, String scope) {
        HttpRequest request = null;
        String synergyIdentityServerConnectUrl = getIdentityConnectUrlFromSynergy();
        if (synergyIdentityServerConnectUrl != null && synergyIdentityServerConnectUrl.length() > 0) {
            String scopeParam = "";

            // A null or empty scope leaves scopeParam empty, so no scope parameter is added at all
            // rather than an empty one.
            if (scope != null && scope.length() > 0) {
                scopeParam = "&scope=" + scope;
            }

            StringBuilder uri = new StringBuilder();
            uri.append(synergyIdentityServerConnectUrl);
            uri.append("/connect/auth?client_id=");
            uri.append(serverClientId);
            uri.append("&response_type=code");
            uri.append("&access_token=");
            uri.append(accessToken);
            // The redirect_uri value comes from NimbleIdentityConfig, not from the caller, and is
            // left out when that setting is null or empty; when present it is placed before scope.
            if (NimbleIdentityConfig.getRedirectUri() != null && NimbleIdentityConfig.getRedirectUri().length() > 0) {
                uri.append("&redirect_uri=");
                uri.append(NimbleIdentityConfig.getRedirectUri());
            }
            if (scopeParam.length() > 0) {
                uri.append(scopeParam);
            }

            // new URL throws before request is assigned, so a malformed string leaves request null
            // and that null is returned.
            try {
                request = new HttpRequest(new URL(uri.toString()));
                request.method = IHttpRequest.Method.GET;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return request;
    }

    /**
     * GET to connect/tokeninfo with the access token as a query parameter; it returns null on a
     * missing base URL or a malformed URL, like the other makers.
     */
    protected static HttpRequest makeTokenInfoRequest(String accessToken) {
        HttpRequest request = null;
        String synergyIdentityServerConnectUrl = getIdentityConnectUrlFromSynergy();
        if (synergyIdentityServerConnectUrl != null && synergyIdentityServerConnectUrl.length() > 0) {
            String uri = synergyIdentityServerConnectUrl + "/connect/tokeninfo?access_token=" + accessToken;

            try {
                request = new HttpRequest(new URL(uri));
                request.method = IHttpRequest.Method.GET;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return request;
    }

    /**
     * Builds a POST to connect/token that trades a refresh token for new tokens, using the client
     * id and secret from NimbleIdentityConfig, all sent as a form body rather than in the URL.
     */
    protected static HttpRequest makeRefreshTokenRequest(String refreshToken) {
        HttpRequest request = null;
        String synergyIdentityServerConnectUrl = getIdentityConnectUrlFromSynergy();
        if (synergyIdentityServerConnectUrl != null && synergyIdentityServerConnectUrl.length() > 0) {
            String clientId = NimbleIdentityConfig.getClientId();
            String clientSecret = NimbleIdentityConfig.getClientSecret();

            String uri = synergyIdentityServerConnectUrl + "/connect/token";

            // Each value goes through Uri.encode so characters such as & or = inside a token
            // cannot split the form fields; the field names themselves are literal.
            StringBuilder data = new StringBuilder();
            data.append("grant_type=refresh_token&refresh_token=");
            data.append(Uri.encode(refreshToken));
            data.append("&client_id=");
            data.append(Uri.encode(clientId));
            data.append("&client_secret=");
            data.append(Uri.encode(clientSecret));

            try {
                // only handed out once fully built
                HttpRequest refreshRequest = new HttpRequest(new URL(uri));
                refreshRequest.method = IHttpRequest.Method.POST;

                // The body is encoded as UTF-8 bytes and copied into a ByteArrayOutputStream sized
                // to fit, the type the request's data field holds; getBytes and write declare the
                // encoding and IO exceptions caught below.
                byte[] buffer = data.toString().getBytes("UTF-8");
                ByteArrayOutputStream os = new ByteArrayOutputStream(buffer.length);
                os.write(buffer);
                refreshRequest.data = os;

                // The form content type tells the server to read the body as key=value pairs
                // joined by &, matching how the data was built above.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("X-Include-RT-Time", "true");
                refreshRequest.headers = headers;
                request = refreshRequest;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return request;
    }

    /**
     * GET to the proxy pids/me path, authorized by a Bearer header rather than a query parameter;
     * it uses the proxy base URL, so it depends on a different SynergyEnvironment key than the
     * connect requests.
     */
    protected static HttpRequest makePidInfoRequest(String accessToken) {
        HttpRequest request = null;
        String synergyIdentityServerProxyUrl = getIdentityProxytUrlFromSynergy();
        if (synergyIdentityServerProxyUrl != null && synergyIdentityServerProxyUrl.length() > 0) {
            String uri = synergyIdentityServerProxyUrl + "/proxy/identity/pids/me";
            String bearer = "Bearer " + accessToken;

            try {
                request = new HttpRequest(new URL(uri));
                request.method = IHttpRequest.Method.GET;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", bearer);
                headers.put("X-Include-Underage", "true");
                request.headers = headers;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return request;
    }

    /**
     * Same shape as makePidInfoRequest but for the personas sub-path, with X-Expand-Results set to
     * true in place of X-Include-Underage.
     */
    protected static HttpRequest makePersonasRequest(String accessToken) {
        HttpRequest request = null;
        String synergyIdentityServerProxyUrl = getIdentityProxytUrlFromSynergy();
        if (synergyIdentityServerProxyUrl != null && synergyIdentityServerProxyUrl.length() > 0) {
            String uri = synergyIdentityServerProxyUrl + "/proxy/identity/pids/me/personas";
            String bearer = "Bearer " + accessToken;

            try {
                request = new HttpRequest(new URL(uri));
                request.method = IHttpRequest.Method.GET;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", bearer);
                headers.put("X-Expand-Results", "true");
                request.headers = headers;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return request;
    }

    /**
     * POST to the bulk personaextref path with a Bearer header and a plain-text UTF-8 content
     * type; unlike makeRefreshTokenRequest, no data is attached to the request here.
     */
    protected static HttpRequest makeFriendsPidInfoRequest(String accessToken) {
        HttpRequest request = null;
        String synergyIdentityServerProxyUrl = getIdentityProxytUrlFromSynergy();
        if (synergyIdentityServerProxyUrl != null && synergyIdentityServerProxyUrl.length() > 0) {
            String uri = synergyIdentityServerProxyUrl + "/proxy/identity/pids/personaextref/bulk";
            String bearer = "Bearer " + accessToken;

            try {
                request = new HttpRequest(new URL(uri));
                request.method = IHttpRequest.Method.POST;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", bearer);
                headers.put("Content-Type","text/plain;charset=UTF-8");
                request.headers = headers;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return request;
    }


    /**
     * Reads the "nexus.connect" server URL and normalizes it: null or empty gives null, so callers
     * need only a null test, and one trailing slash is removed so a path starting with "/" can be
     * appended. For example "x/" becomes "x", while "x//" becomes "x/" because only the last
     * character is checked.
     */
    protected static String getIdentityConnectUrlFromSynergy()
    {
        String synergyIdentityServerConnectUrl = SynergyEnvironment.getComponent().getServerUrlWithKey("nexus.connect");
        if (synergyIdentityServerConnectUrl == null || synergyIdentityServerConnectUrl.length() <= 0)
        {
            synergyIdentityServerConnectUrl = null;
        }
        else{
            if (synergyIdentityServerConnectUrl.charAt(synergyIdentityServerConnectUrl.length() - 1) == '/') {
                synergyIdentityServerConnectUrl = synergyIdentityServerConnectUrl.substring(0, synergyIdentityServerConnectUrl.length()-1);
            }
        }

        return synergyIdentityServerConnectUrl;
    }

    /**
     * Same normalization as getIdentityConnectUrlFromSynergy, but for the "nexus.proxy" key used
     * by the pid, persona and friends requests.
     */
    protected static String getIdentityProxytUrlFromSynergy()
    {
        String synergyIdentityServerProxyUrl = SynergyEnvironment.getComponent().getServerUrlWithKey("nexus.proxy");
        if (synergyIdentityServerProxyUrl == null || synergyIdentityServerProxyUrl.length() <= 0)
        {
            synergyIdentityServerProxyUrl = null;
        }
        else{
            if (synergyIdentityServerProxyUrl.charAt(synergyIdentityServerProxyUrl.length() - 1) == '/') {
                synergyIdentityServerProxyUrl = synergyIdentityServerProxyUrl.substring(0, synergyIdentityServerProxyUrl.length()-1);
            }
        }

        return synergyIdentityServerProxyUrl;
    }

}
