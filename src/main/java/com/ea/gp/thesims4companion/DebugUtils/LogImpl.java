package com.ea.gp.thesims4companion.DebugUtils;

/**
 * The type of the authentication helper's logger field, which nothing sets: the logging itself is
 * the static Logging class.
 */
public class LogImpl {
}
