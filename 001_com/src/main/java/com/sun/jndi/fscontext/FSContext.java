/*
 * Presents a file system directory as a JNDI Context. Names are resolved relative to the backing
 * directory through getFile. Plain entries come back as File objects and directories as new
 * FSContext instances. Changes to the namespace map onto mkdir, delete and renameTo, each guarded
 * first by the check helpers, which throw NamingExceptions carrying the failing name, this context
 * and myName. Binding arbitrary objects is not supported. The String overloads parse through one
 * shared parser and delegate to the Name overloads. getReference encodes the directory as a file
 * URL, which FSContextFactory turns back into a context.
 */
package com.sun.jndi.fscontext;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
	Root implementation of a file system context. Its root directory is
	specified upon construction; a relative path is resolved against the
	current working directory. Its elements are File objects or FSContexts.

	*/


public class FSContext implements Context, Referenceable {
    /**
     * Address type under which getReference stores the file URL.
     * FSContextFactory.getObjectInstance looks up the same type to rebuild the context.
     */
    public static final String URL_ADDR_TYPE = "URL";

    private static final boolean debug = false;

    /**
     * Shared by all instances. Every String overload parses through it, and getNameParser returns
     * it whatever name is passed.
     */
    static NameParser parser = new FSNameParser();  // one is enough

    // cached classes whose names go into references
    static Class contextClass;
    /**
     * Filled lazily by getClassName and getFactoryName the first time each is needed, then reused.
     */
    static Class factoryClass;

    /**
        the directory backing this context.
        */
    FSFile backingDirectory;

    /**
     * A single-component CompositeName holding the directory path as it was passed in. Every
     * NamingException thrown here sets it as the resolved name.
     */
    CompositeName myName;


    /**
        Environment properties are inherited by created subcontexts.
     */
    protected Hashtable environment;

    /**
        Constructor
        @param dir the <code>File</code> to be backed by this FSContext.
        */
    public FSContext(File dir) throws NamingException {
        // The delegated constructor already set myName from dir.toString(). File.toString returns
        // getPath, so the rebuilt name holds the same text.
        this(dir, null);
        myName = new CompositeName();
        myName.add(dir.getPath());
    }

    /**
	Constructor
	@param dir the <code>File</code> to be backed by this FSContext.
	@param env Context environment.
	*/
    public FSContext(File dir, Hashtable env) throws NamingException {
        // Cloning means later changes to the caller's table do not reach this context. A null
        // environment becomes an empty table.
        environment = (env != null
                            ? (Hashtable)env.clone()
                            : new Hashtable(11, 0.75f));

        backingDirectory = new FSFile(dir.toString());
        // A missing path fails with NameNotFoundException and a non-directory with
        // NotContextException, so a context is never built over a plain file.
        checkIsDirectory(backingDirectory);

        // intialize myName
        myName = new CompositeName();
        myName.add(dir.toString());

    }

    /**
	Constructor
	@param dirName the name of the <code>File</code> backed by this
                       FSContext (a directory).
	*/
    public FSContext(String dirName) throws NamingException {
        // java.io.File normalizes its path, so the delegated constructor may have stored a
        // different string; for example, "/tmp/" becomes "/tmp" on Unix. Rebuilding myName keeps
        // dirName exactly as given.
        this(new File(dirName), null);
        // initialize myName
        myName = new CompositeName();
        myName.add(dirName);
    }

    /**
	Constructor
	@param dirName the name of the <code>File</code> backed by this
               FSContext.
	@param env Context environment.
	*/
    public FSContext(String dirName, Hashtable env) throws NamingException {
        // As in the one-argument String constructor, this restores the caller's exact dirName in
        // place of the File-normalized path.
        this(new File(dirName), env);
        // initialize myName
        myName = new CompositeName();
        myName.add(dirName);
    }

    public Object addToEnvironment(String propName, Object propVal)
        throws NamingException
    {
        // close nulls the environment, so the table is recreated here rather than failing. The
        // return value is the previous value for propName, or null.
        if (environment == null) {
            environment = new Hashtable(11, 0.75f);
        }
        return environment.put(propName, propVal);
    }


    public void bind(String name, Object obj) throws NamingException {
        bind(parser.parse(name), obj);
    }

    /**
     * Objects cannot be bound. The namespace changes only through createSubcontext,
     * destroySubcontext, rename and unbind, which act on real files and directories.
     */
    public void bind(Name name, Object obj) throws NamingException {
        throw new OperationNotSupportedException(
            "can't bind arbitrary objects in an FSContext");
    }

