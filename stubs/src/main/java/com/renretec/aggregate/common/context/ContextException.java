// Stand-in for the host platform's context error.
package com.renretec.aggregate.common.context;

public class ContextException extends Exception
{
  public ContextException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
