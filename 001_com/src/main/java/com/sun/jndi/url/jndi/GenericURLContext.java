/*
 * Implements every Context operation over URL strings by delegation. A subclass supplies
 * getRootURLContext, which splits a URL into an opened context and the name that remains to be
 * resolved in it. resolveAndRun then runs the requested operation on that pair and closes the
 * context in all cases. The Name overloads convert the name to a string and call the String forms.
 * The environment table is private to each instance and is passed to every resolution.
 */
package com.sun.jndi.url.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.ResolveResult;

/**
 * A context over URL names. Each operation resolves its URL through getRootURLContext, runs on
 * the resolved context with the remaining name, then closes that context.
 */
public abstract class GenericURLContext implements Context {
    /**
     * This is a private copy of the caller's table. addToEnvironment and removeFromEnvironment
     * change only this copy, and every resolveAndRun passes it to getRootURLContext.
     */
    protected Hashtable myEnv;

    public GenericURLContext(Hashtable env) {
        // The clone keeps the caller's later changes out of this context, and a null environment
        // gives an empty table.
        myEnv = (env == null ? new Hashtable(11, 0.75f) : (Hashtable)env.clone());
    }

    /**
     * Returns the opened context for the URL together with the part of the name still to resolve
     * there; resolveAndRun closes that context afterwards.
     */
    protected abstract ResolveResult getRootURLContext(String url, Hashtable<?,?> env)
        throws NamingException;

    private interface Operation {
        Object run(Context ctx, Name rest) throws NamingException;
    }

    private Object resolveAndRun(String url, Operation op) throws NamingException {
        ResolveResult res = getRootURLContext(url, myEnv);
        Context ctx = (Context)res.getResolvedObj();
        // The finally block closes the resolved context even when the operation throws, so every
        // call opens one context and closes it.
        try {
            return op.run(ctx, res.getRemainingName());
        } finally {
            ctx.close();
        }
    }

    public Object lookup(String name) throws NamingException {
        return resolveAndRun(name, Context::lookup);
    }

    public Object lookup(Name name) throws NamingException {
        // Each Name overload uses toString, so the whole name is re-read as a single URL string by
        // the String form.
        return lookup(name.toString());
    }

    public Object lookupLink(String name) throws NamingException {
        return resolveAndRun(name, Context::lookupLink);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookupLink(name.toString());
    }

    public void bind(String name, Object obj) throws NamingException {
        resolveAndRun(name, (ctx, rest) -> { ctx.bind(rest, obj); return null; });
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        resolveAndRun(name, (ctx, rest) -> { ctx.rebind(rest, obj); return null; });
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void unbind(String name) throws NamingException {
        resolveAndRun(name, (ctx, rest) -> { ctx.unbind(rest); return null; });
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void rename(String oldName, String newName) throws NamingException {
        // Resolves newName only to get its remaining name; the context it opened is closed without
        // being used. If newName fails to resolve, the call stops before oldName is touched.
        Name newRest = (Name)resolveAndRun(newName, (ctx, rest) -> rest);
        // The rename itself runs in the context resolved from oldName, so newName's remaining part
        // is taken relative to that context.
        resolveAndRun(oldName, (ctx, rest) -> { ctx.rename(rest, newRest); return null; });
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public NamingEnumeration list(String name) throws NamingException {
        return (NamingEnumeration)resolveAndRun(name, Context::list);
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        return (NamingEnumeration)resolveAndRun(name, Context::listBindings);
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public Context createSubcontext(String name) throws NamingException {
        return (Context)resolveAndRun(name, Context::createSubcontext);
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    public void destroySubcontext(String name) throws NamingException {
        resolveAndRun(name, (ctx, rest) -> { ctx.destroySubcontext(rest); return null; });
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    public NameParser getNameParser(String name) throws NamingException {
        return (NameParser)resolveAndRun(name, Context::getNameParser);
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(name.toString());
    }

    public String composeName(String name, String prefix) throws NamingException {
        // Joins the two strings with "/" and does no parsing or checking; for example, name "b"
        // and prefix "file:/a" give "file:/a/b".
        return prefix + "/" + name;
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // Cloning leaves the caller's prefix unchanged, and the components of name are then
        // appended after it.
        Name result = (Name)prefix.clone();
        result.addAll(name);
        return result;
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // Returns the previous value or null, as Hashtable.put does, and a null value throws
        // NullPointerException.
        return myEnv.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return myEnv.remove(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        // A shallow copy, so callers cannot change myEnv through the returned table.
        return (Hashtable)myEnv.clone();
    }

    public String getNameInNamespace() throws NamingException {
        // Always the empty string, because every name is resolved per call from its URL.
        return "";
    }

    /**
     * There is nothing left to release, since resolveAndRun has already closed every context it
     * opened.
     */
    public void close() throws NamingException {
    }
}
