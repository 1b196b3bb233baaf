/*
 * Exercises the file system provider through an InitialContext built from a factory class name and
 * a file: provider URL pointing at a temporary folder. Files come back as java.io.File,
 * directories come back as contexts, and context operations change the disk. Further tests cover
 * the errors the provider raises, where the root comes from when no URL is given, and which
 * factory rebuilds which context reference. The names helper is shared with the other provider
 * tests.
 */
package com.sun.jndi.fscontext;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FSContextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Roots the context at dir, given as a file: URI, and uses the named factory class.
     */
    static Context initial(String factory, File dir) throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
        env.put(Context.PROVIDER_URL, dir.toURI().toString());
        return new InitialContext(env);
    }

    // name to class name, or to the bound object's class for a Binding, in enumeration order
    public static Map<String, String> names(NamingEnumeration e) throws Exception {
        // A LinkedHashMap keeps enumeration order, which tests use to see where stored bindings
        // appear; callers wrap it in a TreeMap when only the contents matter.
        Map<String, String> m = new LinkedHashMap<>();
        while (e.hasMore()) {
            NameClassPair p = (NameClassPair)e.next();
            // list gives full class names, while a Binding records the simple name of its object's
            // class, hence "java.io.File" here but "File" from listBindings.
            m.put(p.getName(), p instanceof Binding
                  ? ((Binding)p).getObject().getClass().getSimpleName() : p.getClassName());
        }
        return m;
    }

    @Test
    public void fsContextFactoryServesTheDirectoryTree() throws Exception {
        File root = tmp.getRoot();
        tmp.newFile("a.txt");
        tmp.newFolder("sub");
        Context ctx = initial("com.sun.jndi.fscontext.FSContextFactory", root);

        assertEquals("{a.txt=java.io.File, sub=javax.naming.Context}", new TreeMap<>(names(ctx.list(""))).toString());
        assertEquals("{a.txt=File, sub=FSContext}", new TreeMap<>(names(ctx.listBindings(""))).toString());
        assertTrue(ctx.lookup("a.txt") instanceof File);
        Context sub = (Context)ctx.lookup("sub");
        // The name in the namespace is the directory's platform path, not a URL.
        assertEquals(new File(root, "sub").getPath(), sub.getNameInNamespace());

        // The two-part name walks through sub, so the new directory lands at sub/inner on disk and
        // appears when sub is listed.
        ctx.createSubcontext("sub/inner");
        assertTrue(new File(root, "sub/inner").isDirectory());
        assertEquals("{inner=javax.naming.Context}", new TreeMap<>(names(sub.list(""))).toString());
        ctx.destroySubcontext("sub/inner");
        assertFalse(new File(root, "sub/inner").exists());

        // rename and unbind act on the file itself: a.txt becomes b.txt, and b.txt is then
        // deleted.
        ctx.rename("a.txt", "b.txt");
        assertTrue(new File(root, "b.txt").isFile());
        ctx.unbind("b.txt");
        assertEquals("{sub=javax.naming.Context}", new TreeMap<>(names(ctx.list(""))).toString());
    }

    @Test
    public void fsContextErrorPaths() throws Exception {
        tmp.newFile("a.txt");
        tmp.newFolder("full", "child");
        Context ctx = initial("com.sun.jndi.fscontext.FSContextFactory", tmp.getRoot());

        // Contexts from the plain factory refuse bind and rebind; storing objects is tested with
        // RefFSContextFactory.
        assertThrows(OperationNotSupportedException.class, () -> ctx.bind("x", "y"));
        assertThrows(OperationNotSupportedException.class, () -> ctx.rebind("x", "y"));
        assertThrows(NameAlreadyBoundException.class, () -> ctx.createSubcontext("full"));
        // A directory that still has a child cannot be destroyed.
        assertThrows(ContextNotEmptyException.class, () -> ctx.destroySubcontext("full"));
        assertThrows(NotContextException.class, () -> ctx.list("a.txt"));
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("missing"));
        assertThrows(NameNotFoundException.class, () -> ctx.rename("missing", "other"));
        // renaming onto an existing file keeps the target
        tmp.newFile("b.txt");
        assertThrows(NameAlreadyBoundException.class, () -> ctx.rename("a.txt", "b.txt"));
        assertTrue(new File(tmp.getRoot(), "a.txt").exists());
        // unbinding a name whose parent exists is a no-op, but a missing parent is not
        ctx.unbind("missing");
        assertThrows(NameNotFoundException.class, () -> ctx.unbind("nodir/missing"));
    }

    @Test
    public void providerUrlFallsBackToSystemPropertyThenRoot() throws Exception {
        FSContextFactory factory = new FSContextFactory();
        // With no PROVIDER_URL in the environment, the system property supplies the root. It is
        // cleared in finally so that the next assertion, and later tests, see it unset.
        System.setProperty(Context.PROVIDER_URL, tmp.getRoot().toURI().toString());
        try {
            assertEquals(tmp.getRoot().getPath(),
                         factory.getInitialContext(new Hashtable()).getNameInNamespace());
        } finally {
            System.clearProperty(Context.PROVIDER_URL);
        }
        // With neither the environment entry nor the property set, the root is "/".
        assertEquals("/", factory.getInitialContext(new Hashtable()).getNameInNamespace());
    }

    @Test
    public void contextsBoundAsObjectsComeBackAsTheirOwnClass() throws Exception {
        File sub = tmp.newFolder("sub");
        Context ctx = initial("com.sun.jndi.fscontext.RefFSContextFactory", tmp.getRoot());
        // Both context kinds are stored through a RefFSContext and come back as their own classes,
        // pointing at the same directory.
        ctx.bind("plain", new FSContext(sub));
        ctx.bind("ref", new RefFSContext(sub));

        Context plain = (Context)ctx.lookup("plain");
        Context ref = (Context)ctx.lookup("ref");
        assertEquals(FSContext.class, plain.getClass());
        assertEquals(RefFSContext.class, ref.getClass());
        assertEquals(sub.getPath(), plain.getNameInNamespace());
        assertEquals(sub.getPath(), ref.getNameInNamespace());

        // A reference that names another factory is refused with null rather than an exception.
        Reference other = new Reference("javax.naming.Context", "some.OtherFactory", null);
        assertNull(new RefFSContextFactory().getObjectInstance(other, null, null, new Hashtable()));
        // The plain factory likewise returns null for RefFSContext's own reference, so each
        // factory rebuilds only its own kind.
        assertNull(new FSContextFactory().getObjectInstance(new RefFSContext(sub).getReference(),
                                                            null, null, new Hashtable()));
    }
}
