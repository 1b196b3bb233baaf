// Stand-in for the host platform's data table: records of one table format.
package com.renretec.aggregate.common.datatable;

import java.util.ArrayList;
import java.util.List;

public class DataTable
{
  private final TableFormat format;
  private final List<DataRecord> records = new ArrayList<DataRecord>();

  public DataTable(TableFormat format)
  {
    this.format = format;
  }

  public TableFormat getFormat()
  {
    return format;
  }

  public DataRecord addRecord()
  {
    DataRecord rec = new DataRecord(format);
    records.add(rec);
    return rec;
  }

  public int getRecordCount()
  {
    return records.size();
  }

  public DataRecord getRecord(int index)
  {
    return records.get(index);
  }
}
