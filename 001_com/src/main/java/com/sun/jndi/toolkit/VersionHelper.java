/*
 * A single shared, stateless instance looks up JNDI settings as system properties, chosen by an
 * index into PROPS.
 */
package com.sun.jndi.toolkit;

import javax.naming.Context;

/**
 * Reads the JNDI properties that the providers fall back on when their environment lacks them.
 */
public class VersionHelper {
    /**
     * Created eagerly when the class loads, and the same instance is always returned.
     */
    private static final VersionHelper helper = new VersionHelper();

    // index 0 is the provider URL
    private static final String[] PROPS = { Context.PROVIDER_URL };

    public static VersionHelper getVersionHelper() {
        return helper;
    }

    /**
     * Returns the system property for the JNDI property at index i, or null if it is unset.
     */
    public String getJndiProperty(int i) {
        // Only index 0 exists, and any other index throws ArrayIndexOutOfBoundsException.
        return System.getProperty(PROPS[i]);
    }
}
