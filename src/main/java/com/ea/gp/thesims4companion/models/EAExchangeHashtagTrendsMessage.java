/*
 * Parses a trends response into a list of hashtag strings kept in array order.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;

public class EAExchangeHashtagTrendsMessage {
    private final static String RESULTS = "EA.Sims4.Network.ExchangeHashtagTrendsMessage.results";

    public ArrayList<String> results;

    public EAExchangeHashtagTrendsMessage(JSONObject jHashTagTrends) {
        // results stays null when the key is absent. A JSONException mid-array also sets it null
        // and drops entries already read, so callers must check for null.
        if (jHashTagTrends.has(EAExchangeHashtagTrendsMessage.RESULTS)) {
            try {
                JSONArray jResults = jHashTagTrends.getJSONArray(EAExchangeHashtagTrendsMessage.RESULTS);
                results = new ArrayList<>();
                int length = jResults.length();
                for (int i = 0; i < length; i++) {
                    results.add(jResults.getString(i));
                }
            } catch (JSONException e) {
                this.results = null;
                e.printStackTrace();
            }
        }
    }
}
