// Stand-in for the MQ client's PCFMessageAgent: it talks to the stand-in queue manager
// (standin.QueueManager) over TCP, sending serialized PCFMessages.
package com.ibm.mq.pcf;

import com.ibm.mq.MQException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class PCFMessageAgent
{
   private static final int MQRC_CONNECTION_BROKEN      = 2009;
   private static final int MQRC_NO_MSG_AVAILABLE       = 2033;
   private static final int MQRC_HOST_NOT_AVAILABLE     = 2538;

   private final Socket             socket;
   private final ObjectOutputStream out;
   private final ObjectInputStream  in;
   private int                      waitInterval;

   /**
    * Connects to the queue manager and names the channel; the queue manager answers 0, or the
    * reason it refuses the channel.
    */
   public PCFMessageAgent( String host, int port, String channel ) throws MQException
   {
      try
      {
         socket = new Socket( host, port );
         out = new ObjectOutputStream( socket.getOutputStream() );
         out.writeObject( channel );
         out.flush();
         in = new ObjectInputStream( socket.getInputStream() );
         int reason = (Integer)in.readObject();
         if( reason != 0 )
         {
            socket.close();
            throw new MQException( 2, reason, this );
         }
      }
      catch( IOException | ClassNotFoundException e )
      {
         throw new MQException( 2, MQRC_HOST_NOT_AVAILABLE, this );
      }
   }

   public void setWaitInterval( int seconds )
   {
      waitInterval = seconds;
   }

   public PCFMessage[] send( PCFMessage request ) throws PCFException, MQException
   {
      PCFMessage[] responses;
      try
      {
         socket.setSoTimeout( waitInterval * 1000 );
         out.writeObject( request );
         out.flush();
         out.reset();
         responses = (PCFMessage[])in.readObject();
      }
      catch( SocketTimeoutException e )
      {
         throw new MQException( 2, MQRC_NO_MSG_AVAILABLE, this );
      }
      catch( IOException | ClassNotFoundException e )
      {
         throw new MQException( 2, MQRC_CONNECTION_BROKEN, this );
      }
      if( responses.length > 0 && responses[0].getCompCode() != 0 )
         throw new PCFException( responses[0].getCompCode(), responses[0].getReason(), this );
      return responses;
   }

   public void disconnect() throws MQException
   {
      try
      {
         socket.close();
      }
      catch( IOException e )
      {
         throw new MQException( 2, MQRC_CONNECTION_BROKEN, this );
      }
   }
}
