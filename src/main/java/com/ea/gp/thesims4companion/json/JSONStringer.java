package com.ea.gp.thesims4companion.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a JSONWriter whose output will be a string. 
 */
public class JSONStringer extends JSONWriter {
    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text. 
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the JSONStringer instance. It will return null if there was a problem in the construction of the JSONStringer.
     * @return The JSON text.
     */
    @Override
    public String toString() {
        // Mode 'd' means a complete top-level value was written; in any other mode the text is
        // unfinished, so null is returned.
        return mode == 'd' ? this.writer.toString() : null;
    }
}
