/*
 * Sends GET or POST requests through one shared OkHttp client that has a 10 MB disk cache in the
 * directory given to setCacheDir, so setCacheDir must come before the first getInstance.
 * getInstance creates the single instance once and, on every call, overwrites its connection type
 * and header list, so all callers share that state. The two getIntermediateResponseBody methods
 * build the request with a User-Agent and the custom headers, make up to three attempts one second
 * apart, and return the body only for a successful response. The post methods turn that body into
 * bytes, JSON or a string, and give an empty value when there is none.
 */
package com.ea.gp.thesims4companion.misc;

import android.util.Log;
import android.util.Pair;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CachedHTTPConnection
{
    public static final boolean debugHTTP = true;
    public static final int GET = 0;
    public static final int POST = 1;


    private static final String TAG = "CachedHTTPConnection";

    private static final String ACCESS_TOKEN = "EA.Sims4.Network.RestControlMessage.access_token";
    private static final String USER_AGENT = "The Sims 4 Gallery/Android";

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Converted to bytes in the constructor: 10 * 1024 * 1024 = 10,485,760.
     */
    private static final int CACHE_MB = 10;
    /**
     * Read once, when the instance is first built; setting it later does not move the cache.
     */
    private static String cacheDir;

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static CachedHTTPConnection instance;


    private OkHttpClient client;

    private int connType;

    private List<Pair<String, String>> headers;

    /**
     * The most recent call started, which is the only one cancel can stop.
     */
    private Call httpCall;

    /**
     * The parameters are not stored here; getInstance assigns connType and headers after
     * construction.
     */
    private CachedHTTPConnection(int connType, List<Pair<String, String>> headers)
    {
        client = new OkHttpClient();
        try
        {
            Log.d(TAG, "creating in: " + cacheDir);
            File httpCacheDirectory = new File( cacheDir);
            int cacheSize = CACHE_MB * 1024 * 1024;
            // If any of these cache calls throws IOException, the client is kept without a cache.
            Cache cache = new Cache(httpCacheDirectory,cacheSize );
            Log.d(TAG, "getMaxSize: "+cache.getMaxSize());
            Log.d(TAG, "getSize:    "+cache.getSize());
            // The cache is flushed when its reported size exceeds the 10 MB limit.
            if(cache.getSize() >cache.getMaxSize()) {
                cache.flush();
            }
            Log.d(TAG, "getMaxSize: "+cache.getMaxSize());
            Log.d(TAG, "getSize:    "+cache.getSize());
            client.setCache(cache);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void setCacheDir(String cacheDir){
        CachedHTTPConnection.cacheDir = cacheDir;
    }

    public static CachedHTTPConnection getInstance(int connType, List<Pair<String, String>> headers)
    {
        if (instance == null)
        {
            instance = new CachedHTTPConnection(connType, headers);
        }
        instance.connType = connType;
        // A null list becomes a fresh empty one; a given list is used as is, so putAuthHeaders
        // adds to the caller's list.
        instance.headers = (headers == null? new ArrayList<Pair<String, String>>(): headers);
        return instance;
    }

    /**
     * Add Access token to the headers if an user is logged in.
     */
    public CachedHTTPConnection putAuthHeaders()
    {
        if(TSMGApp.userController.isSomeoneLoggedIn())
        {
            String accessToken = NimbleAuthenticationHelper.getOriginAccessToken();
            if (accessToken != null)
            {
                // Each call appends, so calling this twice on the same list sends the token header
                // twice.
                headers.add(new Pair<>("access_token", accessToken));
            }
        }
        return this;
    }

    private ResponseBody getIntermediateResponseBody(String urlString, String data) throws IOException
    {
        ResponseBody responseBody = null;

        // The timeout is set on the shared client before every request.
        client.setConnectTimeout( 20, TimeUnit.SECONDS );

        Request.Builder requestBuilder = new Request.Builder().url(urlString);
        requestBuilder.addHeader("User-Agent", USER_AGENT);

        // Custom headers.
        for (Pair<String, String> header : headers)
        {
            requestBuilder.addHeader(header.first, header.second);
        }

        // Request type.
        switch (connType)
        {
            // A connType other than GET or POST leaves the builder's default method, and data is
            // only used for POST.
            case GET:
                requestBuilder = requestBuilder.get();
                break;
            case POST:
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data);
                requestBuilder = requestBuilder.post(body);
                break;
        }

        Request request = requestBuilder.build();
        Response response = null;
        int attempts = 0;
        // Only thrown exceptions cause another attempt; any response, even an error status, ends
        // the loop. For example, two IOExceptions followed by a 500 make three attempts and return
        // null.
        while (attempts < 3)
        {
            attempts++;
            try
            {
                this.httpCall = client.newCall(request);
                response = this.httpCall.execute();
                break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A call stopped by cancel() fails with the message "Canceled" and returns null
                // without retrying.
                if ("Canceled".equals(e.getMessage()))
                {
                    Log.e("Http error", "Canceled");
                    return null;
                }
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }
            try
            {
                Log.e("Http Retry", "#" + attempts + ": " + urlString);
                // The one-second pause also follows the third failed attempt, just before the loop
                // ends.
                Thread.sleep(1000);
            }
            catch (InterruptedException ignored)
            {
                // The interrupt flag is restored and the request gives up.
                Thread.currentThread().interrupt();
                return null;
            }
        }

        // A failed response's body is closed so its connection is released, and null is returned.
        if (response != null && response.isSuccessful())
        {
            responseBody = response.body();
        }
        else if (response != null)
        {
            response.body().close();
        }

        return responseBody;
    }

    /**
     * Same as getIntermediateResponseBody, except for the 401 handling below.
     */
    private ResponseBody getIntermediateResponseBodyForAvatars(String urlString, String data) throws IOException
    {
        ResponseBody responseBody = null;

        client.setConnectTimeout( 20, TimeUnit.SECONDS );

        Request.Builder requestBuilder = new Request.Builder().url(urlString);
        requestBuilder.addHeader("User-Agent", USER_AGENT);

        // Custom headers.
        for (Pair<String, String> header : headers)
        {
            requestBuilder.addHeader(header.first, header.second);
        }

        // Request type.
        switch (connType)
        {
            case GET:
                requestBuilder = requestBuilder.get();
                break;
            case POST:
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data);
                requestBuilder = requestBuilder.post(body);
                break;
        }

        Request request = requestBuilder.build();
        Response response = null;
        int attempts = 0;
        while (attempts < 3)
        {
            attempts++;
            try
            {
                this.httpCall = client.newCall(request);
                response = this.httpCall.execute();
                break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                if ("Canceled".equals(e.getMessage()))
                {
                    Log.e("Http error", "Canceled");
                    return null;
                }
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }
            try
            {
                Log.e("Http Retry", "#" + attempts + ": " + urlString);
                Thread.sleep(1000);
            }
            catch (InterruptedException ignored)
            {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        // On a 401 the authorization is renewed for later requests, but this request is not sent
        // again and still returns null.
        if (response == null || response.code() == 401)
        {
            if (response != null && response.code() == 401)
            {
                TraceAuth.Log("CachedHTTPConnection", "getIntermediateResponseBodyForAvatars", "getAuthorizationCurrent()...");

                if (NimbleAuthenticationHelper.getAuthorizationCurrent())
                {
                    TraceAuth.Log("CachedHTTPConnection", "getIntermediateResponseBodyForAvatars", "getAuthorizationCurrent() SUCCEEDED!");
                }
                else
                {
                    TraceAuth.Log("CachedHTTPConnection", "getIntermediateResponseBodyForAvatars", "FAIL - getAuthorizationCurrent()!");
                }
            }

        }

        if (response != null && response.isSuccessful())
        {
            responseBody = response.body();
        }
        else if (response != null)
        {
            response.body().close();
        }

        return responseBody;
    }

    public byte[] postAsBytes(String url, String data) throws IOException
    {
        ResponseBody body = getIntermediateResponseBody(url, data);

        // An empty array stands for no successful body.
        return (body != null)? body.bytes(): new byte[0];
    }

    public JSONObject postAsJSON(String url, String data) throws IOException
    {
        ResponseBody body = getIntermediateResponseBody(url, data);

        if (body != null)
        {
            JSONObject json = new JSONObject(body.string());

            // The request data is logged only after the response has been parsed.
            Log.i("HTTPReq", data.toString());

            return json;
        }
        else
        {
            // An empty JSONObject is returned for any failure, so callers cannot tell it from an
            // empty reply.
            return new JSONObject();
        }
    }

    public String postAsString(String url, String data) throws IOException
    {
        ResponseBody body = getIntermediateResponseBody(url, data);

        return (body != null)? body.string(): "";
    }

    public String postAsStringForAvatars(String url, String data) throws IOException
    {
        ResponseBody body = getIntermediateResponseBodyForAvatars(url, data);

        return (body != null)? body.string(): "";
    }

    /**
     * Any thread may call this, and it stops only the call stored last on the shared instance.
     */
    public void cancel()
    {
        if (this.httpCall != null)
        {
            this.httpCall.cancel();
        }
    }
}
