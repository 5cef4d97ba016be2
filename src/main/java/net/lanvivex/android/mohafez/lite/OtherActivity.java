/*
 * Activity that applies Helper.loadLocale both when its base context is attached and again in
 * onCreate with the application context.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class OtherActivity extends android.app.Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.loadLocale(getApplicationContext(),getApplication());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // SDK_INT above 25 means API 26 or newer; older versions attach the base context unchanged
        // and depend on the onCreate call.
        if(Build.VERSION.SDK_INT>25)
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        else
            super.attachBaseContext(newBase);
    }
}
