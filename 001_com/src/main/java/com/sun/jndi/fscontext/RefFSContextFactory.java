/*
 * Makes RefFSContext instances in place of the base factory's context class. The file URL is first
 * turned into a path by the inherited getFileNameFromURLString. createContextAux overrides the
 * base factory's hook, and isFileRef decides which references this factory will rebuild.
 */
package com.sun.jndi.fscontext;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.Reference;

/**
 * Creates RefFSContexts both as initial contexts and from the references produced by
 * RefFSContext.getReference.
 */
public class RefFSContextFactory extends FSContextFactory {

    public static Context createContext(String url, Hashtable env)
        throws NamingException
    {
        return new RefFSContext(getFileNameFromURLString(url), env);
    }

    protected Context createContextAux(String url, Hashtable env)
        throws NamingException
    {
        return createContext(url, env);
    }

    /**
     * Matches only references whose factory is exactly this class, so a reference made for the
     * base factory or for any other factory is refused.
     */
    protected boolean isFileRef(Object obj) {
        return obj instanceof Reference && RefFSContextFactory.class.getName().equals(
                        ((Reference)obj).getFactoryClassName());
    }
}
