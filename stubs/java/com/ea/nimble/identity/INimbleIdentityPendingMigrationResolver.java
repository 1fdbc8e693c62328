// Stand-in for the maker's Nimble SDK (not available): the type of a pending migration's resolver.
package com.ea.nimble.identity;

/**
 * Passed to the conductor's handlePendingMigration. The stand-in leaves no migration pending, so it
 * asks nothing of it.
 */
public interface INimbleIdentityPendingMigrationResolver {
}
