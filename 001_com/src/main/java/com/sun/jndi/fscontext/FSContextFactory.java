package com.sun.jndi.fscontext;

import com.sun.jndi.toolkit.VersionHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.ObjectFactory;

/**
 * Creates FSContexts both as initial contexts and from the references produced by
 * FSContext.getReference.
 */
public class FSContextFactory implements InitialContextFactory, ObjectFactory {
    private static VersionHelper helper = VersionHelper.getVersionHelper();

    private static final boolean debug = false;

    public static final String FILE_PROTOCOL = "file";

    // Default root of file system
    private static final String DEFAULT_URL = FILE_PROTOCOL + ":///";

    static Class factoryClass;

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
     * Create a <code>FSContext</code> from a "file:" URL.
     * Encoded characters in the URL path are decoded.
     * @param url a <code>String</code> representing the URL of the
     *        <code>FSContext</code> to be constructed.
     * @param env the environment <code>Hashtable</code>
     * @return the newly created <code>FSContext</code>.
     * @exception NamingException if a naming error or failure to parse the
     *            <code>url</code> occurs.
     */
    public static Context createContext(String url, Hashtable env)
        throws NamingException
    {
        String filename = getFileNameFromURLString(url);

        return new FSContext(filename, env);
    }

    /**
        Hook through which the context is created; subclasses may override it.
        */
    protected Context createContextAux(String url, Hashtable env)
        throws NamingException
    {
        return createContext(url, env);
    }

    static String decodeURLChars(String s) throws InvalidNameException {
        // Every escape shrinks the text, so the output never needs more room than the input
        // length.
        char str[] = new char[s.length()];
        int num;
        int loc = 0;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c == '%') {
                // A '%' not followed by two hex digits throws InvalidNameException.
                num = i + 2 < s.length() ? hexchar2int(s.charAt(++i)) : -1;
                if (num >= 0) {
                    // A bad second digit returns -1, and OR-ing with -1 yields -1, so that case is
                    // also caught below. For example, "%41" gives 'A' and "%4G" fails.
                    num = (num << 4) | hexchar2int(s.charAt(++i));
                }
                if (num < 0) {
                    throw new InvalidNameException("invalid escape sequence: " +
                                                    s);
                }
                str[loc++] = (char)num;
            } else {
                str[loc++] = c;
            }
        }
        return new String(str, 0, loc);
    }

    public static String getFileNameFromURLString(String urlString)
        throws NamingException
    {
        URL u = null;
        String fileName = null;

        try {
            u = new URL(urlString);
        } catch (MalformedURLException e) {
            InvalidNameException ne = new InvalidNameException(urlString);
            ne.setRootCause(e);
            throw ne;
        }

        if (!u.getProtocol().equals(FILE_PROTOCOL)) {
            throw new InvalidNameException("unknown protocol: " +
                                           u.getProtocol());
        }

        // else, proceed

        fileName = u.getFile();

        // URL paths use '/'; convert to the platform separator

        if (File.separatorChar != '/') {
            // Separators are converted before decoding, so an escaped "%2F" still decodes to '/',
            // even where the separator is different.
            fileName = fileName.replace('/', File.separatorChar);
        }

        // any encoded char in URL needs to be decoded
        if (fileName.indexOf('%') >= 0) {
            fileName = decodeURLChars(fileName);
        }

        return fileName;
    }

    /**
     * Create a <code>FSContext</code> either from an indicated URL in the
     * supplied <code>Hashtable</code> keyed by <tt>Context.PROVIDER_URL</tt>,
     * or, failing that, from the JNDI property obtained through the
     * <code>VersionHelper</code>, or, that failing, to the root
     * directory <tt>file:///</tt>.
     * @param env an envionment <code>Hashtable</code> containing
     *        the desired URL.
     */
    public Context getInitialContext(Hashtable env) throws NamingException {

        // env must be non-null. The URL is taken in this order: PROVIDER_URL, then the property
        // read through VersionHelper, then DEFAULT_URL.
        String url = (String)env.get(Context.PROVIDER_URL);
        try {
            if (url == null) {
                url = helper.getJndiProperty(0);
            }
        } catch (SecurityException e) {
            // property not readable; fall back to the default
        }
        if (url == null) {
            url = DEFAULT_URL;
        }

        return createContextAux(url, env);
    }


    // ObjectFactory methods

    public Object getObjectInstance(Object ref, Name name,
                                    Context nameCtx, Hashtable environment)
            throws Exception
    {
        // Returning null tells JNDI that this factory cannot handle the object, so other factories
        // may be tried.
        if (!isFileRef(ref)) {
            return null;
        }

        // Only the first address of type "URL" is used, and it must be a StringRefAddr.
        StringRefAddr refAddr = (StringRefAddr) ((Reference) ref).get(FSContext.URL_ADDR_TYPE);

        if (refAddr == null) {
            throw new ConfigurationException("no refAddr of type URL");
        }


        return createContextAux((String) refAddr.getContent(), environment);

    }

    /**
     * Returns the value 0 to 15 of a hex digit in either case, or -1 for any other character.
     */
    static int hexchar2int( char c ) {
       if ( c >= '0' && c <= '9' ) {
          return( c - '0' );
       }
       if ( c >= 'A' && c <= 'F' ) {
          return( c - 'A' + 10 );
       }
       if ( c >= 'a' && c <= 'f' ) {
          return( c - 'a' + 10 );
       }
       return( -1 );
    }

    /**
        Return true if obj is a reference to a file context.
    */
    protected boolean isFileRef(Object obj) {
        // A Reference matches only when its factory class name is exactly this class's name.
        if (!(obj instanceof Reference)) {
            return false;
        }
        Class factoryClass;

        if (FSContextFactory.factoryClass != null) {
            factoryClass = FSContextFactory.factoryClass;

        } else {
            FSContextFactory.factoryClass =
		(factoryClass = classForName(
                                "com.sun.jndi.fscontext.FSContextFactory"));
        }

        return factoryClass.getName().equals(
                        ((Reference)obj).getFactoryClassName());
    }
}
