/*
 * Reads a remote id and a status code, both kept as strings, from one JSON status entry.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONObject;

public class EAExchangeItemWithStatus {
    private final static String REMOTE_ID = "EA.Sims4.Network.ExchangeItemWithStatus.remote_id";
    private final static String STATUS_CODE = "EA.Sims4.Network.ExchangeItemWithStatus.status_code";

    public String remoteId;
    public String statusCode;

    public EAExchangeItemWithStatus(JSONObject jStatus) {
        // An absent key leaves its field null; nothing is caught here, so whatever getString
        // throws reaches the caller.
        if (jStatus.has(EAExchangeItemWithStatus.REMOTE_ID)) {
            this.remoteId = jStatus.getString(EAExchangeItemWithStatus.REMOTE_ID);
        }

        if (jStatus.has(EAExchangeItemWithStatus.STATUS_CODE)) {
            this.statusCode = jStatus.getString(EAExchangeItemWithStatus.STATUS_CODE);
        }
    }
}
