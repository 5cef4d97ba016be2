/*
 * Halves or doubles each byte channel; masking first keeps shifted bits within their own channel.
 */
package com.lanvino.voiced;

public class Colors {

  public final static String flatBlue = "#3498db";
  
  public static int darken(int color) {
    return ((0xFEFEFEFE & color) >> 1);
}
  
  public static int lighten(int color) {
    return (0x7F7F7F7F & color) << 1;
}
  
}
