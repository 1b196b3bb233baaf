/*
 * Splits a name into components at each "/" and reads them left to right, using one shared syntax
 * table that the static block fills once when the class loads.
 */
package com.sun.jndi.fscontext;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses a file path into the components between its "/" separators; the empty path gives the
 * empty name.
 */
class FSNameParser implements NameParser {
    private static final Properties syntax = new Properties();

    static {
        syntax.put("jndi.syntax.direction", "left_to_right");
        syntax.put("jndi.syntax.separator", "/");
    }

    /**
     * Each call builds a new CompoundName, so a caller may change the returned name without
     * affecting any other parsed name.
     */
    public Name parse(String name) throws NamingException {
        return new CompoundName(name, syntax);
    }
}
