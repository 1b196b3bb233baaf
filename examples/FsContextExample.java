/*
 * Uses the directory named by the first argument as a JNDI file-system store. A Reference with a
 * text address and a binary address is rebound there, read back through a second context and
 * listed, all through RefFSContextFactory. A context with no factory then reaches the same store
 * by file: names, binding a copy and unbinding both.
 */
import java.io.File;
import java.util.Hashtable;

import javax.naming.BinaryRefAddr;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * Binds a Reference in the directory given as the only argument, reads it back and lists the
 * directory, first through RefFSContextFactory, then through file: URLs with no provider set.
 */
public class FsContextExample {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]).getAbsoluteFile();
        dir.mkdirs();

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
        env.put(Context.PROVIDER_URL, dir.toURI().toString());
        Context ctx = new InitialContext(env);

        Reference ref = new Reference("javax.jms.Queue");
        ref.add(new StringRefAddr("queueName", "ORDERS"));
        ref.add(new BinaryRefAddr("key", new byte[] { 1, 2, 3 }));
        // rebind replaces an existing binding, so a second run does not fail as bind would.
        ctx.rebind("orders", ref);
        System.out.println("bound orders: " + new InitialContext(env).lookup("orders"));
        print(ctx.list(""));
        ctx.close();

        // With no factory set, only names with a scheme such as file: resolve, each through that
        // scheme's URL context.
        Context urls = new InitialContext();
        String url = "file:" + dir.getPath() + "/orders";
        System.out.println("lookup " + url + ": " + urls.lookup(url));
        urls.bind(url + "-copy", ref);
        System.out.println("after bind through " + url + "-copy:");
        print(urls.list("file:" + dir.getPath()));
        urls.unbind(url);
        urls.unbind(url + "-copy");
        System.out.println("after unbinding both:");
        print(urls.list("file:" + dir.getPath()));
    }

    static void print(NamingEnumeration e) throws Exception {
        while (e.hasMore()) {
            NameClassPair p = (NameClassPair)e.next();
            System.out.println("  " + p.getName() + " : " + p.getClassName());
        }
    }
}
