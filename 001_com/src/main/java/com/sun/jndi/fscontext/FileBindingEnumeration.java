/*
 * Lists a directory in the same way as its superclass but yields Bindings. Plain files are bound
 * to their File object, and every other entry to a newly created FSContext.
 */
package com.sun.jndi.fscontext;

import java.io.File;

import javax.naming.Binding;
import javax.naming.NamingException;

class FileBindingEnumeration extends FileNameClassEnumeration {

    public FileBindingEnumeration(FSContext parentCtx, File parent) {
        super(parentCtx, parent);
    }

    protected Object fileToEnumerationObj(File file) throws NamingException {
        Object obj = file.isFile() ? file : parentCtx.createContext(file);
        return new Binding(file.getName(), obj);
    }
}
