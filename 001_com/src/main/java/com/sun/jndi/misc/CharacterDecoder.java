/*
 * An abstract decoder from text to bytes, which reports undecodable text as an IOException.
 */
package com.sun.jndi.misc;

import java.io.IOException;

/**
 * Turns text made by the matching CharacterEncoder back into bytes.
 */
public abstract class CharacterDecoder {
    public abstract byte[] decodeBuffer(String s) throws IOException;
}
