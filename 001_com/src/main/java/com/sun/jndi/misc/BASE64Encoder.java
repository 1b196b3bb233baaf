/*
 * Uses the JDK MIME encoder, which splits the output into lines of at most 76 characters separated
 * by CRLF.
 */
package com.sun.jndi.misc;

import java.util.Base64;

/**
 * MIME Base64, in lines short enough for a properties file.
 */
public class BASE64Encoder extends CharacterEncoder {
    public String encodeBuffer(byte[] buf) {
        return Base64.getMimeEncoder().encodeToString(buf);
    }
}
