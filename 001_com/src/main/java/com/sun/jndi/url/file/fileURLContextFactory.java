/*
 * Builds naming contexts for file URLs using the filesystem context provider. getObjectInstance
 * picks a path by the argument's type. With no object, it returns a URL context whose lookups come
 * back through getUsingURLIgnoreRest. A string goes straight to the provider, and an array is
 * tried one entry at a time. getUsingURLIgnoreRest splits a URL into a context at the "file:/"
 * root and a remaining name for the caller to resolve.
 */
package com.sun.jndi.url.file;

import com.sun.jndi.fscontext.FSContextFactory;
import com.sun.jndi.fscontext.RefFSContextFactory;

import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;
import javax.naming.spi.ResolveResult;

public class fileURLContextFactory implements ObjectFactory {
    /**
     * Creates a URL context, or a context for the given URL or URLs; name and ctx ignored.
     */
    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable<?,?> env)
        throws Exception {

        // Any argument other than null, a String or a String[] causes an exception instead of a
        // null result.
        if (obj == null)
            return new fileURLContext(env);
        else if (obj instanceof String)
            return getUsingURL((String)obj, env);
        else if (obj instanceof String[])
            return getUsingURLs((String[])obj, env);
        else
            throw new IllegalArgumentException(
                "fileURLContextFactory.getObjectInstance: " +
                "argument must be an file URL String or array of iiop URLs");
    }
    static Context getUsingURL(String urlStr, Hashtable<?,?> env)
            throws NamingException {
        return RefFSContextFactory.createContext(urlStr, env);
    }

    static ResolveResult getUsingURLIgnoreRest(String urlStr, Hashtable<?,?> env) throws NamingException {
        // Only URLs beginning with "file:/" are accepted, so "file:tmp" fails here before any
        // context is created.
        if (!urlStr.startsWith("file:/")) {
            throw new ConfigurationException("cannot handle url: " + urlStr);
        }
        Context ctx =
            RefFSContextFactory.createContext("file:/", env);

        String restName = FSContextFactory.getFileNameFromURLString(urlStr);
        return new ResolveResult(ctx, restName.substring(1));
    }

    /**
     * Processes URLs until one succeeds.
     */
    private static Context getUsingURLs(String[] args, Hashtable<?,?> env) {
        // pick the first URL that we can process
        for (int i = 0; i < args.length; i++) {
            String urlStr = args[i];
            // A NamingException or a null context only moves on to the next URL.
            try {
                Context ctx = getUsingURL(urlStr, env);
                if (ctx != null) {
                    return ctx;
                }
            }
            catch (NamingException ne) {
                // continue to the next url
            }
        }
        // Null is returned when the array is empty or when no URL produced a context.
        return null;
    }
    }
