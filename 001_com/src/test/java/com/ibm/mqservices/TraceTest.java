/*
 * Drives the static Trace facility through one traced session and checks the lines it writes. Each
 * line has a time and thread prefix and is indented two spaces per open entry on the same thread.
 * The test also checks level filtering, hex dumps, call stacks, and silence once tracing is off.
 * Trace state is static, so the @After turns tracing off and puts the level back to 1.
 */
package com.ibm.mqservices;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Test;

public class TraceTest {
    @After
    public void off() {
        Trace.turnTracingOff();
        Trace.setTraceLevel(1);
    }

    @Test
    public void traceWritesIndentedLinesAndHexDumps() throws Exception {
        StringWriter out = new StringWriter();
        Trace.turnTracingOn();
        Trace.setTraceStream(new PrintWriter(out, true));
        Trace.setTraceLevel(1);

        Trace.entry("Cls", "outer");
        Trace.trace(1, "Cls", "kept");
        // Level 2 is above the set level of 1, so this line is dropped.
        Trace.trace(2, "Cls", "dropped");
        // The other thread has no open entry, so its line is not indented, which shows that
        // indentation is kept per thread.
        Thread other = new Thread(() -> Trace.trace("Other", "unindented"), "other");
        other.start();
        other.join();
        byte[] data = new byte[20];
        data[0] = 'A';
        data[19] = (byte)0xff;
        Trace.dataTrace(1, null, data);
        Trace.dumpCallStack();
        Trace.exit("Cls", "outer");
        Trace.turnTracingOff();
        Trace.trace("Cls", "after off");

        String[] lines = out.toString().split("\n");
        assertTrue(lines[0], lines[0].matches("\\d\\d:\\d\\d:\\d\\d \\[\\d+\\] Thread: main ==> Cls::outer\\(\\) entry"));
        assertTrue(lines[1], lines[1].matches("  \\d.* Thread: main Class: Cls kept"));
        assertTrue(lines[2], lines[2].matches("\\d.* Thread: other Class: Other unindented"));
        assertTrue(lines[3], lines[3].endsWith("Data trace, 20 bytes of data follow: "));
        // The 20 bytes dump as 19 hex values on the first line and the last byte alone on the
        // next. That last line is padded so its text column lines up, and the zero and 0xff bytes
        // show as dots.
        assertEquals("41" + " 00".repeat(18) + "   A..................", lines[5]);
        assertEquals("ff " + "   ".repeat(18) + "  .", lines[6]);
        assertTrue(out.toString().contains("Stack Trace Follows"));
        assertTrue(out.toString().contains("CallStackTrace"));
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches("\\d.* Thread: main <== Cls::outer\\(\\) exit"));
        assertFalse(out.toString().contains("dropped"));
        assertFalse(out.toString().contains("after off"));
    }
}
