/*
 * Answers connectivity questions for the app and loads user avatars. The check methods are
 * independent: one runs the system ping tool, and the others query ConnectivityManager for the
 * active or the mobile network, with isConnectedFast also classifying the connection by type and
 * subtype. getUserAvatar starts a GetUserAvatarTask, which fetches a response containing an image
 * link using the current access token and retries once with a refreshed token if the body is
 * empty. Back on the UI thread, the task loads that link into the ImageView with Picasso or falls
 * back to the default avatar drawable.
 */
package com.ea.gp.thesims4companion.misc;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.widget.ImageView;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    /**
     * Sends a single ping packet and blocks the calling thread until the process exits, so it is
     * unsuited to the UI thread. Exit code 0 means a reply arrived; an IOException or an
     * interruption leaves the result false.
     */
    public static boolean isInternetConnected(Context context){
        boolean success = false;
        Runtime runtime = Runtime.getRuntime();
        try
        {
            // Makes a single ping to Google
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();

            if(exitValue == 0)
            {
                success = true;
            }
        }
        catch (IOException e)
        { e.printStackTrace(); }
        catch (InterruptedException e)
        { e.printStackTrace(); }

        return success;
    }

    /**
     * A null context returns false; otherwise the result is true only when an active network
     * exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean success = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            success = (networkInfo != null) && networkInfo.isConnected();
        }
        return success;
    }

    /**
     * Checks the mobile network whether or not it is the active one, and requires it to be both
     * available and connected.
     */
    public static boolean isMobileDataAvailable(Context context) {
        boolean success = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            success = ((networkInfo != null) &&
                    networkInfo.isAvailable() &&
                    networkInfo.isConnected());
        }
        return success;
    }

    /**
     * The context is dereferenced directly here, so it must be non-null. The result is true only
     * for a connected active network that isConnectionFast accepts.
     */
    public static boolean isConnectedFast(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected() && isConnectionFast(info.getType(),info.getSubtype()));
    }

    /** Check if there is fast connectivity */
    private static boolean isConnectionFast(int type, int subType){
        // Wi-Fi always counts as fast; for mobile the answer depends on the radio subtype. Every
        // other network type, like any mobile subtype not listed below, falls through to false.
        if(type==ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            // The split follows the throughput in each case comment: subtypes around 100 kbps or
            // less return false, and those from a few hundred kbps upward return true.
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true; // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true; // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true; // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true; // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true; // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true; // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
                    return true; // ~ 1-2 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
                    return true; // ~ 5 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
                    return true; // ~ 10-20 Mbps
                case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
                    return false; // ~25 kbps
                case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
                    return true; // ~ 10+ Mbps
            }
        }
        return false;
    }

    /**
     * Fire-and-forget: the task starts on AsyncTask's default executor and writes into the view
     * when it finishes, and nothing is returned to the caller.
     */
    public static void getUserAvatar(Context context, String userId, ImageView view, GetUserAvatarTask.AVATAR_SIZE size) {
        new GetUserAvatarTask(context, userId, view, size).execute();
    }

    public static class GetUserAvatarTask extends AsyncTask<Void, Void, String> {
        /**
         * The integer value (0, 1 or 2), not the enum name, is what gets substituted into the
         * avatars URL.
         */
        public enum AVATAR_SIZE {
            SMALL(0),
            MEDIUM(1),
            LARGE(2);

            private int value;
            private  AVATAR_SIZE(int i) {
                value = i;
            }

            public int getValue() {
                return value;
            }
        }
        private String userId;
        private Context context;
        private ImageView view;
        private AVATAR_SIZE size;
        public GetUserAvatarTask(Context context, String userId, ImageView imageView, AVATAR_SIZE size) {
            this.context = context;
            this.userId = userId;
            this.view = imageView;
            this.size = size;
        }

        @Override
        protected String doInBackground(Void... params) {
            String accessToken = NimbleAuthenticationHelper.getSafeAnyAccessToken();
            ArrayList<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair<>("AuthToken", accessToken));
            CachedHTTPConnection conn = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, headers);
            String url;
            String requestData="";
            String result = null;
            try {
                // The URL template receives userId and the size value as its two format arguments;
                // for example, MEDIUM supplies 1.
                url = String.format(TSMGApp.getAvatarsUrl(), userId, size.getValue());
                result = conn.postAsStringForAvatars(url, requestData);
                if(result == null) {
                    TraceAuth.Log(TAG, "doInBackground", "response postAsStringForAvatars(", url, ") returned null");
                } else if (result.equals("")) {
                    // Empty response: refresh authorization and retry once with a new token
                    TraceAuth.Log(TAG, "doInBackground", "response postAsStringForAvatars(", url, ") returned empty, retry...");
                    // Authorization is refreshed before the token is read again, so the retry
                    // sends a new AuthToken header. If the retry also returns an empty body, that
                    // empty string is returned as it is.
                    NimbleAuthenticationHelper.getAuthorizationCurrent();
                    accessToken = NimbleAuthenticationHelper.getSafeAnyAccessToken();
                    headers.clear();
                    ArrayList<Pair<String, String>> retryHeaders = new ArrayList<>();
                    retryHeaders.add(new Pair<>("AuthToken", accessToken));
                    conn = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, retryHeaders);
                    result = null;
                    try {
                        url = String.format(TSMGApp.getAvatarsUrl(), userId, size.getValue());
                        result = conn.postAsStringForAvatars(url, requestData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(final String result) {
            if (context != null) {
                Resources res = context.getResources();
                if (res == null)
                    return;

                if (result == null) {
                    view.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_default));
                } else {
                    // parse link
                    Pattern p = Pattern.compile("<link>(.+?)</link>");
                    Matcher m = p.matcher(result);
                    if (m.find()) {
                        String matched = m.group(1);
                        // Picasso skips its memory-cache lookup for this load and shows the
                        // default avatar while the image is fetched.
                        Picasso.with(context).load(matched)
                                .skipMemoryCache()
                                .placeholder(context.getResources().getDrawable(R.drawable.avatar_default))
                                .into(view);
                    } else {
                        view.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_default));
                    }

                }
            }
        }
    }
}
