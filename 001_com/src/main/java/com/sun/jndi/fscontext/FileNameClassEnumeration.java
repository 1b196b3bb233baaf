/*
 * Enumerates the directory names captured when the enumeration is built, as NameClassPairs.
 * Entries deleted since then are skipped. hasMore stages the next entry in cur, and next hands it
 * out and clears it. Subclasses change the element type by overriding fileToEnumerationObj.
 */
package com.sun.jndi.fscontext;

import java.io.File;
import java.lang.reflect.Array;
import java.util.NoSuchElementException;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

class FileNameClassEnumeration implements NamingEnumeration {
    FSContext parentCtx;
    File parent;
    String names[];
    int size;
    int pos;
    Object cur;


    public FileNameClassEnumeration(FSContext parentCtx, File parent) {
        this.parentCtx = parentCtx;
        this.names = parent.list();  // may be null if we don't have read perms
        this.parent = parent;
        // If the listing is null, size 0 makes the enumeration empty from the start.
        this.size = (names == null ? 0 : Array.getLength(names));
        pos = 0;
    }

    static Class fileClass;

    static Class classForName(String className) {
        Class targetClass;

        try {

            targetClass = Class.forName(className);

        } catch (ClassNotFoundException e) {

            throw new NoClassDefFoundError(e.getMessage());
        }

        return (targetClass);
    }

    /**
     * Plain files report "java.io.File", loaded once and cached in fileClass. Anything else,
     * directories included, reports the Context class name taken from the parent context.
     */
    protected Object fileToEnumerationObj(File file) throws NamingException {
        String className;

        // if it's a file
        if(file.isFile()) {
            if (fileClass != null) {
               className = fileClass.getName();
            } else {
               fileClass = classForName("java.io.File");
               className = fileClass.getName();
 
            }
        } else {
        className = parentCtx.getClassName();
        }
        
        return new NameClassPair(file.getName(), className);
    }

    /**
        Returns true if another existing entry remains, making it the
        current object.
    */
    public boolean hasMore() throws NamingException {
        // A staged entry is returned as present without advancing pos, so repeated hasMore calls
        // never skip an entry.
        if (cur != null) {

            return true;  // hasn't been 'taken' yet
        }

        // For example, with names ["a", "b"] where "a" was deleted after the listing, the first
        // call passes over "a", stages "b" and leaves pos at 2.
        while (pos < size) {

            File file = new File(parent, names[pos++] );

            if (file.exists()) {
            // an individual object may be removed after retrieval from list
            // (but before check)
                cur = fileToEnumerationObj(file);
                return true;
            }
        }

        return false;
    }

    public boolean hasMoreElements() {
        try {
            return hasMore();

        } catch (NamingException ne) {
            // An exception from building an element, such as a failed createContext in the
            // bindings subclass, is reported as the end of the enumeration.
            return false;
        }
    }

    public Object next() throws NamingException {
        if (hasMore()) {
            // The element is taken and cur is cleared, so the next hasMore call moves on to the
            // following name.
            Object cur2 = this.cur;  // we know hasMore() checked, so there's an object to test
            this.cur = null;

            return cur2;

        } else {
            throw new NoSuchElementException();
        }

    }

    public Object nextElement() {
        try {
            return next();

        } catch (NamingException ne) {
            // Callers of the Enumeration interface get null when building the element throws a
            // NamingException.
            return null;
        }
    }

    public void close() throws NamingException {
        // Moving pos to size and dropping the staged entry makes every later hasMore call return
        // false.
        pos = size;
        cur = null;
    }
}
