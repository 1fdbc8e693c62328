/*
 * Holds one wall comment read from JSON. The id, author and text fields default to empty strings
 * when their keys are absent. publishTime is derived from the uuid through DateUtils and stays
 * null when there is no uuid.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.DateUtils;

public class EASocialWallCommentMessage implements IModel {

    private static final String UUID = "EA.Sims4.Network.SocialWallCommentMessage.uuid";
    private static final String AUTHOR_ID = "EA.Sims4.Network.SocialWallCommentMessage.author_id";
    private static final String AUTHOR_PERSONA = "EA.Sims4.Network.SocialWallCommentMessage.author_persona";
    private static final String MESSAGE = "EA.Sims4.Network.SocialWallCommentMessage.message";

    public String id = "";
    public String authorId = "";
    public String userName = "";
    public String comment = "";
    public String publishTime;
    /**
     * Neither userThumb nor isRead is read from JSON. userThumb is set to null below and isRead
     * keeps the default false.
     */
    public Object userThumb;
    public boolean isRead;

    public EASocialWallCommentMessage() {
        // Leaves every field at its declared default.
        super();
    }

    public EASocialWallCommentMessage(JSONObject obj) {
        try {
            if (obj.has(UUID)) {
                id = obj.getString(UUID);
                // Runs only after the uuid has been read successfully, so a comment without a uuid
                // has an empty id and a null publishTime.
                publishTime = DateUtils.getDateStringFromUUID(id);
            }
            if (obj.has(AUTHOR_ID)) {
                authorId = obj.getString(AUTHOR_ID);
            }
            if (obj.has(AUTHOR_PERSONA)) {
                userName = obj.getString(AUTHOR_PERSONA);
            }
            if (obj.has(MESSAGE)) {
                comment = obj.getString(MESSAGE);
            }
            userThumb = null;
        } catch (JSONException e) {
            // A failure part way through leaves earlier fields filled and the remaining ones at
            // their empty-string defaults.
            e.printStackTrace();
        }
    }

}
