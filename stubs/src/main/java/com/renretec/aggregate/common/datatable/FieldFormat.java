// Stand-in for the host platform's field format: a named, typed column of a table.
package com.renretec.aggregate.common.datatable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldFormat
{
  private static final Pattern PART = Pattern.compile("<([^<>]*)>");

  private String name;
  private char type;
  private boolean nullable;
  private String description;
  private String editor;
  private String editorOptions;
  private final Map<Object, String> selectionValues = new LinkedHashMap<Object, String>();

  /**
   * Reads "<name><T>" with T one of S (text), I (int), L (long), D (date), then "<K=V>" options:
   * D description, F flags (N: nullable), E editor, O editor options.
   */
  public static FieldFormat create(String format)
  {
    FieldFormat ff = new FieldFormat();
    Matcher m = PART.matcher(format);
    if (!m.find())
      throw new IllegalArgumentException("No field name in " + format);
    ff.name = m.group(1);
    if (!m.find() || !m.group(1).matches("[SILD]"))
      throw new IllegalArgumentException("No field type in " + format);
    ff.type = m.group(1).charAt(0);
    while (m.find())
    {
      String option = m.group(1);
      String value = option.substring(option.indexOf('=') + 1);
      if (option.startsWith("D="))
        ff.description = value;
      else if (option.startsWith("F="))
        ff.nullable = value.contains("N");
      else if (option.startsWith("E="))
        ff.editor = value;
      else if (option.startsWith("O="))
        ff.editorOptions = value;
      else
        throw new IllegalArgumentException("Unknown option <" + option + "> in " + format);
    }
    return ff;
  }

  public String getName()
  {
    return name;
  }

  public void addSelectionValue(Object value, String description)
  {
    selectionValues.put(value, description);
  }

  /**
   * The value converted to this field's type; a value that does not fit is refused.
   */
  Object convert(Object value)
  {
    if (value == null)
    {
      if (nullable)
        return null;
      throw new IllegalArgumentException("Field '" + name + "' is not nullable");
    }
    switch (type)
    {
      case 'S':
        return value.toString();
      case 'I':
        long l = toLong(value);
        if (l != (int) l)
          throw new IllegalArgumentException("Value " + value + " does not fit int field '" + name + "'");
        return (int) l;
      case 'L':
        return toLong(value);
      default:
        if (value instanceof Date)
          return value;
        throw new IllegalArgumentException("Field '" + name + "' takes a date, not " + value);
    }
  }

  private long toLong(Object value)
  {
    if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
      return ((Number) value).longValue();
    if (value instanceof String)
      return Long.parseLong(((String) value).trim());
    throw new IllegalArgumentException("Field '" + name + "' takes a whole number, not " + value);
  }
}
