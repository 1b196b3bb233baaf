// Stand-in for the MQ client's PCFException: an error reply from the queue manager.
package com.ibm.mq.pcf;

import com.ibm.mq.MQException;

public class PCFException extends MQException
{
   public PCFException( int completionCode, int reasonCode, Object source )
   {
      super( completionCode, reasonCode, source );
   }
}
