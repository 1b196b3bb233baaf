// Stand-in for the host platform's permission checker: permissions are plain level names here.
package com.renretec.aggregate.common.security;

public class ServerPermissionChecker
{
  public static String getManagerPermissions()
  {
    return "manager";
  }
}
