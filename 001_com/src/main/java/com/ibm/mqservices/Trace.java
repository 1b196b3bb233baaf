package com.ibm.mqservices;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

// This class implements trace functionality, whilst not being dependent on an MQException...
public class Trace
{
   private static final String  sccsid       = "@(#) lib/wmq/java/com/ibm/mqservices/Trace.java, remote, p510b, p510-aux-CSD05F  99/11/17 17:40:10";
   private static final String  copyright_notice = "Licensed Materials - Property of Example Vendor 5765-B73, 04L17735639-B42, 04L18025765-B74, 04L17885765-B75, 04L18165639-B43, 04L1830(c) Copyright Example Vendor Ltd 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd";

   private static final String  mqTraceExt = ".TRC";

// hash table to match indents to threads
   private static Hashtable
                        indentsTable;
// trace settings (true => on)...
   private static boolean
                        trace = false;
   /**
    * methodTrace records the last turnMethodTracingOn/Off call; Java no longer traces method calls.
    */
   private static boolean
                        methodTrace = false;
// lock so trace set flags are not changed whilst we are tracing...
   private static Object
                        traceLock   = new Object();


// Indentation level management...
   private static final void    incrementIndents()
   {
      int       indsCnt = getIndentationLevel();
      indsCnt++;
      // Indentation is kept per thread, keyed by the thread's hash code. Nested entries on one
      // thread indent further without affecting other threads.
      indentsTable.put(new Integer(Thread.currentThread().hashCode()),
                       new Integer(indsCnt));
   }
   private static final void    decrementIndents()
   {
      int       indsCnt = getIndentationLevel();
      // At level 1 the entry is removed rather than stored as zero. At level 0 an unmatched exit
      // changes nothing.
      if( indsCnt > 1 )
      {
         indsCnt--;
         indentsTable.put(new Integer(Thread.currentThread().hashCode()),
                          new Integer(indsCnt));
      }
      else if( indsCnt == 1 )
         indentsTable.remove(new Integer(Thread.currentThread().hashCode()));

   }
   /**
    * Returns 0 for a thread with no entry. indentsTable exists only after turnTracingOn, and the
    * callers run only while trace is on.
    */
   private static final int     getIndentationLevel()
   {
      int      indsCnt = 0;
// Check the current thread does not already have an entry in the table...
      if( indentsTable.containsKey(new Integer(Thread.currentThread().hashCode())) )
      {
         Integer indsCntInt = (Integer)indentsTable.get(new Integer(Thread.currentThread().hashCode()));
         indsCnt = indsCntInt.intValue();
      }
      return indsCnt;
   } // getIndentationLevel



/* Display trace time...
**/
   private static final void traceTime( )
   {
      Date today = new Date();
      Calendar greg = new GregorianCalendar();
      greg.setTime( today );

      int      i = 0;
      int      indsCnt = getIndentationLevel();
      for(i = 0; i < indsCnt; i++)
         trc.print( "  ");

      // Calendar.HOUR is the 12-hour field (0-11), so 14:05:09 prints as 02:05:09. The bracketed
      // value printed after it is milliseconds since the epoch.
      int
      hours   = greg.get( Calendar.HOUR );
      int
      minutes = greg.get( Calendar.MINUTE );
      int
      seconds = greg.get( Calendar.SECOND );

      if( hours < 10 )
         trc.print( "0" + hours + ":" );
      else
         trc.print( hours + ":" );
      if( minutes < 10 )
         trc.print( "0" + minutes + ":" );
      else
         trc.print( minutes + ":" );
      if( seconds < 10 )
         trc.print( "0" + seconds + " " );
      else
         trc.print( seconds + " " );

      trc.print( "[" +  today.getTime() + "] ");
   }

// Print a hex representation of an array of bytes to a print writer.
   public static void printHexBytes( PrintWriter trc, byte[] data )
   {
      // Each row shows up to 19 bytes as hex, followed by their printable characters. So 40 bytes
      // give rows of 19, 19 and 2. data must not be null.
      final int     byteCnt = 19;
      int      bStart;
      int      bEnd;

      int      i;

      for (bStart = 0; bStart < data.length; bStart += byteCnt)
      {
         bEnd = Math.min( bStart+byteCnt, data.length );

         String strBuf = "";

         for(i = bStart; i < bEnd; i++)
         {
            int b = data[i];
            // Java bytes are signed, so -1 becomes 255 and prints as "ff".
            if( b < 0 ) b += 256;

            String hexStr = Integer.toString(b, 16);
            if( b < 16 )
               hexStr = "0" + hexStr;
            trc.print(hexStr + " ");
            // Only printable ASCII from 32 to 126 is shown as itself, and every other byte shows
            // as '.'.
            if( b >= 32 && b <= 126 )
            {
               Character tmpChar = new Character((char)b);
               strBuf = strBuf + tmpChar;
            }
            else
            {
               strBuf = strBuf + '.';
            }
         }
         // A short last row is padded with three spaces per missing byte so its text column lines
         // up. A 2-byte row gets 17 pads.
         int padCnt = byteCnt - (bEnd - bStart);
         for(i = 0; i < padCnt; i++)
            trc.print( "   ");

         trc.println( "  " + strBuf );
      }
   } // printHexBytes

// Trace printwriter used to allow the printing of the trace information
// to another filestream...
   private static PrintWriter
                        trc = new PrintWriter(System.err, true);
// Trace level. Used to cut down on the volume of trace output...
   private static int    traceLevel = 1;

/**
 * This method dumps the current callstack sequence to trace.
 */
   public static final void dumpCallStack( )
   {
      // The unlocked check is a cheap early return. trace is tested again under the lock because
      // turnTracingOff may have run in between.
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            // The stack is recorded when the exception is created, so printing it shows the frames
            // that led to this call.
            CallStackTrace callStack = new CallStackTrace();
            try
            {
               throw callStack;
            }
            catch(CallStackTrace e)
            {
               traceTime();
               trc.println( "Thread: " + Thread.currentThread().getName() +
                            " Stack Trace Follows: (stack trace requires java_g or appletviewer_g)" );
               e.printStackTrace(trc);
            }
         }
      }
   } // dumpCallStack


