package com.taldedex;

/**
 * Animation resource IDs. Each value follows the Android 0xPPTTEEEE layout: package byte 0x7f (the
 * app itself), type byte 0x04 for this group, and a 16-bit entry index. Treat these as opaque
 * handles, not stable constants.
 */
public final class R$anim {
  /**
   * Entries are numbered in name order within the type, so push_bottom_in gets entry 0x0000 and
   * push_bottom_out gets 0x0001. Adding or renaming an animation can shift every later ID.
   */
  public static final int push_bottom_in=0x7f040000;
  public static final int push_bottom_out=0x7f040001;
  public static final int slide_in_from_bottom=0x7f040002;
  public static final int slide_in_from_top=0x7f040003;
  public static final int slide_out_to_bottom=0x7f040004;
  public static final int slide_out_to_top=0x7f040005;
}
