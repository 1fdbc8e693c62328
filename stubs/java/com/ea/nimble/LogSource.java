// Stand-in for the maker's Nimble SDK (not available): a class that names itself in log lines.
package com.ea.nimble;

/**
 * Implemented by classes that give Log.Helper their own title instead of their class name.
 */
public interface LogSource {

    /** Returns the title written before this source's log lines. */
    String getLogSourceTitle();
}
