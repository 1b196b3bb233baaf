/*
 * Chains two naming enumerations so that callers see every element of e1 followed by every element
 * of e2. Both parts are required at construction, and closing closes both of them.
 */
package com.sun.jndi.fscontext;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

class AggregateNamingEnumeration implements NamingEnumeration {
    NamingEnumeration e1, e2;

    public AggregateNamingEnumeration(NamingEnumeration e1,
        NamingEnumeration e2)
    {
        if (e1 == null || e2 == null) {
            throw new IllegalArgumentException();
        }
        this.e1 = e1;
        this.e2 = e2;
    }

    public boolean hasMore() throws NamingException {
        return e1.hasMore() || e2.hasMore();
    }

    public boolean hasMoreElements() {
        return e1.hasMoreElements() || e2.hasMoreElements();
    }

    public Object next() throws NamingException {
        // Each call goes to e1 until e1 reports no more elements. After that it goes to e2, so
        // once both are drained, e2's own end-of-enumeration exception reaches the caller.
        return e1.hasMore() ? e1.next() : e2.next();
    }

    public Object nextElement() {
        return e1.hasMoreElements() ? e1.nextElement() : e2.nextElement();
    }

    public void close() throws NamingException {
        e1.close();
        e2.close();
    }
}