    protected void checkCanRead(FSFile file) throws NamingException {
        try {
            // An unreadable file and a SecurityException raised by the check both end up as
            // NoPermissionException with the FSFile's remaining name.
            if (!file.canRead()) {
                NamingException e = new NoPermissionException();
                CompositeName n = new CompositeName();
                n.add(file.getRemaining());
                e.setRemainingName(n);
                e.setResolvedObj(this);
                e.setResolvedName(myName);
                throw e;
            }
        } catch (SecurityException se) {
            NamingException e = new NoPermissionException();
            CompositeName n = new CompositeName();
            n.add(file.getRemaining());
            e.setRemainingName(n);
            e.setResolvedObj(this);
            e.setResolvedName(myName);

            throw e;

        }

    }

    /**
        Checks if it is possible to write to this file, or if
        file does not exist, to invoke its parent's canWrite method.
        The file may or may not be a FSFile.
    */
    protected void checkCanWrite(File targetFile) throws NamingException {
        try {
            // An existing file or directory is tested for its own write permission. A path that
            // does not exist yet is tested through its parent, since creating an entry means
            // writing to the parent directory.
            if (targetFile.isDirectory() || targetFile.exists()) {
                // if the file represents a directory or it exists,
                // call file.canWrite()
                if (!targetFile.canWrite()) {
                    NamingException e = new NoPermissionException();
                    CompositeName n = new CompositeName();
                    // FSFile instances report the name they were created with, which is relative
                    // for getFile results. A plain File reports its full path.
                    if (targetFile instanceof FSFile) {
                        n.add(((FSFile)targetFile).getRemaining());
                    } else {
                        n.add(targetFile.getPath());
                    }
                    e.setRemainingName(n);
                    e.setResolvedObj(this);
                    e.setResolvedName(myName);

                    throw e;
                }
            } else {
                // call the parent's canWrite() if the file to be
                // written:
                // 1. is not an existing directory, and
                // 2. does not exist
                File parentFile = new File(targetFile.getParent());
                if (!parentFile.canWrite()) {
                    NamingException e = new NoPermissionException();
                    CompositeName n = new CompositeName();
                    // In this branch the remaining name is always the parent's full path, even
                    // when targetFile is an FSFile.
                    n.add(parentFile.getPath());
                    e.setRemainingName(n);
                    e.setResolvedObj(this);
                    e.setResolvedName(myName);
                    throw e;
                }
            }

        } catch (SecurityException se) {

            NamingException e = new NoPermissionException();
            CompositeName n = new CompositeName();
            if (targetFile instanceof FSFile) {
                n.add(((FSFile)targetFile).getRemaining());
            } else {
                n.add(targetFile.getPath());
            }
            e.setRemainingName(n);
            e.setResolvedObj(this);
            e.setResolvedName(myName);
            throw e;
        }

    }

    protected void checkContextEmpty(FSFile file) throws NamingException {
        // Any entry at all makes the directory non-empty, hidden files included, because File.list
        // returns every name except "." and "..".
        if (Array.getLength(file.list()) != 0) {
            NamingException e = new ContextNotEmptyException();
            CompositeName n = new CompositeName();
            n.add(file.getRemaining());
            e.setRemainingName(n);
            e.setResolvedObj(this);
            e.setResolvedName(myName);

            throw e;
        }
    }

    /**
     * Reports NameAlreadyBoundException. createSubcontext and rename call it on the target path
     * before they create anything.
     */
    protected void checkDoesntExist(File file) throws NamingException {
        if (file.exists()) {
            NamingException e = new NameAlreadyBoundException();
            CompositeName n = new CompositeName();
            if (file instanceof FSFile) {
                n.add(((FSFile)file).getRemaining());
            } else {
                n.add(file.getPath());
            }
            e.setRemainingName(n);
            e.setResolvedObj(this);
            e.setResolvedName(myName);

            throw e;
        }
    }

    protected void checkExists(FSFile file) throws NamingException {
        if (!file.exists()) {
            NamingException e = new NameNotFoundException();
            CompositeName n = new CompositeName();
            n.add(file.getRemaining());
            e.setRemainingName(n);
            e.setResolvedObj(this);
            e.setResolvedName(myName);

            throw e;
        }
    }

