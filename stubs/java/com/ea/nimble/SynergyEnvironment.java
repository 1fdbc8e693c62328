// Stand-in for the maker's Nimble SDK (not available): access to the Synergy environment component.
package com.ea.nimble;

/**
 * Registers SynergyEnvironmentImpl and hands out whatever is registered under its id.
 */
public class SynergyEnvironment {

    public static final String COMPONENT_ID = "com.ea.nimble.synergyEnvironment";

    private static void initialize() {
        Base.registerComponent(new SynergyEnvironmentImpl(), COMPONENT_ID);
    }

    public static ISynergyEnvironment getComponent() {
        return (ISynergyEnvironment) Base.getComponent(COMPONENT_ID);
    }
}
