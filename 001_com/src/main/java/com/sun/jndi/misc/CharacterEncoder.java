/*
 * An abstract encoder from bytes to text, whose output a CharacterDecoder reads back.
 */
package com.sun.jndi.misc;

/**
 * Turns bytes into text.
 */
public abstract class CharacterEncoder {
    public abstract String encodeBuffer(byte[] buf);
}
