// Stand-in for the host platform's common strings.
package com.renretec.aggregate.common;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class Cres extends ListResourceBundle
{
  private static final Cres INSTANCE = new Cres();

  public static ResourceBundle get()
  {
    return INSTANCE;
  }

  @Override
  protected Object[][] getContents()
  {
    return new Object[][] { { "name", "Name" }, { "type", "Type" }, { "status", "Status" }, { "description", "Description" },
        { "connectionProperties", "Connection Properties" } };
  }
}
