/*
 * Builds the string map for analytics events: an event type code plus numbered key-type and
 * key-value pairs, with each key type translated to the matching Nimble Synergy integer constant.
 * Callers choose an EventType, wrap each detail in a TrackableEvent and pass them all to
 * getMapFor. Filters pairs each filter choice with a string value.
 */
package com.ea.gp.thesims4companion.misc;

import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.nimble.tracking.SynergyConstants;

import java.util.HashMap;
import java.util.Map;

public class TrackingUtils {

    /**
     * Pairs are numbered from 1 with a literal "0" before the index. Two events produce
     * keyType01/keyValue01 and keyType02/keyValue02, a tenth event would produce keyType010, and
     * with no events the map holds only eventType.
     */
    public static Map<String, String> getMapFor(TrackingUtils.EventType eventType, TrackableEvent...events) {
        Map<String, String> trackedEvents = new HashMap<>();

        // Event type
        trackedEvents.put("eventType", eventType.getValue());

        // Keys
        int index = 1;
        for (TrackableEvent event : events) {
            trackedEvents.put("keyType0" + index, "" + getIntForEnum(event.getKeyType()));
            trackedEvents.put("keyValue0" + index, String.valueOf(event.getValue()));

            index++;
        }

        return trackedEvents;
    }

    /**
     * Each KeyType maps to its Synergy constant's int value, and the default branch leaves 0. A
     * null argument throws NullPointerException from the switch.
     */
    protected static int getIntForEnum(KeyType eKeyType) {
        int iKeyType = 0;

        switch (eKeyType) {
            case EVT_KEYTYPE_SCREEN_NAME:
                iKeyType = SynergyConstants.EVT_KEYTYPE_SCREEN_NAME.value;
                break;
            case EVT_KEYTYPE_EVENT_COUNT:
                iKeyType = SynergyConstants.EVT_KEYTYPE_EVENT_COUNT.value;
                break;
            default:
                break;
        }

        return iKeyType;
    }

    public enum KeyType {
        EVT_KEYTYPE_EVENT_COUNT, EVT_KEYTYPE_SCREEN_NAME;
    }

    public enum Filters {
        ALL ("All"), MAXIS ("Maxis"), HOUSEHOLD ("Household"), LOTS ("Lots"), ROOMS ("Rooms");

        private String value;
        private Filters(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The string codes are sent as the eventType value. They are not declared in numeric order, so
     * check the existing codes rather than the last declaration when adding one.
     */
    public enum EventType {
        EVT_ACCESS_SCREEN           ("100000"),
        EVT_WATCH_TRAILER_CLICK     ("100001"),
        EVT_NAV_LEARN_MORE   ("100026"),
        EVT_START_BROWSING_CLICK    ("100003"),
        EVT_REGISTER_CLICK          ("100004"),
        EVT_LOGIN_CLICK             ("100005"),
        EVT_PREVIOUS_SCREEN         ("100006"),
        EVT_COMMUNITY_CLICK         ("100007"),
        EVT_ACTIVITY_CLICK          ("100008"),
        EVT_MY_PROFILE_CLICK        ("100009"),
        EVT_MY_LIBRARY_CLICK        ("100010"),
        EVT_SETTINGS_CLICK          ("100011"),
        EVT_SEARCH_CLICK            ("100012"),
        EVT_NEWEST_CLICK            ("100013"),
        EVT_MOST_POPULAR_CLICK      ("100014"),
        EVT_FILTER                  ("100015"),
        EVT_SHARED_CLICK            ("100016"),
        EVT_SAVE_CLICK              ("100017"),
        EVT_LIKE_CLICK              ("100018"),
        EVT_UNLIKE_CLICK            ("100019"),
        EVT_INFORMATION_CLICK       ("100020"),
        EVT_COMMENT_CLICK           ("100021"),
        EVT_SHARED_SUCCESS          ("100024"),
        EVT_NEWS_CLICK          ("100025"),
        EVT_LEARN_MORE          ("100028"),
        EVT_SEARCH_FILTER          ("100027"),
        EVT_ABOUT_01          ("100029"),
        EVT_ABOUT_02            ("100030"),
        EVT_ABOUT_03            ("100031"),
        EVT_ABOUT_04            ("100032"),
        EVT_ABOUT_05            ("100033"),
        EVT_ABOUT_06            ("100034");

        private String value;

        private EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
