package com.taldedex;

/**
 * Dimension IDs, with type byte 0x07. Resolve each one through the resources to get a size in
 * pixels, since the ID itself is not a measurement.
 */
public final class R$dimen {
  public static final int activity_horizontal_margin=0x7f070005;
  public static final int activity_vertical_margin=0x7f070006;
  public static final int header_footer_left_right_padding=0x7f070003;
  public static final int header_footer_top_bottom_padding=0x7f070004;
  public static final int indicator_corner_radius=0x7f070001;
  public static final int indicator_internal_padding=0x7f070002;
  public static final int indicator_right_padding=0x7f070000;
  /**
   * log_level_width, tag_width and pid_width take consecutive entries 0x0c, 0x0d and 0x0e. They
   * size columns of one row layout, so changing one width shifts the space left for the others.
   */
  public static final int log_level_width=0x7f07000c;
  public static final int main_button_height=0x7f07000f;
  public static final int main_button_width=0x7f070010;
  public static final int pid_width=0x7f07000e;
  public static final int quan_photo_add_height=0x7f070011;
  public static final int quan_photo_add_margin=0x7f070013;
  /**
   * Despite its name, quan_photo_add_weight is still a dimension resource, so it resolves to a
   * size and not to a layout weight.
   */
  public static final int quan_photo_add_weight=0x7f070012;
  public static final int quan_photo_delete=0x7f070014;
  public static final int second_Item_text_size=0x7f070015;
  public static final int tag_width=0x7f07000d;
  /**
   * The text sizes run xsmall 0x07, small 0x08, medium 0x09, large 0x0a, xlarge 0x0b. Entry order
   * matches size order here, but that comes from declaration order, not from the names.
   */
  public static final int text_size_large=0x7f07000a;
  public static final int text_size_medium=0x7f070009;
  public static final int text_size_small=0x7f070008;
  public static final int text_size_xlarge=0x7f07000b;
  public static final int text_size_xsmall=0x7f070007;
}
