/*
 * Supplies the generic URL context's root for file URLs by delegating to the factory, which
 * returns a root context plus the remaining name to resolve.
 */
package com.sun.jndi.url.file;

import com.sun.jndi.url.jndi.GenericURLContext;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.spi.ResolveResult;

public class fileURLContext extends GenericURLContext{
    fileURLContext(Hashtable env){
        super(env);
    }

    protected ResolveResult getRootURLContext(String url, Hashtable<?,?> env) throws NamingException {
        return fileURLContextFactory.getUsingURLIgnoreRest(url, env);
    }
}
