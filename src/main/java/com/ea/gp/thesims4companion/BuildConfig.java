package com.ea.gp.thesims4companion;

/**
 * Build-time settings.
 */
public final class BuildConfig
{
    /**
     * The server environment this build talks to; selects the URL sets in TSMGApp.
     */
    public static final TSMGApp.ENVIRONMENT environment = TSMGApp.ENVIRONMENT.Retail;
}
