// Stand-in for the maker's push library (not available): the push library's HTTP client type.
package com.ea.eadp.http.services;

/**
 * The HTTP client the push service would talk to its server with; the stand-in push service calls no
 * server, so it asks nothing of it.
 */
public interface HttpService {
}
