/*
 * Reads a player's statistics response into four optional string fields, one per network key.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

public class EAExchangePlayerStatsMessage {
    private final static String PLAYER_ID = "EA.Sims4.Network.ExchangeFetchPlayerStatistics.playerid";
    private final static String DOWNLOADS = "EA.Sims4.Network.ExchangeFetchPlayerStatistics.downloads";
    private final static String SHARED = "EA.Sims4.Network.ExchangeFetchPlayerStatistics.shared";
    private final static String FOLLOWERS = "EA.Sims4.Network.ExchangeFetchPlayerStatistics.followers";

    public String playerId;
    public String downloads;
    public String shared;
    public String followers;

    public EAExchangePlayerStatsMessage(JSONObject jStatsMsg) {
        // Fields are read in order, and a missing key leaves its field null.
        try {
            if (jStatsMsg.has(EAExchangePlayerStatsMessage.PLAYER_ID)) {
                this.playerId = jStatsMsg.getString(EAExchangePlayerStatsMessage.PLAYER_ID);
            }
            if (jStatsMsg.has(EAExchangePlayerStatsMessage.DOWNLOADS)) {
                this.downloads = jStatsMsg.getString(EAExchangePlayerStatsMessage.DOWNLOADS);
            }

            if (jStatsMsg.has(EAExchangePlayerStatsMessage.SHARED)) {
                this.shared = jStatsMsg.getString(EAExchangePlayerStatsMessage.SHARED);
            }

            if (jStatsMsg.has(EAExchangePlayerStatsMessage.FOLLOWERS)) {
                this.followers = jStatsMsg.getString(EAExchangePlayerStatsMessage.FOLLOWERS);
            }
        } catch (JSONException e) { }
    }
}
