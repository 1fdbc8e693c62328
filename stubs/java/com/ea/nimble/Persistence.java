// Stand-in for the maker's Nimble SDK (not available): values a component keeps between runs.
package com.ea.nimble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One component's saved values: each is serialized into the SharedPreferences file named after the
 * component ("nimble.<id>").
 */
public class Persistence {

    private final SharedPreferences prefs;

    public Persistence(String componentId) {
        prefs = ApplicationEnvironment.getComponent().getApplicationContext()
                .getSharedPreferences("nimble." + componentId, Context.MODE_PRIVATE);
    }

    /** Returns the saved value, or null when there is none or it can't be read back. */
    public Object getValue(String key) {
        String saved = prefs.getString(key, null);
        if (saved == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT))).readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.Helper.LOGWS("Persistence", "Cannot read " + key + ": " + e);
            return null;
        }
    }

    /** Saves the value at once; null removes it. */
    public void setValue(String key, Serializable value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                Log.Helper.LOGWS("Persistence", "Cannot save " + key + ": " + e);
                return;
            }
        }
        editor.commit();
    }
}
