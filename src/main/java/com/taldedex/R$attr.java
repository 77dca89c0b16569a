package com.taldedex;

/**
 * Attribute IDs, with type byte 0x01. They are referenced from styleable declarations and layout
 * XML. Their numbering follows declaration order, so they are not alphabetical.
 */
public final class R$attr {
  /**
   * The ptr-prefixed attributes configure one view family and the riv-prefixed attributes
   * configure another. Keeping each prefix grouped makes the owning component easy to find.
   */
  public static final int ptrAdapterViewBackground=0x7f010010;
  public static final int ptrAnimationStyle=0x7f01000c;
  public static final int ptrDrawable=0x7f010006;
  public static final int ptrDrawableBottom=0x7f010012;
  public static final int ptrDrawableEnd=0x7f010008;
  public static final int ptrDrawableStart=0x7f010007;
  public static final int ptrDrawableTop=0x7f010011;
  public static final int ptrHeaderBackground=0x7f010001;
  public static final int ptrHeaderSubTextColor=0x7f010003;
  public static final int ptrHeaderTextAppearance=0x7f01000a;
  public static final int ptrHeaderTextColor=0x7f010002;
  public static final int ptrListViewExtrasEnabled=0x7f01000e;
  public static final int ptrMode=0x7f010004;
  public static final int ptrOverScroll=0x7f010009;
  public static final int ptrRefreshableViewBackground=0x7f010000;
  public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
  public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
  public static final int ptrShowIndicator=0x7f010005;
  public static final int ptrSubHeaderTextAppearance=0x7f01000b;
  /**
   * The riv entries occupy the contiguous range 0x7f010013 to 0x7f01001a, after all the ptr
   * entries. Inserting a new ptr attribute would push these IDs up by one.
   */
  public static final int riv_border_color=0x7f010015;
  public static final int riv_border_width=0x7f010014;
  public static final int riv_corner_radius=0x7f010013;
  public static final int riv_mutate_background=0x7f010016;
  public static final int riv_oval=0x7f010017;
  public static final int riv_tile_mode=0x7f010018;
  public static final int riv_tile_mode_x=0x7f010019;
  public static final int riv_tile_mode_y=0x7f01001a;
}
