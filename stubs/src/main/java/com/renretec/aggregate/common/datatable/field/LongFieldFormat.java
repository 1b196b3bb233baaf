// Stand-in for the host platform's long field format: only its period editor options.
package com.renretec.aggregate.common.datatable.field;

public class LongFieldFormat
{
  /**
   * The smallest and largest time unit that a period editor offers, as "min max".
   */
  public static String encodePeriodEditorOptions(int minUnit, int maxUnit)
  {
    return minUnit + " " + maxUnit;
  }
}
