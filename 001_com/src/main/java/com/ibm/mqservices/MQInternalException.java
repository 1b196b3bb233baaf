package com.ibm.mqservices;

import com.ibm.mq.MQException;

import java.io.IOException;
import java.text.MessageFormat;

// Exception that writes its message to the MQException log when created...
public class MQInternalException extends MQException
{
   private static final String  sccsid       = "@(#) lib/wmq/java/com/ibm/mqservices/MQInternalException.java, java, p510b, p510-aux-CSD05F  99/05/30 17:08:26";
// Class name is needed by Trace object...
   private static final String  clsName = "MQInternalException";

   private static final String  copyright_notice = "Licensed Materials - Property of Example Vendor 5639-B43 (c) Copyright Example Vendor Ltd 1997, 1999  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd";

/**
 * MQInternalException constructor.
 * Sets the completion and reason codes and logs the message for msgKey.
 */
   public MQInternalException( int cc, int rc, int msgKey )
   {
      // This constructor logs when the object is created, whether or not it is ever thrown.
      // Logging is skipped unless both MQException.log and exceptionMessages are set.
      Trace.entry(this, "MQInternalException constructor" );
      Trace.trace(2, this, sccsid );
      completionCode = cc;
      reasonCode     = rc;
      exceptionSource = null;

      if( MQException.log != null && MQException.exceptionMessages != null )
      {
         // The message is looked up by the decimal text of msgKey, so key 2001 looks up "2001".
         String message =MQException.exceptionMessages.getString(Integer.toString(msgKey));
         // A failed log write is only traced at level 1. Constructing the exception never fails
         // because of the log.
         try
         {
           MQException.log.write(message + "\n");
           MQException.log.flush();
         }
         catch(IOException e)
         {
            Trace.trace(1,this, "Exception writing to log stream: " + e);
         }

         Trace.trace(1, this, message );
      }
      Trace.exit(this, "MQException private constructor" );
   }

/**
 * MQInternalException constructor.
 * Sets the completion and reason codes and logs the message for msgKey with msgInsert inserted.
 */
   public MQInternalException( int cc, int rc, int msgKey, String msgInsert )
   {
      // Works like the three-argument constructor, except that msgInsert is put into the message
      // text first.
      Trace.entry(this, "MQInternalException private constructor" );
      Trace.trace(2, this, sccsid );
      completionCode = cc;
      reasonCode     = rc;
      exceptionSource = null;

      if( MQException.log != null && MQException.exceptionMessages != null )
      {
         String message =
         MQException.exceptionMessages.getString(Integer.toString(msgKey));
         Object[] args1 = {msgInsert};
         // MessageFormat replaces {0} in the stored text with msgInsert. For example, "Queue {0}
         // full" with "Q1" gives "Queue Q1 full".
         message = MessageFormat.format(message, args1);
         try
         {
           MQException.log.write(message + "\n");
           MQException.log.flush();
         }
         catch(IOException e)
         {
            Trace.trace(1,this, "Exception writing to log stream: " + e);
         }

         Trace.trace(1, this, message );
      }
      Trace.exit(this, "MQException private constructor" );
   }

/**
 * static method used to log an <code>MQInternalException</code> message.
 * @param msgKey int - key of the message to log
 * @param msgInsert String - the text inserted into the message
 */
   public static void logMQInternalException(int msgKey, String msgInsert)
   {
      // Logs the message the same way the constructors do, but creates no exception and sets no
      // codes.
      final String clsMethod = "logMQInternalException";

      Trace.entry(clsName, clsMethod);
      Trace.trace(2, clsName, sccsid );

      if( MQException.log != null && MQException.exceptionMessages != null )
      {
         String message =
         MQException.exceptionMessages.getString(Integer.toString(msgKey));
         Object[] args1 = {msgInsert};
         message = MessageFormat.format(message, args1);
         try
         {
           MQException.log.write(message + "\n");
           MQException.log.flush();
         }
         catch(IOException e)
         {
            Trace.trace(1,clsName, "Exception writing to log stream: " + e);
         }

         Trace.trace(1, clsName, message );
      }
      Trace.exit(clsName, clsMethod);
   } // logMQInternalException

} // MQInternalException
