package com.ea.gp.thesims4companion.helpers;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * This class provides a dictionary with the information pictures, keyed by information id.
 * Have in mind that the information pictures will remain only up until the dictionary is created again.
 */
public abstract class InformationImageHelper {
    /**
     * <key, value> pairs for informationId <--> bitmap.
     */
    private static Hashtable<String, Bitmap> dictionaryImages = null;

    /**
     * Creates the dictionary that will be stored.
     * If a dictionary was already create, it will clean it up.
     * @param familySize initial capacity of the dictionary.
     */
    public static void createAndCleanDictionary(int familySize) {
        if (dictionaryImages != null) {
            dictionaryImages.clear();
        }
        // A negative familySize makes Hashtable throw IllegalArgumentException.
        dictionaryImages = new Hashtable<>(familySize);
    }

    /**
     * Fails with NullPointerException if createAndCleanDictionary has not been called yet.
     * Hashtable also rejects null ids and null bitmaps.
     */
    public static void addToDictinary(String informationId, Bitmap informationImage) {
        dictionaryImages.put(informationId, informationImage);
    }

    public static Bitmap getImageById(String informationId) {
        return dictionaryImages.get(informationId);
    }
}
