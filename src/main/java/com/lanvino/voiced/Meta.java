/*
 * Holds process-wide settings: the email and access token that Voiced sets, and the OS type. It
 * also derives the device, OS version and locale strings attached to recordings.
 */
package com.lanvino.voiced;

import java.util.Locale;

public class  Meta {
  
  public static String email  = null;
  public static String api_key  = null;
  public static String access_token = null;
  public static String os_type = "Android";
  
  public static String device() {
    String maker = android.os.Build.MANUFACTURER;
    String model = android.os.Build.MODEL;
    // The maker is prefixed only when the model lacks it: model "X1" becomes "Acme X1", while
    // "Acme X1" stays unchanged.
    if (!model.startsWith(maker)) {
      model = maker + " " + model;
    }
    return model;
  }
  
  public static String os_version() {
    return android.os.Build.VERSION.RELEASE;
  }

  public static String lang() {
    return Locale.getDefault().toString();
  }
}
