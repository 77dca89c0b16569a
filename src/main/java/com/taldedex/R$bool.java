package com.taldedex;

/**
 * Boolean resource IDs, with type byte 0x0d.
 */
public final class R$bool {
  /**
   * isTest is only a handle. The actual true or false value is read at runtime from the resources,
   * so build variants can override it without any change to this class.
   */
  public static final int isTest=0x7f0d0000;
}
