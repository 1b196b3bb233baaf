/*
 * Extends a directory-backed naming context so that, besides the files and directories the
 * superclass handles, References and Referenceable objects can be bound. Each such object is
 * stored as keyed entries in a ".bindings" properties file inside the directory that holds the
 * name's leaf. Writing goes getBindings, then addObjectToBindings, then setBindings, and lookup
 * reverses this through getObjectFromBindings and NamingManager. Public operations try the
 * superclass first and fall back to the bindings file when it reports NameNotFoundException. The
 * bindings file itself is found by a superclass lookup, so it is an ordinary entry of the
 * directory.
 */
package com.sun.jndi.fscontext;

import com.sun.jndi.misc.BASE64Decoder;
import com.sun.jndi.misc.BASE64Encoder;
import com.sun.jndi.misc.CharacterDecoder;
import com.sun.jndi.misc.CharacterEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.BinaryRefAddr;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;

/**
 * This class is a service provider for javax.naming.spi that
 * uses the java.io package to do its work.
 */

public class RefFSContext extends FSContext {

    private static final boolean debug = false;

    /**
     * Appended as the last component of a directory name in getBindingsFile, so each directory has
     * its own bindings file.
     */
    private static final String bindingsFileName = ".bindings";

    /**
     * Keys are built as leaf plus SEPARATOR plus property, e.g. a leaf "printer" gives
     * "printer/ClassName" and "printer/RefAddr/0/Type".
     */
    static final String SEPARATOR = "/";
    static final String CLASS_NAME_PROP = "ClassName";
    private static final String FACTORY_NAME_PROP = "FactoryName";
    private static final String FACTORY_LOC_PROP = "FactoryLocation";
    private static final String REF_ADDR_PROP = "RefAddr";

    private static final String ADDR_TYPE_PROP = "Type";
    private static final String ADDR_ENC_PROP = "Encoding";
    private static final String ADDR_CONTENT_PROP = "Content";

    /**
     * Values written under the Encoding key, telling getObjectFromBindings whether Content is
     * plain text or Base64.
     */
    private static final String STRING_ENC = "String";
    private static final String BASE64_ENC = "Base64";

    /**
     * The comment header included at the start of a bindingsfile
     */
    private static final String BINDINGS_HEADER =
            "This file is used by the JNDI FSContext.";

    // ---------- Constructors ----------

    public RefFSContext(File f) throws NamingException {
        super(f);
    }

    public RefFSContext(File f, Hashtable env) throws NamingException {
        super(f, env);
    }

    public RefFSContext(String rootName) throws NamingException {
        super(rootName);
    }

    public RefFSContext(String rootName, Hashtable env)
            throws NamingException {
        super(rootName, env);
    }

    // ---------- Internal Utilities ----------