    protected void checkIsDirectory(FSFile file) throws NamingException {
        // Checking existence first separates a missing name (NameNotFoundException) from a plain
        // file (NotContextException). destroySubcontext depends on that distinction to ignore
        // names that are absent.
        checkExists(file);
        if (!file.isDirectory()) {
            NamingException e = new NotContextException();
            CompositeName n = new CompositeName();
            n.add(file.getRemaining());
            e.setRemainingName(n);
            e.setResolvedObj(this);
            e.setResolvedName(myName);

            throw e;
        }
    }

    protected void checkIsNotDirectory(FSFile file) throws NamingException {
        // A missing name throws NameNotFoundException here, which unbind catches. An existing
        // directory gets a generic NamingException instead, so unbind never deletes a directory.
        checkExists(file);
        if (file.isDirectory()) {
            NamingException e = new NamingException("cannot operate on directory");
            CompositeName n = new CompositeName();
            n.add(file.getRemaining());
            e.setRemainingName(n);
            e.setResolvedObj(this);
            e.setResolvedName(myName);

            throw e;
        }
    }

    protected void checkNameNotEmpty(Name name) throws NamingException {
        // An empty name would make getFile resolve to the backing directory itself. Rejecting it
        // stops rename, unbind and destroySubcontext from acting on the root of this context.
        if (name == null || name.isEmpty()) {
            InvalidNameException e = new InvalidNameException("Name must be non-empty");
            e.setRemainingName(name);
            e.setResolvedObj(this);
            e.setResolvedName(myName);
            throw e;
        }
    }

    static Class classForName(String className) {
        Class targetClass;

        try {
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked error, so the callers
            // that cache class names need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return (targetClass);
    }


    public void close() throws NamingException {
        // After close, removeFromEnvironment returns null, and addToEnvironment starts a new
        // table.
        backingDirectory = null;
        environment = null;
    }


    public String composeName(String name, String prefix)
        throws NamingException
    {
        return composeName(new CompositeName(name),
                           new CompositeName(prefix)).toString();
    }

    public Name composeName(Name name, Name prefix)
        throws NamingException
    {
        // The prefix is cloned so the caller's Name is left unchanged. For example, the prefix
        // "a/b" and the name "c" compose to "a/b/c".
        Name result = (Name)prefix.clone();
        result.addAll(name);
        return result;
    }

    Context createContext(File dirEntry) throws NamingException {
        // The new context takes a copy of this environment, because the constructor clones it. Its
        // myName is the full path of dirEntry, not the relative name that was looked up.
        return new FSContext(dirEntry, this.environment);
    }

    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(parser.parse(name));
    }

    public Context createSubcontext(Name name) throws NamingException {

        File file = getFile(name);
        boolean success = false;

        // The order matters. An existing name fails with NameAlreadyBoundException before
        // permissions are looked at. Permission is then checked on the parent, because mkdir
        // writes there.
        checkDoesntExist(file);
        checkCanWrite(new FSFile(file.getParent()));

        try {
            success = file.mkdir();
        }
        catch (Exception e) {
            // generateNamingException always throws, so success stays false only when mkdir
            // returns false without an exception, for instance when the parent directory is
            // missing.
            generateNamingException(e, name.toString());
        }

        if (!success) {
            NamingException e = new NamingException("couldn't create "
                                                    + "the subcontext for "
                                                    + "an unknown reason");
            e.setRemainingName(name);
            e.setResolvedObj(this);
            e.setResolvedName(myName);
            throw e;
        }

        return createContext(file);
    }

    public void destroySubcontext(String name) throws NamingException {
        destroySubcontext(parser.parse(name));
    }

    public void destroySubcontext(Name name) throws NamingException {

        boolean success = false;

        checkNameNotEmpty(name);
        FSFile file = getFile(name);

        try {
            // Only a missing name is caught here. A name bound to a plain file still fails with
            // NotContextException.
            checkIsDirectory(file);
        }

        catch (NameNotFoundException e) {
            // If the parent directory exists, the name is simply unbound and the call returns
            // quietly. If the parent is missing too, the path is invalid and the
            // NameNotFoundException goes on to the caller.
            File affectedFile = new File(file.getParent());
            if (affectedFile.exists() ) {
                // 'name' isn't bound but its parent exists:
                // nothing to destroy
                return;
            } else {
                throw e;
            }

        }

        // Only an empty directory may be removed. Write permission is then checked on the
        // directory itself before File.delete is called.
        checkContextEmpty(file);
        checkCanWrite(file);

        try {
            success = file.delete();
        }
        catch (Exception e) {
            generateNamingException(e, name.toString());
        }

        if (!success) {
            NamingException e = new NamingException("couldn't destroy "
                                                    + "the subcontext for "
                                                    + "an unknown reason");
            e.setRemainingName(name);
            e.setResolvedObj(this);
            e.setResolvedName(myName);
            throw e;
        }

    }

