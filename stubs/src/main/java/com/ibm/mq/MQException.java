// Stand-in for the MQ client's MQException: the served client lacks the members used here.
package com.ibm.mq;

import java.io.Writer;
import java.util.ResourceBundle;

public class MQException extends Exception
{
   /**
    * Unwritten in this stub; the MQ client logs exceptions to it.
    */
   public static Writer         log;
   public static ResourceBundle exceptionMessages;

   public int    completionCode;
   public int    reasonCode;
   public Object exceptionSource;

   public MQException()
   {
   }

   public MQException( int completionCode, int reasonCode, Object source )
   {
      super( "MQ completion code " + completionCode + ", reason " + reasonCode );
      this.completionCode  = completionCode;
      this.reasonCode      = reasonCode;
      this.exceptionSource = source;
   }

   public int getReason()
   {
      return reasonCode;
   }
}
