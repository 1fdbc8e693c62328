/*
 * Compile-time switch that keeps the debug email button turned off.
 */
package com.ea.gp.thesims4companion.DebugUtils;

public class Flags {
    public static final boolean EMAIL_BUTTON = false;
}
