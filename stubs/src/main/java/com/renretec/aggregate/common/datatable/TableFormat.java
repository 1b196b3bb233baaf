// Stand-in for the host platform's table format: the fields of a table, in column order.
package com.renretec.aggregate.common.datatable;

import java.util.ArrayList;
import java.util.List;

public class TableFormat
{
  private final List<FieldFormat> fields = new ArrayList<FieldFormat>();

  public void addField(FieldFormat ff)
  {
    fields.add(ff);
  }

  public int getFieldCount()
  {
    return fields.size();
  }

  public FieldFormat getField(int index)
  {
    return fields.get(index);
  }
}
