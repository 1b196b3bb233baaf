/*
 * Decodes with the JDK's MIME Base64 decoder, which skips line breaks. Its
 * IllegalArgumentException becomes an IOException that keeps the original as cause.
 */
package com.sun.jndi.misc;

import java.io.IOException;
import java.util.Base64;

/**
 * Reads MIME Base64; text that is not valid Base64 gives an IOException.
 */
public class BASE64Decoder extends CharacterDecoder {
    public byte[] decodeBuffer(String s) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
