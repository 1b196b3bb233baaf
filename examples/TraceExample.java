/*
 * Turns tracing on to standard output, records the entry and exit of main with a nested send
 * holding a message and a byte dump, and turns tracing off. It then gives MQException a log stream
 * and a one-entry message bundle, and prints an MQInternalException's completion code and reason.
 */
import com.ibm.mq.MQException;
import com.ibm.mqservices.MQInternalException;
import com.ibm.mqservices.Trace;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ListResourceBundle;

/**
 * Traces a few calls to standard output, then logs one MQInternalException message.
 */
public class TraceExample {
    public static void main(String[] args) {
        Trace.turnTracingOn();
        Trace.setTraceStream(new PrintWriter(System.out, true));
        Trace.entry("TraceExample", "main");
        Trace.entry("TraceExample", "send");
        Trace.trace(1, "TraceExample", "sending a message");
        Trace.dataTrace(1, null, "Hello, queue manager! 0123456789".getBytes());
        Trace.exit("TraceExample", "send");
        Trace.exit("TraceExample", "main");
        Trace.turnTracingOff();

        MQException.log = new OutputStreamWriter(System.out);
        MQException.exceptionMessages = new ListResourceBundle() {
            protected Object[][] getContents() {
                // The key is the same number that is passed below as the reason.
                return new Object[][] { { "2085", "Queue {0} is unknown" } };
            }
        };
        MQInternalException ex = new MQInternalException(2, 2085, 2085, "ORDERS");
        System.out.println("completion code " + ex.completionCode + ", reason " + ex.getReason());
    }
}
