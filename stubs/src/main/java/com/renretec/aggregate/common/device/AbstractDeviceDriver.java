// Stand-in for the host platform's device driver base: it keeps the device context and whether the
// driver is connected.
package com.renretec.aggregate.common.device;

import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.context.VariableDefinition;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.datatable.TableFormat;

import java.util.List;

public abstract class AbstractDeviceDriver
{
  private final String description;
  private final TableFormat connectionPropertiesFormat;
  private DeviceContext deviceContext;
  private boolean connected;

  public AbstractDeviceDriver(String description, TableFormat connectionPropertiesFormat)
  {
    this.description = description;
    this.connectionPropertiesFormat = connectionPropertiesFormat;
  }

  public String getDescription()
  {
    return description;
  }

  public void setupDeviceContext(DeviceContext deviceContext) throws ContextException
  {
    this.deviceContext = deviceContext;
  }

  public DeviceContext getDeviceContext()
  {
    return deviceContext;
  }

  public void connect() throws DeviceException
  {
    connected = true;
  }

  public void disconnect() throws DeviceException
  {
    connected = false;
  }

  public boolean isConnected()
  {
    return connected;
  }

  public abstract List<VariableDefinition> readVariableDefinitions() throws ContextException, DeviceException;

  public abstract DataTable readVariableValue(VariableDefinition vd) throws DeviceException, DisconnectionException;
}
