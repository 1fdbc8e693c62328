/*
 * Builds data URLs by filling placeholders in template strings with base URLs from TSMGApp.
 * getUrlRoot turns a base64 id into a hex GUID, hashes it to one of 10000 buckets and substitutes
 * both values into the data URL template. The getUrl overloads fill {url}, {type} and {file}.
 */
package com.ea.gp.thesims4companion.models;

import android.util.Base64;

import com.ea.gp.thesims4companion.TSMGApp;

public class EAUrlResolver {
    public static String getUrl(String urlRoot, UrlType type) {

        String output = urlRoot;
        String extStr = "";

        switch (type) {
            case CDN_JSON:
                extStr = ".json";
                break;
        }

        output = output.replace("{url}", TSMGApp.getJsonUrl())
                .replace("{type}", "");
        output = output.replace("{file}", extStr);

        return output;
    }

    public static String getUrl(String urlRoot, int subType) { return urlRoot.replace("{url}", TSMGApp.getCdnUrl()).replace("{type}", subType == 0 ? "0" : "1"); }

    public static String getUrlRoot(String guid) {
        return getthumbnailurl(getGUID(guid));
    }

    // Fowler–Noll–Vo Hash
    protected static  String getthumbnailurl(String value) {

        int fnv32OffsetBasis = 0x811c9dc5;
        int mult = 0;

        int output = fnv32OffsetBasis;

        for (int i = 0; i < value.length(); i++) {

            // The shifts sum to output times 16777618, so adding it multiplies by 16777619, the
            // 32-bit FNV prime, with int overflow wrapping.
            mult = (output << 1) + (output << 4) + (output << 7) + (output << 8) + (output << 24);
            output += mult;
            output ^= value.charAt(i);
        }

        // The mask reads the hash as unsigned, keeping the bucket in 0..9999; for example, bucket
        // 42 formats as 0x0000002a.
        long cdn = (output & 0xffffffffL) % 10000;

        return TSMGApp.getDataUrl()
                .replace("{cdn}", String.format("0x%08x", cdn))
                .replace("{guid}", value);
    }

    public static String getGUID(String value) {
        return getGUID(value, true);
    }

    public static String getGUID(String value, boolean formating) {

        StringBuilder result = new StringBuilder();
        byte[] data = Base64.decode(value, Base64.DEFAULT);

        for (int i = 0, length = data.length; i < length; i++) {

            // For 16 bytes this gives the 8-4-4-4-12 hex grouping.
            if (formating && (i == 4 || i == 6 || i == 8 || i == 10))
                result.append('-');

            int b = data[i];
            // Java bytes are signed, and without this step %02X would print a negative byte as
            // eight hex digits.
            if (b < 0)
                b += 256;

            result.append(String.format("%02X", b));
        }

        return result.toString();
    }

    public enum UrlType {
        CDN_JSON,
        CDN_DAT,
        NONE
    }
}
