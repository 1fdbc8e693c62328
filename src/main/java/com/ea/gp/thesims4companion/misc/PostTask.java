/*
 * Base task that posts a query object to a URL in the background and parses the JSON reply into an
 * EARestControlMessage. The request body is query.toString(), and auth headers are added only if
 * useOAuthHeaders(true) was called before execution. Any non-empty access token in the reply is
 * stored through NimbleAuthenticationHelper. Subclasses receive the message's error text in
 * onPostExecute and can read the raw reply from jsonResponse.
 */
package com.ea.gp.thesims4companion.misc;

import android.os.AsyncTask;
import android.util.Log;

import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EARestControlMessage;

public abstract class PostTask extends AsyncTask<Void, Void, String> {

    protected EAExchangeEnvelope item = null;
    protected Object query = null;
    protected String url = null;
    protected boolean useOAuth = false;
    protected JSONObject jsonResponse;

    public PostTask(String url, EAExchangeEnvelope item, Object query) {
        this.url = url;
        this.item = item;
        this.query = query;
    }

    /**
     * Returns this so it can be chained after the constructor. Call it before execute, because
     * doInBackground reads the flag.
     */
    public PostTask useOAuthHeaders(boolean useOAuth) {
        this.useOAuth = useOAuth;
        return this;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        EARestControlMessage msg = null;
        try {
            HTTPConnection conn = new HTTPConnection(HTTPConnection.POST);
            if (useOAuth) {
                conn = conn.putAuthHeaders();
            }
            // query must be non-null; a null query throws inside the try, and the task then
            // returns null.
            jsonResponse = conn.postAsJSON(url, query.toString());
            msg = new EARestControlMessage(jsonResponse);
            if (msg.accessToken != null && msg.accessToken.length() > 0) {
                NimbleAuthenticationHelper.setOriginAccessToken(msg.accessToken);
            }
            // The string handed to onPostExecute is the reply's error message; an exception before
            // this point leaves it null.
            result = msg.errorMessage;
            return result;
        } catch (Exception e) {
            // msg is non-null here only if the exception came after parsing, that is, from storing
            // the token.
            if (msg != null) {
                Log.e("JSON", msg.errorMessage);
            }
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected abstract void onPostExecute(final String result);

}
