/*
 * Holds this package's custom permission names as string constants, one for each push message
 * channel, so code can refer to them by field instead of by literal.
 */
package com.selrilia.qlink;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selrilia.qlink.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.selrilia.qlink.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.selrilia.qlink.permission.MIPUSH_RECEIVE";
  }
}