/**
 * Trace entry into an object's method
 * @param obj Object.
 * @param method String.
 */
   public static final void entry(Object obj, String method)
   {
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            String      thisThread = "Thread: " + Thread.currentThread().getName();
            traceTime();
            trc.println(thisThread + ", Object: " + obj + " ==> " + method + "() entry" );
            // The indent is raised after the entry line is printed, and exit lowers it before
            // printing. This way the entry and exit of one call print at the same depth.
            incrementIndents();
         }
      }
   }
/**
 * Trace entry into a class method
 * @param clsName String.
 * @param method String.
 */
   public static final void entry(String clsName, String method)
   {
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            String      thisThread = "Thread: " + Thread.currentThread().getName();
            traceTime();
            trc.println(thisThread + " ==> " + clsName + "::" + method + "() entry" );
            incrementIndents();
         }
      }
   }
/**
 * Trace exit from an object's method
 * @param obj Object.
 * @param method String.
 */
   public static final void exit(Object obj, String method)
   {
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            decrementIndents();
            String      thisThread = "Thread: " + Thread.currentThread().getName();
            traceTime();
            trc.println(thisThread + ", Object: " + obj + " <== " + method + "() exit" );
         }
      }
   }
/**
 * Trace exit from a class method
 * @param clsName String.
 * @param method String.
 */
   public static final void exit(String clsName, String method)
   {
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            decrementIndents();
            String      thisThread = "Thread: " + Thread.currentThread().getName();
            traceTime();
            trc.println(thisThread + " <== " + clsName + "::" + method + "() exit" );
         }
      }
   }
/**
 * Trace any message
 * @param obj Object.
 * @param message String.
 */
   public static final void trace(Object obj, String message)
   {
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            String      thisThread = "Thread: " + Thread.currentThread().getName();
            traceTime();
            trc.println(thisThread + ", Object: " + obj + " " + message);
         }
      }
   }
