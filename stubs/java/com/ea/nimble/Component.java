// Stand-in for the maker's Nimble SDK (not available): the base of every component Base holds.
package com.ea.nimble;

/**
 * A part of Nimble that Base registers under its id and drives through setup and restore at start,
 * and cleanup and teardown before a restart.
 */
public abstract class Component {

    /** Returns the id the component is registered under. */
    public abstract String getComponentId();

    /** Prepares the component; runs for every component before any restore. */
    protected void setup() {
    }

    /** Brings back saved state and starts the component's work. */
    protected void restore() {
    }

    /** Called when the application goes to the background. */
    protected void suspend() {
    }

    /** Called when the application comes back to the foreground. */
    protected void resume() {
    }

    /** Drops the component's work before a restart. */
    protected void cleanup() {
    }

    /** Releases what setup prepared. */
    protected void teardown() {
    }
}