    protected void generateNamingException(Exception e)
        throws NamingException
    {
        // Passes no causal name, so the remaining name added to a wrapped exception is null.
        generateNamingException(e, null);
    }

    /**
        Generate a NamingException from an Exception.

        @param e the <code>Exception</code> from which the
                 <code>NamingException</code> is to be generated.
        @param nameString a <code>String</code> representing the causal
               name.
        @exception NamingException if no suitable <code>NamingException</code>
                   can be generated.
    */
    protected void generateNamingException(Exception e, String nameString)
        throws NamingException
    {
        // The method never returns normally. SecurityException maps to NoPermissionException,
        // FileNotFoundException to NameNotFoundException and anything else to a generic
        // NamingException, each with e as the root cause. A NamingException that arrives as e is
        // rethrown unchanged, keeping its own resolved and remaining names.
        NamingException toBeThrown;

        // avoid destroying existing NamingExceptions
        if (e instanceof NamingException) {
            toBeThrown = (NamingException)e;
        } else {
            if (e instanceof SecurityException) {
                toBeThrown  = new NoPermissionException();
            } else if (e instanceof FileNotFoundException) {
                toBeThrown = new NameNotFoundException();
            } else {
                toBeThrown = new NamingException("unexpected exception");
            }

            CompositeName name = new CompositeName();
            name.add(nameString);
            toBeThrown.setRootCause(e);
            toBeThrown.setRemainingName(name);
            toBeThrown.setResolvedObj(this);
            toBeThrown.setResolvedName(myName);

        }
        throw toBeThrown;

    }

    String getClassName() {
        // The local variable shadows the static cache on purpose. It is read from the cache or
        // freshly loaded, and in the second case also stored in the cache.
        Class contextClass;

        if (FSContext.contextClass != null) {
            contextClass = FSContext.contextClass;

        } else {
            FSContext.contextClass =
		(contextClass = classForName("javax.naming.Context"));
        }

        // The name of javax.naming.Context goes into references and becomes the class reported for
        // directories in list results.
        return contextClass.getName();
    }

    public Hashtable getEnvironment() throws NamingException {
        // The live table is returned rather than a copy, so changes made through it affect this
        // context and any subcontexts created afterwards.
        return environment;
    }

    String getFactoryName() {
        Class factoryClass;

        if (FSContext.factoryClass != null) {
            factoryClass = FSContext.factoryClass;

        } else {
            FSContext.factoryClass =
		(factoryClass = classForName(
                                "com.sun.jndi.fscontext.FSContextFactory"));
        }

        return factoryClass.getName();
    }

    /*
     * Returns the file named by 'name' relative to the backing directory.
     * File may or may not exist.
     */
    protected FSFile getFile(Name name) {
        // remaining keeps the name string so that exceptions report the relative name. For
        // example, backing directory "/tmp" with name "a/b" gives the path "/tmp/a/b" and the
        // remaining name "a/b".
        return new FSFile(backingDirectory, name.toString());
    }

    public String getNameInNamespace() throws NamingException {
        // Returns the backing path as given at construction. It is not made absolute, unlike the
        // path in getURLString.
        return backingDirectory.getPath();
    }

    public NameParser getNameParser(String name) throws NamingException {
        // ignore argument
        return parser;
    }

    public NameParser getNameParser(Name name) throws NamingException {
        // ignore argument
        return parser;
    }

    public Reference getReference() {

        StringRefAddr urlRefAddr = new StringRefAddr(URL_ADDR_TYPE,
                                                     getURLString());

        // FSContextFactory.isFileRef accepts the reference by matching this factory class name,
        // then reads the URL address to recreate the context. A null factory location means the
        // factory must be loadable locally.
        return new Reference(getClassName(),
                                                urlRefAddr,
                                                getFactoryName(),
                                                null);                  // no class factory location
    }

    protected String getURLString() {
        return new StringBuffer().append("file://").
            append(backingDirectory.getAbsolutePath()).toString();
    }

    public NamingEnumeration list(String name) throws NamingException {
        return list(parser.parse(name));
    }

    public NamingEnumeration list(Name name) throws NamingException {

        FSFile file = getFile(name);

        // Checking that the target is a directory and readable up front produces precise
        // exceptions. The enumeration itself turns an unreadable directory into an empty listing.
        checkIsDirectory(file);
        checkCanRead(file);

        return new FileNameClassEnumeration(this, file);
    }

