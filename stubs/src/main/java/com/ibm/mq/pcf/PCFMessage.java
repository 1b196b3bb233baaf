// Stand-in for the MQ client's PCFMessage: a command with numbered parameters (text, integer,
// 64-bit integer or integer list), or a reply's completion and reason codes. It crosses the
// connection serialized.
package com.ibm.mq.pcf;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class PCFMessage implements Serializable
{
   // reason given when a parameter is missing or of another type
   private static final int MQRC_UNEXPECTED_ERROR = 2195;

   private final int                  command;
   private final int                  compCode;
   private final int                  reason;
   private final Map<Integer, Object> parameters = new LinkedHashMap<>();

   public PCFMessage( int command )
   {
      this( command, 0, 0 );
   }

   public PCFMessage( int command, int compCode, int reason )
   {
      this.command  = command;
      this.compCode = compCode;
      this.reason   = reason;
   }

   public void addParameter( int id, String value )
   {
      parameters.put( id, value );
   }

   public void addParameter( int id, int value )
   {
      parameters.put( id, value );
   }

   public void addParameter( int id, long value )
   {
      parameters.put( id, value );
   }

   public void addParameter( int id, int[] values )
   {
      parameters.put( id, values );
   }

   public int getCommand()
   {
      return command;
   }

   public int getCompCode()
   {
      return compCode;
   }

   public int getReason()
   {
      return reason;
   }

   public Object getParameterValue( int id )
   {
      return parameters.get( id );
   }

   public String getStringParameterValue( int id ) throws PCFException
   {
      return parameter( id, String.class );
   }

   public int getIntParameterValue( int id ) throws PCFException
   {
      return parameter( id, Integer.class );
   }

   public int[] getIntListParameterValue( int id ) throws PCFException
   {
      return parameter( id, int[].class );
   }

   private <T> T parameter( int id, Class<T> type ) throws PCFException
   {
      Object value = parameters.get( id );
      if( !type.isInstance( value ) )
         throw new PCFException( 2, MQRC_UNEXPECTED_ERROR, this );
      return type.cast( value );
   }
}