    private static void addObjectToBindings(String asString,
                                            Object obj, Properties bindings)
            throws NamingException {

        // Only a Reference, or a Referenceable turned into one through getReference, can be
        // stored; anything else is rejected before any key is written.
        Reference ref = null;

        if (obj instanceof Reference) {
            ref = (Reference) obj;
        } else if (obj instanceof Referenceable) {
            ref = ((Referenceable) obj).getReference();
        } else {
            throw new OperationNotSupportedException(
                    "Can only bind References or Referenceable objects");
        }

        String className;

        // The class name is mandatory because the presence of the ClassName key is what
        // checkDoesntExist and getObjectFromBindings treat as "this leaf is bound".
        if ((className = ref.getClassName()) != null) {
            bindings.put(asString + SEPARATOR + CLASS_NAME_PROP, className);
        } else {
            throw new NamingException("Reference has no class name");
        }


        String factoryName;
        if ((factoryName = ref.getFactoryClassName()) != null) {
            bindings.put(asString + SEPARATOR + FACTORY_NAME_PROP,
                    factoryName);
        }

        String classLoc;
        if ((classLoc = ref.getFactoryClassLocation()) != null) {
            bindings.put(asString + SEPARATOR + FACTORY_LOC_PROP,
                    classLoc);
        }

        int size = ref.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {

                // For leaf "printer" and i = 1 the prefix is "printer/RefAddr/1/", so each address
                // gets Type, Encoding and Content keys under its own index.
                String prefix = asString + SEPARATOR + REF_ADDR_PROP
                        + SEPARATOR + i + SEPARATOR;

                RefAddr addr = ref.get(i);

                bindings.put(prefix + ADDR_TYPE_PROP, addr.getType());

                if (addr instanceof StringRefAddr) {
                    bindings.put(prefix + ADDR_ENC_PROP, STRING_ENC);
                    bindings.put(prefix + ADDR_CONTENT_PROP, addr.getContent());
                } else {
                    // Any address that is not a StringRefAddr has its content cast to byte[] and
                    // stored as Base64 text.
                    bindings.put(prefix + ADDR_ENC_PROP, BASE64_ENC);
                    CharacterEncoder enc = new BASE64Encoder();
                    String str = enc.encodeBuffer((byte[]) addr.getContent());
                    bindings.put(prefix + ADDR_CONTENT_PROP, str);
                }
            }
        }

    }

    // ---------- Shared Context methods ----------

    public void bind(Name name, Object obj)
            throws NamingException {

        // The name must be free both as a stored object and as a file or directory before anything
        // is written.
        checkNameNotEmpty(name);
        checkDoesntExist(name);
        bindObject(name, obj);
    }

    /**
     * Internal method that puts obj into the bindings file for name.
     */
    private void bindObject(Name name, Object obj)
            throws NamingException {

        // The leaf becomes the key prefix, and the parent name selects which directory's bindings
        // file is read, modified and written back.
        String asString = getLeafName(name).toString();

        Name bindingsName = getInternalName(name);

        Properties bindings = getBindings(bindingsName);

        addObjectToBindings(asString, obj, bindings);

        setBindings(bindingsName, bindings);
    }

    protected void checkDoesntExist(Name name) throws NamingException {

        // first make sure this name is not bound as an object
        Name asObjectName = getLeafName(name);

        // Reads the bindings of the parent directory and looks for the leaf's ClassName key.
        Properties bindings = getBindings(getInternalName(name));

        String asString = asObjectName.toString() + SEPARATOR
                + RefFSContext.CLASS_NAME_PROP;

        if (bindings.getProperty(asString) != null) {
            throw new NameAlreadyBoundException(name.toString());
        }

        // Then look for a directory or Context
        super.checkDoesntExist(new FSFile(backingDirectory, name.toString()));
    }

    /**
     * Cached by getFactoryName on first use.
     */
    static Class refFSContextFactoryClass;

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError so
     * callers need not declare it.
     */
    static Class classForName(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Child contexts are also RefFSContext instances sharing this environment, so subdirectories
     * can hold references too.
     */
    Context createContext(File f) throws NamingException {

        return new RefFSContext(f, environment);
    }

    /**
     * Method that reads the bindings for name into a Properties object
     */
    private Properties getBindings(Name name) throws NamingException {

        File bindingsFile;
        try {
            // A missing bindings file is reported as an empty Properties, so callers see "no
            // objects bound" rather than an error.
            bindingsFile = getBindingsFile(name, false);
        } catch (NameNotFoundException e) {
            // bindings don't exist
            return new Properties();
        }

        // Even if we get the file, we might not be able to read it.  If
        // not, then pretend like it doesn't exist
        try {
            // An unreadable file is treated the same way as a missing one.
            if (!bindingsFile.canRead()) {
                return new Properties();
            }
        } catch (SecurityException e) {
            generateNamingException(e);
        }

        FileInputStream fs = null;
        Properties bindings = null;

        try {
            fs = new FileInputStream(bindingsFile);
            bindings = new Properties();
            bindings.load(fs);
            // On an IOException the stream is closed again in the handler, and a failure of that
            // close is ignored so the original error is the one passed on.
            fs.close();
        } catch (IOException e) {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException ignored) {
            }
            generateNamingException(e);
        }

        return bindings;
    }

    private File getBindingsFile(Name name, boolean create)
            throws NamingException {

        // Cloned so that adding the file name does not change the caller's Name.
        Name bindingsName = (Name) name.clone();
        bindingsName.add(bindingsFileName);

        File bindingsFile = null;

        try {
            // The superclass lookup yields a File for a plain file; anything else bound under that
            // name fails the cast and is reported as already bound.
            bindingsFile = (File) super.lookup(bindingsName);
        } catch (NameNotFoundException e) {
            // Only when creating is the file built directly under backingDirectory; a reader gets
            // the NameNotFoundException instead.
            if (create) {
                bindingsFile = new File(backingDirectory,
                        bindingsName.toString());
            } else {
                throw e;
            }
        } catch (ClassCastException e) {
            throw new NameAlreadyBoundException(
                    "an object is already bound where the bindings should be stored");
        }

        return bindingsFile;
    }

    String getFactoryName() {

        // Loads the factory class once, then reuses the cached Class for its name.
        return (refFSContextFactoryClass != null ? refFSContextFactoryClass :
                (refFSContextFactoryClass
                        = classForName("com.sun.jndi.fscontext.RefFSContextFactory"))).getName();
    }

    /**
     * Method to get the internal name that is used to store the bindings for
     * a particular leaf.
     */
    protected Name getInternalName(Name name) throws NamingException {

        Name bindingsName;

        try {
            // Drops the leaf: "a/b/c" gives "a/b", and a single component "c" gives an empty
            // prefix. For an empty name, size() - 1 is -1 and getPrefix throws, so the empty name
            // is parsed instead.
            bindingsName = name.getPrefix(name.size() - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            bindingsName = parser.parse("");
        }

        return bindingsName;
    }

    /**
     * Method to find the name inside the bindings for the given name (internal
     * or external).
     */
    protected Name getLeafName(Name name) throws NamingException {

        // Returns only the last component; for an empty name the index -1 is out of range.
        return name.getSuffix(name.size() - 1);
    }

    Object getObjectFromBindings(String asString,
                                 Properties bindings, Hashtable env) throws NamingException {

        Object obj = null;

        String className = bindings.getProperty(asString + SEPARATOR
                + CLASS_NAME_PROP);

        // Without a ClassName key the leaf is not bound as an object.
        if (className == null) {
            throw new NameNotFoundException(asString);
        }

        String factoryName = bindings.getProperty(asString + SEPARATOR +
                FACTORY_NAME_PROP);

        String classLoc = bindings.getProperty(asString + SEPARATOR +
                FACTORY_LOC_PROP);

        Reference ref
                = new Reference(className, factoryName, classLoc);

        // get each of the addresses

        String prefix = asString + SEPARATOR + REF_ADDR_PROP
                + SEPARATOR + 0 + SEPARATOR;

        String type = null;

        int count = 0;

        // Addresses are read from index 0 upward and reading stops at the first index with no Type
        // key, so entries after a gap are not read.
        while ((type = bindings.getProperty(prefix + ADDR_TYPE_PROP))
                != null) {

            String enc = bindings.getProperty(prefix + ADDR_ENC_PROP);
            String cont = bindings.getProperty(prefix + ADDR_CONTENT_PROP);

            // A Type without Encoding or Content is reported as not found rather than partly
            // rebuilt.
            if ((enc == null) || (cont == null)) {
                // incomplete RefAddr entry
                throw new NameNotFoundException(asString);
            }

            // Any encoding other than "String" is decoded as Base64 into a BinaryRefAddr.
            if (enc.equals(STRING_ENC)) {
                ref.add(new StringRefAddr(type, cont));
            } else {
                CharacterDecoder dec = new BASE64Decoder();
                try {
                    byte[] big = dec.decodeBuffer(cont);
                    ref.add(new BinaryRefAddr(type, big));
                } catch (IOException e) {
                    generateNamingException(e, asString);
                }
            }

            count++;
            prefix = asString + SEPARATOR + REF_ADDR_PROP
                    + SEPARATOR + count + SEPARATOR;
        }

        try {
            // NamingManager uses the reference's factory to build the object; when no object can
            // be built it returns the reference itself.
            obj = NamingManager.getObjectInstance(ref, null, null, env);
        } catch (Exception e) {
            generateNamingException(e, asString);
        }

        return obj;
    }

    public NamingEnumeration list(Name name) throws NamingException {

        // Combines the superclass entries with the objects in the bindings file of the listed
        // directory itself, so name is used directly and not reduced to its parent.
        NamingEnumeration objList = super.list(name);
        NamingEnumeration refList = (new ObjectNameClassEnumeration(getBindings(name),
                environment));
        return new AggregateNamingEnumeration(objList, refList);
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {

        NamingEnumeration objList = super.listBindings(name);
        NamingEnumeration refList = (new ObjectBindingEnumeration(getBindings(name)));
        return new AggregateNamingEnumeration(objList, refList);
    }

    public Object lookup(Name name) throws NamingException {

        Object obj;
        try {
            // Files and directories take precedence; the bindings file is consulted only when the
            // superclass finds nothing.
            obj = super.lookup(name);
        } catch (NameNotFoundException e) {
            // We didn't find a directory, but perhaps we'll find an object
            obj = lookupObject(name);
        }

        return obj;
    }

    private Object lookupObject(Name name)
            throws NamingException {

        Name bindingsName = getInternalName(name);

        return getObjectFromBindings(
                getLeafName(name).toString(), getBindings(bindingsName),
                environment);
    }

    public void rebind(Name name, Object obj)
            throws NamingException {

        // Clears any existing binding of either kind, then writes without the existence check that
        // bind performs.
        try {
            this.unbind(name);
        } catch (NameNotFoundException e) {
            // bound neither as a directory nor as an object
        }

        bindObject(name, obj);
    }

    public void rename(Name oldName, Name newName)
            throws NamingException {

        // The new name must be free in both forms before either kind of rename is tried.
        checkDoesntExist(newName);

        try {
            super.rename(oldName, newName);
        } catch (NameNotFoundException e) {
            renameObject(oldName, newName);
        }
    }

    private void renameObject(Name oldName, Name newName)
            throws NamingException {

        // The object is rebuilt through lookup and stored again through bind. This works only if
        // the looked-up result is again a Reference or Referenceable.
        Object obj = this.lookup(oldName);
        this.unbind(oldName);
        this.bind(newName, obj);
    }

    private void setBindings(Name bindingsName, Properties bindings)
            throws NamingException {

        String header = "";
        File bindingsFile;

        // The file is created only when there is something to write. When every entry has been
        // removed, the existing file is deleted rather than left empty.
        bindingsFile = getBindingsFile(bindingsName, !bindings.isEmpty());

        if (bindings.isEmpty() && bindingsFile.exists()) {
            bindingsFile.delete();
            return;
        }

        checkCanWrite(bindingsFile);

        FileOutputStream fs = null;

        try {
            fs = new FileOutputStream(bindingsFile);
            // Writes every entry, with the header line as a properties comment.
            bindings.save(fs, RefFSContext.BINDINGS_HEADER);
            fs.close();
        } catch (IOException e) {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException ignored) {
            }
            generateNamingException(e);
        }

    }

    public void unbind(Name name) throws NamingException {

        try {
            // A not-found result from the superclass is ignored, and the object entries are
            // removed after it either way.
            super.unbind(name);
        } catch (NameNotFoundException e) {
        }

        checkNameNotEmpty(name);
        unbindObject(name);
    }

    /**
     * Method that unbinds name as an object.  If name doesn't exist as
     * an object, the method simply returns.
     * <p/>
     * Note: if name is a multi-component name, no checks are made to ensure
     * that the non-leaf components exist.
     */
    private void unbindObject(Name name) throws NamingException {

        String asString = getLeafName(name).toString();
        Name bindingsName = getInternalName(name);

        Properties bindings = getBindings(bindingsName);

        // Collects every key under the leaf's prefix: "printer/" matches "printer/ClassName" and
        // "printer/RefAddr/0/Type" but not "printer2/ClassName", because the separator is part of
        // the prefix.
        Enumeration keys = bindings.propertyNames();

        String str;
        boolean foundOne = false;

        while (keys.hasMoreElements()) {
            str = keys.nextElement().toString();
            if (str.startsWith(asString + SEPARATOR)) {
                bindings.remove(str);
                foundOne = true;
            }
        }

        // The file is rewritten only when something was removed, so unbinding an unknown name
        // leaves the file untouched.
        if (foundOne) {
            setBindings(bindingsName, bindings);
        }
    }

    /**
     * Used by listBindings; it reuses the name enumeration over the same bindings and returns a
     * Binding per name, with the object rebuilt by getObjectFromBindings.
     */
    class ObjectBindingEnumeration extends ObjectNameClassEnumeration {

        public ObjectBindingEnumeration(Properties bindings) {
            super(bindings, RefFSContext.this.environment);
        }

        protected Object nameToEnumerationObj(String name)
                throws NamingException {

            return new Binding(name,
                    getObjectFromBindings(name, bindings, environment));
        }

    }

}
