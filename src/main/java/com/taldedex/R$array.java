package com.taldedex;

/**
 * Array resource IDs, with type byte 0x0a. Entries here are not in name order, so the numbers
 * cannot be used to infer which array sits next to which.
 */
public final class R$array {
  public static final int android_theme_colors=0x7f0a0011;
  public static final int dark_theme_colors=0x7f0a000f;
  public static final int feeling_array=0x7f0a0001;
  public static final int filter_choices=0x7f0a000a;
  public static final int gender_array=0x7f0a0000;
  public static final int group_join_array=0x7f0a0004;
  public static final int group_tags_array=0x7f0a0005;
  public static final int group_type_array=0x7f0a0003;
  public static final int light_theme_colors=0x7f0a0010;
  /**
   * log_levels and log_levels_values are separate arrays. Code that maps a displayed choice to its
   * stored value depends on both lists having the same length and order.
   */
  public static final int log_levels=0x7f0a000b;
  public static final int log_levels_values=0x7f0a000c;
  /**
   * The choices/values pairs follow the same rule as the log-level arrays: the array at index i of
   * one must match the array at index i of the other.
   */
  public static final int pref_buffer_choice_values=0x7f0a0007;
  public static final int pref_buffer_choices=0x7f0a0006;
  /**
   * Theme names and theme values are paired by position in the same way.
   */
  public static final int pref_theme_choices_names=0x7f0a0009;
  public static final int pref_theme_choices_values=0x7f0a0008;
  public static final int private_level_array=0x7f0a0002;
  public static final int text_size_values=0x7f0a000d;
  public static final int text_sizes=0x7f0a000e;
}
