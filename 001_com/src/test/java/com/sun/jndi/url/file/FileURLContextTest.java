/*
 * Checks file: URLs given to a plain InitialContext with no factory or provider set: lookups,
 * bindings stored beside the files, listing and unbinding. It also checks that the URL context
 * factory accepts one URL string, or an array from which it uses the first URL it can resolve. The
 * last test covers the errors for relative, badly escaped and non-file URLs.
 */
package com.sun.jndi.url.file;

import static org.junit.Assert.*;

import com.sun.jndi.fscontext.FSContextTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileURLContextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileUrlsWorkWithNoProviderSetUp() throws Exception {
        tmp.newFile("a.txt");
        // Built from the platform path, so on a POSIX system it is "file:" followed by an absolute
        // path.
        String dir = "file:" + tmp.getRoot().getPath();
        // No environment is given, so the file: scheme is found through JNDI's URL context lookup
        // under com.sun.jndi.url.
        Context ctx = new InitialContext();

        assertEquals(new File(tmp.getRoot(), "a.txt"), ctx.lookup(dir + "/a.txt"));
        Reference ref = new Reference("javax.jms.Queue", new StringRefAddr("queueName", "ORDERS"));
        ctx.bind(dir + "/q", ref);
        assertEquals(ref, ctx.lookup(dir + "/q"));
        List<String> listed = new ArrayList<>(FSContextTest.names(ctx.list(dir)).keySet());
        // The stored binding is listed after the directory's files.
        assertTrue(listed.toString(), listed.contains("a.txt") && listed.get(listed.size() - 1).equals("q"));
        ctx.unbind(dir + "/q");
        // Unbinding the only stored binding removes the .bindings file.
        assertFalse(new File(tmp.getRoot(), ".bindings").exists());
    }

    @Test
    public void objectFactoryTakesOneUrlOrTheFirstThatWorks() throws Exception {
        File sub = tmp.newFolder("my dir");
        fileURLContextFactory factory = new fileURLContextFactory();
        // The %20 in the URL is decoded to the space in "my dir".
        String url = "file:" + tmp.getRoot().getPath() + "/my%20dir";

        Context one = (Context)factory.getObjectInstance(url, null, null, new Hashtable());
        assertEquals(sub.getPath(), one.getNameInNamespace());
        // The http URL is skipped and the file URL after it is used.
        Context first = (Context)factory.getObjectInstance(
            new String[] { "http://localhost/x", url }, null, null, new Hashtable());
        assertEquals(sub.getPath(), first.getNameInNamespace());
    }

    @Test
    public void badUrlsAreRefused() throws Exception {
        fileURLContextFactory factory = new fileURLContextFactory();
        Hashtable env = new Hashtable();
        // A file URL without a leading slash is refused with ConfigurationException.
        assertThrows(ConfigurationException.class, () -> new InitialContext().lookup("file:relative"));
        // %4G is not a valid escape because G is not a hex digit.
        assertThrows(InvalidNameException.class, () -> factory.getObjectInstance("file:/tmp/%4G", null, null, env));
        assertThrows(InvalidNameException.class, () -> factory.getObjectInstance("http://localhost/x", null, null, env));
        // An array with no usable URL gives null, whereas a single bad string throws.
        assertNull(factory.getObjectInstance(new String[] { "http://localhost/x" }, null, null, env));
    }
}
