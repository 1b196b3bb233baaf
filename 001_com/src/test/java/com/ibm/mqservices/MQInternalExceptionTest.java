/*
 * Checks that MQInternalException writes a message to MQException.log. The message is found in
 * MQException.exceptionMessages under the decimal reason key and is filled with an insert when one
 * is given. Logging happens only when both static fields are set. Both fields are static and
 * shared, so reset clears them after each test.
 */
package com.ibm.mqservices;

import static org.junit.Assert.*;

import com.ibm.mq.MQException;

import java.io.StringWriter;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

public class MQInternalExceptionTest {
    static final ResourceBundle MESSAGES = new ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[][] { { "2085", "Queue {0} is unknown" } };
        }
    };

    @After
    public void reset() {
        MQException.log = null;
        MQException.exceptionMessages = null;
    }

    @Test
    public void messagesAreLoggedByDecimalKey() {
        StringWriter log = new StringWriter();
        MQException.log = log;
        MQException.exceptionMessages = MESSAGES;

        // With no insert, the pattern is written unfilled, braces included. The third argument
        // chooses the message: filled reports reason 2033 yet logs the 2085 text with Q1.
        MQInternalException plain = new MQInternalException(2, 2085, 2085);
        MQInternalException filled = new MQInternalException(1, 2033, 2085, "Q1");
        MQInternalException.logMQInternalException(2085, "Q2");

        assertEquals("Queue {0} is unknown\nQueue Q1 is unknown\nQueue Q2 is unknown\n", log.toString());
        assertEquals(2, plain.completionCode);
        assertEquals(2085, plain.getReason());
        assertEquals(1, filled.completionCode);
        assertEquals(2033, filled.getReason());
    }

    @Test
    public void nothingIsLoggedUnlessLogAndMessagesAreBothSet() {
        StringWriter log = new StringWriter();
        MQException.log = log;
        // Only log is set here, and then only the bundle is set, so neither call writes anything.
        new MQInternalException(2, 2085, 2085, "Q1");
        MQException.log = null;
        MQException.exceptionMessages = MESSAGES;
        MQInternalException.logMQInternalException(2085, "Q2");
        assertEquals("", log.toString());
    }
}
