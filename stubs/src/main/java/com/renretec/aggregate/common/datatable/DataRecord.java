// Stand-in for the host platform's data record: one row of a data table.
package com.renretec.aggregate.common.datatable;

import java.util.ArrayList;
import java.util.List;

public class DataRecord
{
  private final TableFormat format;
  private final List<Object> values = new ArrayList<Object>();

  DataRecord(TableFormat format)
  {
    this.format = format;
  }

  /**
   * Fills the next field with the value converted to that field's type.
   */
  public DataRecord addValue(Object value)
  {
    if (values.size() == format.getFieldCount())
      throw new IllegalArgumentException("Record is full: " + format.getFieldCount() + " fields");
    values.add(format.getField(values.size()).convert(value));
    return this;
  }

  /**
   * The value of the named field, null if it is not filled.
   */
  public Object getValue(String name)
  {
    for (int i = 0; i < format.getFieldCount(); i++)
      if (format.getField(i).getName().equals(name))
        return i < values.size() ? values.get(i) : null;
    throw new IllegalArgumentException("No field '" + name + "'");
  }
}