/**
 * Trace any class method messages
 * @param clsName String.
 * @param message String.
 */
   public static final void trace(String clsName, String message)
   {
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            String      thisThread = "Thread: " + Thread.currentThread().getName();
            traceTime();
            trc.println(thisThread + " Class: " + clsName + " " + message);
         }
      }
   }
/**
 * Trace any object messages if the tracing level is at correct level
 * @param level int.
 * @param obj Object.
 * @param message String.
 */
   public static final void trace(int level, Object obj, String message)
   {
      // The level is checked before trace is. Output appears only when level is at most
      // traceLevel, which starts at 1.
      if( traceLevel >= level )
         Trace.trace(obj, message);
   }
/**
 * Trace any class messages if the tracing level is at correct level
 * @param level int.
 * @param clsName String.
 * @param message String.
 */
   public static final void trace(int level, String clsName, String message)
   {
      if( traceLevel >= level )
         Trace.trace(clsName, message);
   }
/**
 * Trace any data if the tracing level is at correct level
 * @param level int.
 * @param obj Object.
 * @param data byte[].
 */
   public static final void dataTrace(int level, Object obj, byte[] data)
   {
      // data must not be null. A null obj just leaves out the Object field.
      if( !trace ) return;

      synchronized (traceLock)
      {
         if( trace )
         {
            if( traceLevel >= level )
            {
               traceTime();
               trc.print( "Thread: " + Thread.currentThread().getName() + ", " );
               if( obj != null )
                  trc.print( "Object: " + obj );
               trc.println( " Data trace, " + data.length + " bytes of data follow: \n" );
               printHexBytes(trc, data);
               trc.println();
            }
         }
      }
   }


/**
 * Turn tracing on. This option must be selected before any tracing can take place
 */
   public static final void turnTracingOn( )
   {
      synchronized (traceLock)
      {
         trace = true;
         // A fresh table discards any indentation left over from earlier tracing.
         indentsTable = new java.util.Hashtable();
      }
   }
/**
 * Turn tracing off.
 */
   public static final void turnTracingOff( )
   {
      synchronized (traceLock)
      {
         trace = false;
         // The flush matters for writers set through setTraceStream(FileWriter), which do not
         // flush on their own. The default System.err writer flushes on each println.
         if( indentsTable != null ) indentsTable.clear();
         if( trc != null )
         {
            try{ trc.flush(); } catch(Exception e){};
         }
      }
   }

/**
 * Turn method tracing on
 */
   public static final void turnMethodTracingOn( )
   {
      synchronized (traceLock)
      {
         methodTrace = true;
      }
   }

/**
 * Turn method tracing off
 */
   public static final void turnMethodTracingOff( )
   {
      synchronized (traceLock)
      {
         methodTrace = false;
      }
   }

/**
 * Set the trace stream location
 * @param traceFW FileWriter
 */
   public static final void setTraceStream(FileWriter traceFW)
   {
      synchronized (traceLock)
      {
         // A null writer is ignored and the current stream is kept.
         if( traceFW != null )
            trc = new PrintWriter(traceFW);
      }
   }
/**
 * Set the trace stream location
 * Allows trace output to be redirected to another stream.
 * @param traceFW PrintWriter.
 */
   public static final void setTraceStream(PrintWriter traceFW)
   {
      synchronized (traceLock)
      {
         if( traceFW != null )
            trc = traceFW;
      }
   }
/**
 * Set the trace level. Used to cut down on the amount of trace output produced.
 * @param level int.
 */
   public static final void setTraceLevel(int level)
   {
      synchronized (traceLock)
      {
         traceLevel = level;
      }
   }

/**
 * Determine whether trace is switched on.
 * @return boolean true is trace output is turned on.
 */
   public static boolean isOn()
   {
      // Read without the lock, so the result may already be out of date when it is used.
      return trace;
   }

} // Trace
