/*
 * Public entry point. It sets up the SDK once by storing the access token and sender email in
 * Meta. After that it opens feedback dialogs with an optional color and language, defaulting to
 * flat blue and English.
 */
package com.lanvino.voiced;

import android.app.Activity;

public class Voiced {

  private static Voiced instance = null;

  public static Voiced init(String ACCESS_TOKEN){
      return initWithUser(ACCESS_TOKEN, "Unknown");
  }
  
  public static Voiced initWithUser(String ACCESS_TOKEN, String email) {
    // Later calls return the first instance and ignore their arguments, so the token and email are
    // fixed after the first call.
    if (instance == null) {
      instance = new Voiced(ACCESS_TOKEN, email);
    }
    return instance;
  }

  public static Voiced getInstance() {
      // Throws unless init or initWithUser has run first.
      if(instance == null) {
          throw new RuntimeException("Voiced is unInitialized, you have to call Voiced.setup first");
      }
    return instance;
  }

  public void dialog(Activity container) {
    dialogWithColorAndLang(container, Colors.flatBlue, "en");
  }
  
  public void dialogWithLang(Activity container, String lang) {
      dialogWithColorAndLang(container, Colors.flatBlue, lang); 
  }
  
  public void dialogWithColor(Activity container, String colorHex) {
    dialogWithColorAndLang(container, colorHex, "en");
  }

  public void dialogWithColorAndLang(Activity container, String colorHex, String lang) {
    // Each call builds a new dialog, but all dialogs share one Recorder, so only one recording can
    // run at a time.
    FeedbackDialog dialog = new FeedbackDialog(container, colorHex, lang);
    dialog.show();
  }
  
  private Voiced(String ACCESS_TOKEN, String email) {
      Meta.access_token = ACCESS_TOKEN;
      Meta.email = email;
  }
  
}
