// Stand-in for the maker's push library (not available): the push library's Android HTTP client.
package com.ea.eadp.http.services;

/**
 * The Android HTTP client handed to the push service (which, as a stand-in, sends nothing).
 */
public class AndroidHttpService implements HttpService {
}
