// Stand-in for the host platform's device context: the variables that a driver registers, and the
// values that the host stores for them.
package com.renretec.aggregate.common.device;

import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.context.VariableDefinition;
import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DeviceContext
{
  private final Map<String, VariableDefinition> definitions = new HashMap<String, VariableDefinition>();
  private final Map<String, DataTable> values = new HashMap<String, DataTable>();
  private long defaultSynchronizationPeriod;
  private String deviceType;

  public long getDefaultSynchronizationPeriod()
  {
    return defaultSynchronizationPeriod;
  }

  public void setDefaultSynchronizationPeriod(long period)
  {
    defaultSynchronizationPeriod = period;
  }

  public String getDeviceType()
  {
    return deviceType;
  }

  public void setDeviceType(String deviceType)
  {
    this.deviceType = deviceType;
  }

  public VariableDefinition getVariableDefinition(String name)
  {
    return definitions.get(name);
  }

  public void addVariableDefinition(VariableDefinition vd)
  {
    definitions.put(vd.getName(), vd);
  }

  /**
   * The stand-in checks no permissions, so it has no caller to hand on.
   */
  public Object getCallerController()
  {
    return null;
  }

  /**
   * Stores a variable's value, as the host does when a user writes it.
   */
  public void setVariable(String name, DataTable value)
  {
    values.put(name, value);
  }

  /**
   * An instance of the definition's value class whose fields, named like the value's fields, are
   * filled from the value's first record.
   */
  public Object getVariableObject(String name, Object caller) throws ContextException
  {
    try
    {
      DataTable value = values.get(name);
      DataRecord rec = value.getRecord(0);
      Class cls = definitions.get(name).getValueClass();
      Object obj = cls.getDeclaredConstructor().newInstance();
      for (int i = 0; i < value.getFormat().getFieldCount(); i++)
      {
        String field = value.getFormat().getField(i).getName();
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(obj, rec.getValue(field));
      }
      return obj;
    }
    catch (Exception ex)
    {
      throw new ContextException("Cannot get variable '" + name + "' as an object: " + ex, ex);
    }
  }
}
