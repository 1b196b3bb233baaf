/*
 * Loads the bundle once when the class initialises; a missing bundle throws
 * MissingResourceException there and initialisation fails.
 */
package com.renretec.linkserver.plugin.device.mq;

import java.util.ResourceBundle;

/**
 * The plug-in's own strings, from strings.properties beside this class.
 */
public class Lres
{
  /**
   * Every caller of get shares this one bundle.
   */
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.renretec.linkserver.plugin.device.mq.strings");

  public static ResourceBundle get()
  {
    return BUNDLE;
  }
}
