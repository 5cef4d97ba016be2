/*
 * Supplies UI strings for the feedback dialog from a lazily built singleton. It holds hard-coded
 * tables keyed first by language code and then by string key. Four languages are defined: en, da,
 * de and ar. Each one carries the same four keys: CancelDialog, ConfirmDialog, Instructions and
 * Thankyou. The tables are filled only in the private constructor and never changed afterwards.
 */
package com.lanvino.voiced;

import java.util.HashMap;

public class Locales {
    
    private static Locales instance = null;
    private HashMap<String, HashMap> locales = null;
    
    public static Locales getInstance() {    
        if (Locales.instance == null) {
            Locales.instance = new Locales();
        }
        return Locales.instance;
    }
    
    public String translate(String locale, String key) {
        // Looks up the language table, then the key. An unknown language code yields a null table
        // and the chained get throws NullPointerException. An unknown key in a known language
        // returns null.
        return (String)(this.locales.get(locale).get(key));
    }
    
    /**
     * Inner maps are stored as raw HashMap, which is why translate casts the result to String.
     */
    private  Locales() {
        this.locales = new HashMap<String, HashMap>();
    
        HashMap<String, String> en = new HashMap<String, String>();
        en.put("CancelDialog", "Cancel Recording");
        en.put("ConfirmDialog", "Ok");
        en.put("Instructions", "Press & Hold to record your message. Release to send.");
        en.put("Thankyou", "Thank you for your feedback");
        this.locales.put("en", en);
    
        HashMap<String, String> da = new HashMap<String, String>();
        da.put("CancelDialog", "Annuller Optagelse");
        da.put("ConfirmDialog", "Ok");
        da.put("Instructions", "Pres og Hold for at optage din besked. Release for at sende den.");
        da.put("Thankyou", "Tak for dit feedback");
        this.locales.put("da", da);
      
        HashMap<String, String> de = new HashMap<String, String>();
        de.put("CancelDialog", "Aufzeichnung Abbrechen");
        de.put("ConfirmDialog", "Ok");
        de.put("Instructions", "Drücken und halten Sie die Taste für die Aufnahme.");
        de.put("Thankyou", "Vielen Dank für Ihre Rückmeldung");
        this.locales.put("de", de);
        
        HashMap<String, String> ar = new HashMap<String, String>();
        ar.put("CancelDialog", "إلغاء");
        ar.put("ConfirmDialog", "أغلق");
        ar.put("Instructions", "إضغط الزر واستمر بالضغط للتسجيل");
        ar.put("Thankyou", "شكراً على مشركتك");
        this.locales.put("ar", ar);
      
    }

}
