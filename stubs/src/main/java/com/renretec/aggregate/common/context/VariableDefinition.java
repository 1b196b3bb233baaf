// Stand-in for the host platform's variable definition: a named variable whose values are tables of
// the given format.
package com.renretec.aggregate.common.context;

import com.renretec.aggregate.common.datatable.TableFormat;

public class VariableDefinition
{
  private final String name;
  private final TableFormat format;
  private final boolean readable;
  private final boolean writable;
  private final String description;
  private final String group;
  private String iconId;
  private String helpId;
  private Class valueClass;
  private String writePermissions;

  public VariableDefinition(String name, TableFormat format, boolean readable, boolean writable, String description, String group)
  {
    this.name = name;
    this.format = format;
    this.readable = readable;
    this.writable = writable;
    this.description = description;
    this.group = group;
  }

  public String getName()
  {
    return name;
  }

  public void setIconId(String iconId)
  {
    this.iconId = iconId;
  }

  public void setHelpId(String helpId)
  {
    this.helpId = helpId;
  }

  public Class getValueClass()
  {
    return valueClass;
  }

  public void setValueClass(Class valueClass)
  {
    this.valueClass = valueClass;
  }

  public String getWritePermissions()
  {
    return writePermissions;
  }

  public void setWritePermissions(String writePermissions)
  {
    this.writePermissions = writePermissions;
  }

  @Override
  public String toString()
  {
    return name + " (" + description + ")";
  }
}
