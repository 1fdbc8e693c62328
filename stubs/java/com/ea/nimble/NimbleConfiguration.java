// Stand-in for the maker's Nimble SDK (not available): the configuration Nimble restarts under.
package com.ea.nimble;

import java.io.Serializable;

/**
 * A Nimble configuration, handed over in an Intent extra (hence Serializable). The stand-in has one
 * set of servers, so a configuration carries no settings of its own.
 */
public class NimbleConfiguration implements Serializable {
}
