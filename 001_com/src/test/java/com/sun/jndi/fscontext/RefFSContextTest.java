/*
 * Tests RefFSContextFactory, which stores bound References in a .bindings file inside each
 * directory. References survive a fresh InitialContext, rebind and rename update them, and
 * listings add them after the directory's files. The .bindings file disappears once the last
 * binding is removed. The error test covers name clashes, values that are not references, and a
 * damaged stored value.
 */
package com.sun.jndi.fscontext;

import static com.sun.jndi.fscontext.FSContextTest.initial;
import static com.sun.jndi.fscontext.FSContextTest.names;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.naming.BinaryRefAddr;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefFSContextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String FACTORY = "com.sun.jndi.fscontext.RefFSContextFactory";

    /**
     * Builds equal references on every call, so a looked-up copy compares equal. The binary
     * address checks that negative and high byte values survive the text file.
     */
    static Reference queue(String name) {
        Reference ref = new Reference("javax.jms.Queue");
        ref.add(new StringRefAddr("queueName", name));
        ref.add(new BinaryRefAddr("key", new byte[] { 0, 1, -2, 127 }));
        return ref;
    }

    @Test
    public void referencesAreStoredInBindingsFiles() throws Exception {
        File root = tmp.getRoot();
        tmp.newFile("a.txt");
        tmp.newFolder("sub");
        File bindings = new File(root, ".bindings");
        Context ctx = initial(FACTORY, root);

        ctx.bind("q", queue("ORDERS"));
        // Reads through a second InitialContext, so the value must come from what the first
        // context stored.
        Reference back = (Reference)initial(FACTORY, root).lookup("q");
        assertEquals(queue("ORDERS"), back);
        // The binary content comes back byte for byte.
        assertArrayEquals(new byte[] { 0, 1, -2, 127 }, (byte[])back.get("key").getContent());

        ctx.rebind("q", queue("INVOICES"));
        assertEquals(queue("INVOICES"), ctx.lookup("q"));
        ctx.rename("q", "q2");
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("q"));
        assertEquals(queue("INVOICES"), ctx.lookup("q2"));

        List<String> listed = new ArrayList<>(names(ctx.list("")).keySet());
        // Stored bindings come after the directory's own entries in list, so the last name is the
        // bound one.
        assertEquals("q2", listed.get(listed.size() - 1));
        Collections.sort(listed);
        // The .bindings file itself is listed as an ordinary file.
        assertEquals("[.bindings, a.txt, q2, sub]", listed.toString());
        List<String> bound = new ArrayList<>(names(ctx.listBindings("")).keySet());
        assertEquals("q2", bound.get(bound.size() - 1));
        // Directories are bound as RefFSContext, not the base class.
        assertEquals("{.bindings=File, a.txt=File, q2=Reference, sub=RefFSContext}",
                     new TreeMap<>(names(ctx.listBindings(""))).toString());

        // a subdirectory lists its own objects, not its parent's
        ctx.bind("sub/inner", queue("INNER"));
        assertEquals("{.bindings=java.io.File, inner=javax.jms.Queue}", new TreeMap<>(names(ctx.list("sub"))).toString());
        assertEquals("{.bindings=File, inner=Reference}", new TreeMap<>(names(ctx.listBindings("sub"))).toString());
        assertEquals(queue("INNER"), ((Context)ctx.lookup("sub")).lookup("inner"));

        ctx.unbind("q2");
        // Removing the last binding deletes .bindings rather than leaving an empty file.
        assertFalse(bindings.exists());
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("q2"));
    }

    @Test
    public void refFSContextErrorPaths() throws Exception {
        Context ctx = initial(FACTORY, tmp.getRoot());
        tmp.newFolder("sub");
        ctx.bind("q", queue("ORDERS"));

        // Binding onto an existing binding or onto a directory is refused, only References can be
        // stored, and a Reference with no class name fails.
        assertThrows(NameAlreadyBoundException.class, () -> ctx.bind("q", queue("OTHER")));
        assertThrows(NameAlreadyBoundException.class, () -> ctx.bind("sub", queue("OTHER")));
        assertThrows(OperationNotSupportedException.class, () -> ctx.bind("s", "not a reference"));
        assertThrows(NamingException.class, () -> ctx.bind("n", new Reference(null)));

        File bindings = new File(tmp.getRoot(), ".bindings");
        String text = new String(Files.readAllBytes(bindings.toPath()), "ISO-8859-1");
        // The file is read as ISO-8859-1 and matched with "=" escaped as Properties.store writes
        // it. The stored text is replaced by one character, too short to be Base64, so the
        // lookup's root cause is the decoder's IOException.
        Files.write(bindings.toPath(), text.replace("AAH+fw\\=\\=", "A").getBytes("ISO-8859-1"));
        NamingException e = assertThrows(NamingException.class, () -> ctx.lookup("q"));
        assertTrue(e.getRootCause() instanceof java.io.IOException);
    }
}
