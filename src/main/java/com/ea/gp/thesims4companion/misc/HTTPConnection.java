/*
 * Sends GET or POST requests, each through its own OkHttp client without a cache, and returns the
 * body of a successful response. getIntermediateResponseBody makes up to three attempts one second
 * apart; on a 401 it asks NimbleAuthenticationHelper to renew authorization, swaps in the new
 * access_token header and rebuilds the request. Other error statuses end the attempts. The post
 * methods turn the body into bytes, JSON or a string, with empty values on failure, and
 * postJustHead sends a single HEAD request. cancel stops the call in flight from a separate
 * thread.
 */
package com.ea.gp.thesims4companion.misc;

import android.util.Log;
import android.util.Pair;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HTTPConnection
{
    public static final boolean debugHTTP = true;
    public static final int GET = 0;
    public static final int POST = 1;

    private static final String TAG = "HTTPConnection";

    public static final String ACCESS_TOKEN = "EA.Sims4.Network.RestControlMessage.access_token";
    public final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client;

    private int connType;

    /**
     * Public and changed in place by putAuthHeaders and by the 401 path, so a caller's list sees
     * those changes.
     */
    public ArrayList<Pair<String, String>> headers;

    private Call httpCall;

    public HTTPConnection(int connType, ArrayList<Pair<String, String>> headers)
    {
        this.client = new OkHttpClient();

        this.connType = connType;
        // A null list becomes a fresh empty one; a given list is used as is.
        this.headers = (headers == null? new ArrayList<Pair<String, String>>(): headers);
    }

    public HTTPConnection(int connType)
    {
        this(connType, null);
    }

    /**
     * Add Access token to the headers if an user is logged in.
     */
    public HTTPConnection putAuthHeaders()
    {
        if(TSMGApp.userController.isSomeoneLoggedIn())
        {
            String accessToken = NimbleAuthenticationHelper.getOriginAccessToken();
            // Only whether a token exists is logged, never the token itself.
            TraceAuth.Log("HTTPConnection", "putAuthHeaders", "origin accessToken = ", accessToken != null ? "<present>" : "null");
            if (accessToken != null)
            {
                headers.add(new Pair<>("access_token", accessToken));
            }
        }
        return this;
    }

    private ResponseBody getIntermediateResponseBody(String urlString, String data) throws IOException
    {
        client.setConnectTimeout(20, TimeUnit.SECONDS);

        Request.Builder requestBuilder = new Request.Builder().url(urlString);
        requestBuilder.addHeader("User-Agent", "The Sims 4 Gallery/Android");

        // Custom headers.
        for (Pair<String, String> header : headers)
        {
            requestBuilder.addHeader(header.first, header.second);
            if(debugHTTP) Log.d("HttpConn", "Headers: " + header.first);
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

        // A successful response returns early, so the loop ends only after three attempts or when
        // a response is kept as non-null.
        while (attempts < 3 && response == null)
        {
            //Increment attempts counter
            attempts++;

            //Do the request
            try
            {
                this.httpCall = client.newCall(request);
                response = this.httpCall.execute();
                if (response != null && response.isSuccessful())
                {
                    // The body is returned unread and open; the post methods read it.
                    return response.body();
                }
            }
            catch (IOException e)
            {
                // Cleared so the loop condition allows another attempt.
                response = null;

                if ("Canceled".equals(e.getMessage()))
                {
                    Log.e("Http error", "Canceled");
                    return null;
                }
                e.printStackTrace();
            }
            catch (Exception e )
            {
                response = null;

                e.printStackTrace();
            }

            // Any failure other than 401 ends the attempts.
            if (response != null && response.code() != 401)
            {
                // Because response stays non-null, the loop stops here; for example, a 500 on the
                // first attempt makes one attempt and returns null.
                response.body().close();
                continue;
            }

            //When http 401
            if (response != null && response.code() == 401)
            {
                if (debugHTTP) Log.d("HttpConn", "Response code: " + response.code());
                TraceAuth.Log("HTTPConnection", "getIntermediateResponseBody", "getAuthorizationCurrent()...");

                // If renewal fails, the next attempt resends the old request with the old token.
                if (NimbleAuthenticationHelper.getAuthorizationCurrent())
                {
                    TraceAuth.Log("HTTPConnection", "getIntermediateResponseBody", "getAuthorizationCurrent() SUCCEEDED!");

                    //Regenerate headers with new token; the caller's other headers stay
                    headers.removeIf(header -> "access_token".equals(header.first));
                    // The new token is added only if a user is still logged in.
                    this.putAuthHeaders();

                    //Regenerate the request with new headers
                    requestBuilder = new Request.Builder().url(urlString);
                    requestBuilder.addHeader("User-Agent", "The Sims 4 Gallery/Android");

                    // Custom headers.
                    for (Pair<String, String> header : headers)
                    {
                        requestBuilder.addHeader(header.first, header.second);
                        if(debugHTTP) Log.d("HttpConn", "Headers: " + header.first);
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

                    request = requestBuilder.build();

                    if (debugHTTP) Log.d("HttpConn", "FIN regenerate");
                }
                else
                {
                    TraceAuth.Log("HTTPConnection", "getIntermediateResponseBody", "FAIL - getAuthorizationCurrent()!");
                }
            }

            //Nullify possible response data so the loop retries
            if (response != null) response.body().close();
            // Cleared so the loop condition allows another attempt; three 401s in a row mean three
            // attempts and three pauses before null is returned.
            response = null;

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

        // Reached after three attempts without success, or after an error status other than 401.
        return null;
    }

    public byte[] postAsBytes(String url, String data) throws IOException
    {
        ResponseBody body = getIntermediateResponseBody(url, data);

        return (body != null)? body.bytes(): new byte[0];
    }

    /**
     * Sends a single HEAD request with no retry and no 401 handling, and returns true only for a
     * successful status.
     */
    public boolean postJustHead(String url) throws IOException
    {
        client.setConnectTimeout( 20, TimeUnit.SECONDS );

        Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.addHeader("User-Agent", "The Sims 4 Gallery/Android");

        // Custom headers.
        for (Pair<String, String> header : headers)
        {
            requestBuilder.addHeader(header.first, header.second);
        }

        // head() replaces the method, so connType plays no part here.
        Request request = requestBuilder.head().build();
        Response response = null;


        try
        {
            this.httpCall = client.newCall(request);
            response = this.httpCall.execute();
            if (response != null && response.isSuccessful())
            {
                return true;
            } else {
                return false;
            }
        }
        catch (IOException e)
        {
            if ("Canceled".equals(e.getMessage()))
            {
                Log.e("Http error", "Canceled");
                return false;
            }
            e.printStackTrace();
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }


        return false;
    }

    public JSONObject postAsJSON(String url, String data) throws IOException
    {
        ResponseBody body = getIntermediateResponseBody(url, data);

        if (body != null)
        {
            JSONObject json = new JSONObject(body.string());

            Log.e("HTTPReq", data.toString());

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

    public void cancel()
    {
        if (this.httpCall != null)
        {
            // Call.cancel runs on a thread started here, so this method returns without waiting
            // for it.
            Thread t = new Thread(new Canceller(this.httpCall));

            // Take the priority of the current Thread.
            int priority = Thread.currentThread().getPriority();

            // Set a new priority, increase a little bit.
            priority = Math.min(Thread.MAX_PRIORITY, priority + 2);

            try
            {
                t.setPriority(priority);
            }
            catch (SecurityException | IllegalArgumentException e)
            {
                // If setPriority is refused, the thread starts with the priority it inherited from
                // the current thread.
                e.printStackTrace();
            }

            t.start();
        }
    }

    /**
     * Holds the call taken when cancel() ran, so a request started later on this connection is not
     * cancelled by it.
     */
    private class Canceller implements Runnable
    {
        // The call in flight when cancel() was called.
        private final Call call;

        Canceller(Call call)
        {
            this.call = call;
        }

        @Override
        public void run()
        {
            call.cancel();
        }
    }
}
