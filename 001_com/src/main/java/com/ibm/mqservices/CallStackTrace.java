/*
 * Declares an exception subclass with no members of its own, which Trace.dumpCallStack throws and
 * catches at once so that printStackTrace writes the current thread's call stack to the trace
 * writer.
 */
package com.ibm.mqservices;

// This class creates exceptions for tracing the call stack...
public class CallStackTrace extends Exception
{
   private static final String  sccsid       = "@(#) lib/wmq/java/com/ibm/mqservices/CallStackTrace.java, remote, p510b, p510-aux-CSD05F  99/05/31 00:14:52";
   private static final String  copyright_notice = "Licensed Materials - Property of Example Vendor 5765-B73, 04L17735639-B42, 04L18025765-B74, 04L17885765-B75, 04L18165639-B43, 04L1830(c) Copyright Example Vendor Ltd 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd";

} // CallStackTrace
