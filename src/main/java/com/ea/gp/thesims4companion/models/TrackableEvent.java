/*
 * Mutable pair of a value and a TrackingUtils key type. TabFragment fills one with an event-count
 * key and the value 1, then passes it to TrackingUtils.getMapFor.
 */
package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.misc.TrackingUtils;

public class TrackableEvent {
    private Object value;
    private TrackingUtils.KeyType keyType;

    public TrackingUtils.KeyType getKeyType() {
        return keyType;
    }

    public void setKeyType(TrackingUtils.KeyType keyType) {
        this.keyType = keyType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
