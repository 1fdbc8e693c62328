package com.ea.gp.thesims4companion.managers;

import android.support.v4.app.FragmentActivity;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;

import java.util.EnumSet;

/**
 * Tracks which activities are created, started and resumed, with one set per lifecycle stage, so
 * callers can tell whether any tracked activity is in the foreground.
 */
public class ActivityLifecycleManager {

    @SuppressWarnings("unused")
    private static final String TAG = "ActivityLifecycleManager";

    public enum ActivityId {
        ABOUT,
        AUTO_LOGIN,
        COMMUNITY_ITEM,
        COMMUNITY_ITEM_EXTENDED,
        HASHTAG,
        HOME,
        LOGIN,
        LOGOUT,
        OTHER_USER_PROFILE,
        SPLASH,
        ;

        public static final EnumSet<ActivityId> NONE = EnumSet.noneOf(ActivityId.class);

        public static final EnumSet<ActivityId> All = EnumSet.allOf(ActivityId.class);
    }

    public enum GetAuthorization {
        NO,
        YES
    }

    /**
     * These sets are static, so the state outlives any single activity instance. Each set holds at
     * most one entry per ActivityId.
     */
    private static ActivitySet activityCreated = new ActivitySet("activityCreated");
    private static ActivitySet activityStarted = new ActivitySet("activityStarted");
    private static ActivitySet activityResumed = new ActivitySet("activityResumed");

    /**
     * Call this from onCreate() of every Activity that is tracked by the lifecycle manager.
     * @param activityId The id of the created activity.
     */
    public static void onCreate( // LifecycleManager
            ActivityId activityId
            ) {
        activityCreated.add("Audit:onCreate", activityId);
        // The only way to get to "Created" is with a new activity which hasn't yet resumed or started.
        activityStarted.remove("Audit:onCreate", activityId);
        activityResumed.remove("Audit:onCreate", activityId);
    }

    public static void onStart(ActivityId activityId) {
        activityStarted.add("Audit:onStart", activityId);
    }

    /** Signal an activity resume event to the lifecycle manager, asking for authorization.
     * @return the result of the authorization check, or false if another activity was already resumed
     */
    public static boolean onResume(ActivityId activityId, FragmentActivity thisActivity) {
        return onResume(activityId, thisActivity, GetAuthorization.YES);
    }

    /** Signal an activity resume event to the lifecycle manager.
     * @return the result of the authorization check, or false if another activity was already
     * resumed or no authorization was asked for
     */
    public static boolean onResume(ActivityId activityId, FragmentActivity thisActivity, GetAuthorization getAuthorization) {
        boolean onlyResumed;

        // add() returns true only when the set was empty before this call, meaning no other
        // activity was still resumed.
        onlyResumed = activityResumed.add("Audit:onResume", activityId);

        // Authorization runs only for the sole resumed activity and only when asked for. Otherwise
        // this returns false without calling the helper.
        return onlyResumed && getAuthorization != GetAuthorization.NO ?
                NimbleAuthenticationHelper.onResume(thisActivity) :
                false;
    }

    /**
     * @return True if an activity has called onResume but not onPause.
     */
    public static boolean isResumed() {
        return !activityResumed.isEmpty();
    }

    public static void onPause(ActivityId activityId) {
        activityResumed.remove("Audit:onPause", activityId);
    }

    public static void onStop(ActivityId activityId) {
        activityStarted.remove("Audit:onStop", activityId);
    }

    public static void onDestroy(ActivityId activityId) {
        activityCreated.remove("Audit:onDestroy", activityId);
    }

    static class ActivitySet {
        private String tag = null;
        /**
         * Cloned so each set owns its own EnumSet; adding to the shared NONE constant would change
         * it for every user.
         */
        private EnumSet<ActivityId> enumSet  = ActivityId.NONE.clone();

        private ActivitySet() {
            tag = null;
        }

        public ActivitySet(String tag) {
            this.tag = tag;
        }

        /**
         * @return true if this is the only member of the set
         */
        public boolean add(String callSignature, ActivityId activityId) {
            // Checked before the add, so re-adding an id that is already present returns false.
            // For example, with the set {HOME}, add(HOME) returns false.
            boolean only = enumSet.size() == 0;

            TraceAuth.Log(TAG, callSignature, tag, " adding ", activityId.toString(), only ? " only" : "");

            enumSet.add(activityId);

            return only;
        }

        public boolean remove(String callSignature, ActivityId activityId) {
            // Removing an absent id is harmless, and the call still reports whether the set is now
            // empty.
            enumSet.remove(activityId);

            boolean now_empty = enumSet.size() == 0;

            TraceAuth.Log(TAG, callSignature, tag, " removing ", activityId.toString(), now_empty ? ", now empty" : "");

            return now_empty;
        }

        public boolean isEmpty() {
            return enumSet.isEmpty();
        }

        public boolean contains(ActivityId activityId) {
            return enumSet.contains(activityId);
        }

        public int size() {
            return enumSet.size();
        }

        public boolean expect(String callSignature, ActivityId activityId) {
            return true;
        }

        public boolean doNotExpect(String callSignature, ActivityId activityId) {
            return true;
        }

        public void traceAuth(String TAG, String callSignature) {
            TraceAuth.Log(TAG, callSignature, tag, " = ");
            for (ActivityId activityId : enumSet) {
                TraceAuth.Log(TAG, callSignature, tag, "    ", activityId.toString());
            }
        }
    }

    public static void traceAuth(String tag, String callSignature) {
    }
}
