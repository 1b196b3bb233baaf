/*
 * Enumerates bound names stored in a Properties table as NameClassPairs. A name counts as bound
 * when some key ends with SEPARATOR followed by CLASS_NAME_PROP, and its class is that property's
 * value. hasMoreElements stages the next pair in cur, and next or nextElement returns it and
 * clears it. Callers therefore need to call hasMore or hasMoreElements before each next.
 */
package com.sun.jndi.fscontext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

class ObjectNameClassEnumeration implements NamingEnumeration {
    Hashtable environment;
    Properties bindings = null;
    Vector names = null;
    Object cur;
    int size;
    int pos;

    protected ObjectNameClassEnumeration(){}  // do NOT construct empty enumerations this way

    public ObjectNameClassEnumeration(Properties bindings, Hashtable env) {
        this.environment = env;
        pos = 0;
        size = 0;
        // With null bindings, names stays null and size stays 0, so hasMoreElements never reaches
        // the vector.
        if (bindings != null) {
            names = new Vector();
            this.bindings = bindings;
            // compute the names
            Enumeration objs = bindings.propertyNames();

            while (objs.hasMoreElements()) {
                String key = (String) objs.nextElement();
                if(key.endsWith(RefFSContext.SEPARATOR + RefFSContext.CLASS_NAME_PROP)) {
                    // The name is the text before the first SEPARATOR in the key.
                    String name = key.substring(0, key.indexOf(RefFSContext.SEPARATOR));
                    names.addElement(name);
                    size++;
                }
            }
        }
    }

    public boolean hasMore() throws NamingException {
        return hasMoreElements();
    }

     public boolean hasMoreElements() {
         // A staged pair is reported as present without advancing pos, so repeated checks do not
         // skip entries.
         if (cur != null) {
            return true;  // hasn't been 'taken' yet
         } else {

            while (pos < size) {

                try {
                    cur = nameToEnumerationObj((String) names.elementAt(pos++));
                    return true;
                } catch (NamingException ne) {
                    // Names whose class property cannot be found are skipped, and the loop goes on
                    // to the next candidate.
                    continue;
                }


            }
        }
        return false;
    }

    protected Object nameToEnumerationObj(String name) throws NamingException {

        String classPropName = name + RefFSContext.SEPARATOR + RefFSContext.CLASS_NAME_PROP;

        String className = bindings.getProperty(classPropName);
        if(className == null) {
            throw new NameNotFoundException(name);
        }
        return (new NameClassPair(name, className));
    }


    public Object next() throws NamingException {
          return nextElement();
    }

    public Object nextElement() {
        // Returns the pair staged by hasMoreElements and clears it. Without that call, cur may be
        // null and null is returned.
        Object cur2 = this.cur;  // null unless hasMoreElements() found an entry
        this.cur = null;

        return cur2;
    }

    public void close() throws NamingException {
        // Setting pos to size and clearing cur makes hasMoreElements return false from then on.
        pos = size;
        cur = null;
    }
}
