/*
 * Formats the date stored in a Base64-encoded UUID by taking its timestamp field and counting that
 * many seconds forward from the UUID epoch. bytesToString turns the reordered bytes into a binary
 * string for BigInteger. getDateTemplate picks a month-first or day-first short pattern from the
 * device language.
 */
package com.ea.gp.thesims4companion.misc;

import android.util.Base64;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static String getDateStringFromUUID(String uuid)
    {
        byte[] uuidBytes = Base64.decode(uuid, Base64.DEFAULT);
        // The timestamp bytes are placed most significant first, and the 0x0F mask drops the top
        // four bits of byte 6.
        byte[] uuidTimeBytesReversed = {
                (byte)(uuidBytes[6]&0x0F), (byte)uuidBytes[7], (byte)uuidBytes[4], (byte)uuidBytes[5], (byte)uuidBytes[0], (byte)uuidBytes[1], (byte)uuidBytes[2], (byte)uuidBytes[3] };

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat(getDateTemplate(), Locale.getDefault());

        // The start of the UUID time epoch.
        calendar.set(1582, Calendar.OCTOBER, 15, 0, 0, 0);

        String bits = bytesToString(uuidTimeBytesReversed);
        BigInteger ticks = new BigInteger(bits, 2);
        // UUID time counts 100-nanosecond ticks, so dividing by 10,000,000 gives whole seconds;
        // for example, 25,000,000 ticks become 2 seconds, which adds 2000 ms.
        ticks = ticks.divide(new BigInteger("10000000"));
        calendar.setTimeInMillis(calendar.getTimeInMillis() + ticks.longValue() * 1000L);

        return sdf.format(calendar.getTime());
    }

    /**
     * Converts to binary the bytes received.
     */
    private static String bytesToString(byte[] bytes)
    {
        String bits = "";

        for (byte b:bytes)
        {
            // The 0xFF mask keeps negative bytes from sign-extending; without it -1 would give 32
            // ones instead of 8.
            String bin= Integer.toBinaryString(b&0xFF);
            // Left-pads each byte to exactly 8 bits, so 5 becomes "00000101" and the bit positions
            // stay aligned.
            while(bin.length() -8 <0)
                bin = "0"+bin;

            bits += bin;
        }

        return bits;
    }

    public static String getDateTemplate(){
        String templateUS="MM/dd/yy";
        String templateLatin="dd/MM/yy";
        String template=templateUS;
        String language = Locale.getDefault().getLanguage();

        // English and any unlisted language use month first; Spanish, German, French and Italian
        // use day first.
        if(language.equalsIgnoreCase("en")) template = templateUS;
        else if(language.equalsIgnoreCase("es")) template = templateLatin;
        else if(language.equalsIgnoreCase("de")) template = templateLatin;
        else if(language.equalsIgnoreCase("fr")) template = templateLatin;
        else if(language.equalsIgnoreCase("it")) template = templateLatin;


        return template;
    }
}
