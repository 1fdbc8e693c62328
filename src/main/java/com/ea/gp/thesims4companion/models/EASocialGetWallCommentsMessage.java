/*
 * Turns a wall-comments response into a list of EASocialWallCommentMessage objects, one per
 * element of the messages array, kept in array order. A missing array gives an empty list.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONArray;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;

import java.util.ArrayList;

public class EASocialGetWallCommentsMessage {

    private static final String RESULTS = "EA.Sims4.Network.SocialGetWallCommentsMessage.messages";

    public ArrayList<EASocialWallCommentMessage> results = null;

    public EASocialGetWallCommentsMessage(JSONObject obj) {
        try {
            results = new ArrayList<>();
            if (obj.has(RESULTS)) {
                JSONArray jResults = obj.getJSONArray(RESULTS);
                int length = jResults.length();
                for (int i = 0; i < length; i++) {
                    results.add(new EASocialWallCommentMessage(jResults.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // On any JSON error the partly filled list is dropped, so null means parsing failed
            // and an empty list means there were no comments.
            results = null;
            e.printStackTrace();
        }
    }

}
