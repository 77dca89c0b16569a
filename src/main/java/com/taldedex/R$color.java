package com.taldedex;

/**
 * Color resource IDs, with type byte 0x0b. Each value is an ID and never an ARGB color. Pass it to
 * a resource lookup before drawing with it, because using it directly would draw with the raw ID
 * bits as a color.
 */
public final class R$color {
  public static final int action_bar_end=0x7f0b0018;
  public static final int action_bar_start=0x7f0b0017;
  /**
   * The tag-color families use runs of seventeen consecutive entries. Here 0x64 through 0x74 gives
   * 0x74 - 0x64 + 1 = 17. Code that picks a tag color by offset from _01 relies on this contiguity
   * and on the count staying at 17.
   */
  public static final int android_theme_tag_color_01=0x7f0b0064;
  public static final int android_theme_tag_color_02=0x7f0b0065;
  public static final int android_theme_tag_color_03=0x7f0b0066;
  public static final int android_theme_tag_color_04=0x7f0b0067;
  public static final int android_theme_tag_color_05=0x7f0b0068;
  public static final int android_theme_tag_color_06=0x7f0b0069;
  public static final int android_theme_tag_color_07=0x7f0b006a;
  public static final int android_theme_tag_color_08=0x7f0b006b;
  public static final int android_theme_tag_color_09=0x7f0b006c;
  public static final int android_theme_tag_color_10=0x7f0b006d;
  public static final int android_theme_tag_color_11=0x7f0b006e;
  public static final int android_theme_tag_color_12=0x7f0b006f;
  public static final int android_theme_tag_color_13=0x7f0b0070;
  public static final int android_theme_tag_color_14=0x7f0b0071;
  public static final int android_theme_tag_color_15=0x7f0b0072;
  public static final int android_theme_tag_color_16=0x7f0b0073;
  public static final int android_theme_tag_color_17=0x7f0b0074;
  /**
   * The background_ and foreground_ entries cover the same six log levels: debug, error, info,
   * verbose, warn and wtf. A new level needs one entry of each kind.
   */
  public static final int background_debug=0x7f0b001e;
  public static final int background_error=0x7f0b001c;
  public static final int background_info=0x7f0b001f;
  public static final int background_tab_pressed=0x7f0b0000;
  public static final int background_verbose=0x7f0b001d;
  public static final int background_warn=0x7f0b0020;
  public static final int background_wtf=0x7f0b001b;
  public static final int black=0x7f0b0003;
  public static final int blue=0x7f0b0001;
  public static final int border=0x7f0b0075;
  public static final int bottom_tab_font=0x7f0b000b;
  public static final int dark_divider=0x7f0b001a;
  public static final int dark_gray=0x7f0b000d;
  public static final int deep_grey=0x7f0b000c;
  public static final int foreground_debug=0x7f0b003f;
  public static final int foreground_error=0x7f0b003d;
  public static final int foreground_info=0x7f0b0040;
  public static final int foreground_verbose=0x7f0b003e;
  public static final int foreground_warn=0x7f0b0041;
  public static final int foreground_wtf=0x7f0b003c;
  public static final int green=0x7f0b0010;
  public static final int grey=0x7f0b0007;
  public static final int highlight=0x7f0b000a;
  public static final int imageBackground=0x7f0b0011;
  public static final int imageBorder=0x7f0b0012;
  public static final int info=0x7f0b0008;
  public static final int light_grey=0x7f0b0009;
  /**
   * This light-theme run starts at 0x53 and ends at 0x63, which is also 17 entries. Any code that
   * indexes it must use the same bound as the other tag-color families.
   */
  public static final int light_tag_color_01=0x7f0b0053;
  public static final int light_tag_color_02=0x7f0b0054;
  public static final int light_tag_color_03=0x7f0b0055;
  public static final int light_tag_color_04=0x7f0b0056;
  public static final int light_tag_color_05=0x7f0b0057;
  public static final int light_tag_color_06=0x7f0b0058;
  public static final int light_tag_color_07=0x7f0b0059;
  public static final int light_tag_color_08=0x7f0b005a;
  public static final int light_tag_color_09=0x7f0b005b;
  public static final int light_tag_color_10=0x7f0b005c;
  public static final int light_tag_color_11=0x7f0b005d;
  public static final int light_tag_color_12=0x7f0b005e;
  public static final int light_tag_color_13=0x7f0b005f;
  public static final int light_tag_color_14=0x7f0b0060;
  public static final int light_tag_color_15=0x7f0b0061;
  public static final int light_tag_color_16=0x7f0b0062;
  public static final int light_tag_color_17=0x7f0b0063;
  public static final int line=0x7f0b000f;
  public static final int linkColorBlue=0x7f0b0019;
  /**
   * main_background_, main_foreground_ and spinner_droptown_ each carry the same seven suffixes.
   * Adding a theme suffix to one family without the other two leaves that theme without a matching
   * color.
   */
  public static final int main_background_android=0x7f0b0029;
  public static final int main_background_att=0x7f0b002b;
  public static final int main_background_dark=0x7f0b0027;
  public static final int main_background_light=0x7f0b0028;
  public static final int main_background_sprint=0x7f0b002c;
  public static final int main_background_tmobile=0x7f0b002d;
  public static final int main_background_verizon=0x7f0b002a;
  /**
   * Bubble backgrounds exist for only some of the theme suffixes. Code choosing a bubble color by
   * theme name cannot assume every theme has one.
   */
  public static final int main_bubble_background_dark=0x7f0b0021;
  public static final int main_bubble_background_dark_2=0x7f0b0022;
  public static final int main_bubble_background_light=0x7f0b0023;
  public static final int main_bubble_background_light_2=0x7f0b0024;
  public static final int main_bubble_background_tmobile=0x7f0b0025;
  public static final int main_bubble_background_verizon=0x7f0b0026;
  public static final int main_foreground_android=0x7f0b0030;
  public static final int main_foreground_att=0x7f0b0032;
  public static final int main_foreground_dark=0x7f0b002e;
  public static final int main_foreground_light=0x7f0b002f;
  public static final int main_foreground_sprint=0x7f0b0033;
  public static final int main_foreground_tmobile=0x7f0b0034;
  public static final int main_foreground_verizon=0x7f0b0031;
  public static final int orange=0x7f0b0006;
  public static final int orange1=0x7f0b0013;
  public static final int orange2=0x7f0b0014;
  public static final int red=0x7f0b0005;
  public static final int spinner_droptown_android=0x7f0b0037;
  public static final int spinner_droptown_att=0x7f0b0039;
  public static final int spinner_droptown_dark=0x7f0b0035;
  public static final int spinner_droptown_light=0x7f0b0036;
  public static final int spinner_droptown_sprint=0x7f0b003a;
  public static final int spinner_droptown_tmobile=0x7f0b003b;
  public static final int spinner_droptown_verizon=0x7f0b0038;
  /**
   * The base tag colors take entries 0x42 through 0x52, 17 in total. The light-theme family
   * follows directly at 0x53.
   */
  public static final int tag_color_01=0x7f0b0042;
  public static final int tag_color_02=0x7f0b0043;
  public static final int tag_color_03=0x7f0b0044;
  public static final int tag_color_04=0x7f0b0045;
  public static final int tag_color_05=0x7f0b0046;
  public static final int tag_color_06=0x7f0b0047;
  public static final int tag_color_07=0x7f0b0048;
  public static final int tag_color_08=0x7f0b0049;
  public static final int tag_color_09=0x7f0b004a;
  public static final int tag_color_10=0x7f0b004b;
  public static final int tag_color_11=0x7f0b004c;
  public static final int tag_color_12=0x7f0b004d;
  public static final int tag_color_13=0x7f0b004e;
  public static final int tag_color_14=0x7f0b004f;
  public static final int tag_color_15=0x7f0b0050;
  public static final int tag_color_16=0x7f0b0051;
  public static final int tag_color_17=0x7f0b0052;
  public static final int transparent=0x7f0b000e;
  public static final int violet=0x7f0b0004;
  public static final int white=0x7f0b0002;
  public static final int yellow1=0x7f0b0015;
  public static final int yellow2=0x7f0b0016;
}
