// Stand-in for the host platform's error that tells a device's link is lost.
package com.renretec.aggregate.common.device;

public class DisconnectionException extends DeviceException
{
  public DisconnectionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
