package com.ea.gp.thesims4companion.DebugSupport;

public final class R {
    public static final class xml {
        public static final int components = 2131034112;
        public static final int nimble_log = 2131034113;
    }
}
