/*
 * Disabled mail helper: the flag is false and both sendMail overloads return false without sending
 * anything.
 */
package com.ea.gp.thesims4companion.DebugSupport;

import java.io.File;

public class EMail {

    public static final boolean ON = false;

    public static synchronized boolean sendMail(String subject, String body, String sender, String recipients, File attachment) throws Exception {
        return false;
    }

    public static boolean sendMail(String path) throws Exception {
        return false;
    }
}