    public NamingEnumeration listBindings(String name)
        throws NamingException
    {
        return listBindings(parser.parse(name));
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        FSFile file = getFile(name);

        checkIsDirectory(file);
        checkCanRead(file);

        // Each directory entry becomes a new FSContext as it is enumerated, and each plain file
        // becomes its File object.
        return new FileBindingEnumeration(this, file);
    }

    public Object lookup(String name) throws NamingException {
        return lookup(parser.parse(name));
    }

    public Object lookup(Name name) throws NamingException {

        FSFile file = getFile(name);
        Object result;

        checkExists(file);

        // A new context is built on every lookup of a directory, so repeated lookups return
        // distinct instances that share nothing but copies of the environment.
        if (file.isDirectory()) {
            result = createContext(file);
        } else {
            result = file;
        }

        return result;
    }

    public Object lookupLink(String name) throws NamingException {
        return lookupLink(parser.parse(name));
    }

    public Object lookupLink(Name name) throws NamingException {
        // No link handling is done, so this behaves exactly like lookup.
        return lookup(name);
    }


    public void rebind(String name, Object obj) throws NamingException {
        rebind(parser.parse(name), obj);
    }

    public void rebind(Name name, Object obj)
        throws NamingException
    {
        throw new OperationNotSupportedException(
            "can't bind arbitrary objects in an FSContext");
    }


    public Object removeFromEnvironment(String propName)
        throws NamingException
    {
        // Returns the removed value. It returns null when the property is absent or the context
        // has been closed.
        return environment == null ? null : environment.remove(propName);
    }

    public void rename(String oldname, String newname) throws NamingException {
        rename(parser.parse(oldname), parser.parse(newname));
    }

    /**
     * Both names must be non-empty, the old one must exist and the new one must not. When renameTo
     * returns false, the generic NamingException below names only oldname.
     */
    public void rename(Name oldname, Name newname)
        throws NamingException
    {
        boolean success = false;
        checkNameNotEmpty(oldname);
        checkNameNotEmpty(newname);

        FSFile oldFile = getFile(oldname);
        checkExists(oldFile);
        // Both names resolve against this context's backing directory, so the target is checked at
        // its full path under that directory.
        checkDoesntExist(getFile(newname));

	    try {
            success = oldFile.renameTo(getFile(newname));
        }
        catch (Exception e) {
	    // Uses the form without a name, so a wrapped exception carries a null remaining name and
	    // not oldname.
	    generateNamingException(e);
        }

        if (!success) {
            NamingException e = new NamingException("couldn't rename "
                                                    + "the subcontext for "
                                                    + "an unkown reason");
            e.setRemainingName(oldname);
            e.setResolvedObj(this);
            e.setResolvedName(myName);

            throw e;
        }

    }

    public void unbind(String name) throws NamingException {
        unbind(parser.parse(name));
    }

    public void unbind(Name name) throws NamingException {

        boolean success = false;

        checkNameNotEmpty(name);
        FSFile file = getFile(name);

        try {
            checkIsNotDirectory(file);
        }

        catch (NameNotFoundException e) {
            // The same rule as in destroySubcontext. A missing name under an existing parent is
            // treated as already unbound, while a missing parent is reported.
            File affectedFile = new File(file.getParent());
            if (affectedFile.exists() ) {
                // 'name' isn't bound but its parent exists:
                // nothing to unbind
                return;
            } else {
                throw e;
            }

        }

        // Write permission is checked on the file itself, since it exists at this point.
        checkCanWrite(file);

        try {
            success = file.delete();
        }
        catch (Exception e) {
            generateNamingException(e, name.toString());
        }
        if (!success) {
            NamingException e = new NamingException("couldn't unbind for "
                                                    + "an unknown reason");
            e.setRemainingName(name);
            e.setResolvedObj(this);
            e.setResolvedName(myName);
            throw e;
        }
    }

    /**
     * A File that remembers the name string it was built from. For the (parent, child) form that
     * is the relative child name; for the single-string form it is the whole path. The check
     * helpers report it as the remaining name.
     */
    static class FSFile extends File {


        String remaining;

        FSFile(File parent, String child) {
            super(parent, child);
            this.remaining = child;
        }

        FSFile(String path) {
            super(path);
            remaining = path;
        }

        String getRemaining() {
            return remaining;
        }
    }

}
