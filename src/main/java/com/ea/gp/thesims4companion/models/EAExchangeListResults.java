/*
 * Turns a list response into EAExchangeEnvelope objects, one per array element, in order.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;

public class EAExchangeListResults {
    private final static String RESULTS = "EA.Sims4.Network.ExchangeListResults.results";

    public ArrayList<EAExchangeEnvelope> results;

    public EAExchangeListResults(JSONObject jList) {
        // Starts empty so a missing results key yields an empty list; a JSONException instead sets
        // results to null and discards envelopes already built.
        this.results = new ArrayList<>();

        if (jList.has(EAExchangeListResults.RESULTS)) {
            try {
                JSONArray jResults = jList.getJSONArray(EAExchangeListResults.RESULTS);
                int length = jResults.length();
                for (int i = 0; i < length; i++) {
                    // Each envelope handles its own JSON errors by leaving its fields null, so one
                    // bad element does not fail the list.
                    this.results.add(new EAExchangeEnvelope(jResults.getJSONObject(i)));
                }
            } catch (JSONException e) {
                this.results = null;
                e.printStackTrace();
            }
        }
    }
}
