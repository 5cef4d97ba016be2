/*
 * Shows the about screen and turns taps on its rows into actions: social links, email, sharing, a
 * feedback dialog, store rating and the tutorial. The saved locale is applied in onCreate through
 * Helper.loadLocale. On API levels above 25 it is also applied when the base context is attached.
 * onClick picks the action from the tapped view's id.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.lanvino.voiced.Voiced;

import java.util.Locale;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class AboutActivity extends Activity implements OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.loadLocale(getApplicationContext(), getApplication());
        setContentView(R.layout.activity_about);

        // Below API 10 the feedback row is hidden, so its onClick case cannot be reached there.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            findViewById(R.id.voiced_feedback_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // only use locale to build context on Android O and later
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        } else {
            super.attachBaseContext(newBase);
        }
    }



    @Override
    public void onClick(View v) {
        // An id that matches no case does nothing.
        switch (v.getId()) {
            case R.id.follow_us_layout:
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.twitter_link)));
                startActivity(twitterIntent);
                break;
            case R.id.contact_us_layout:
                // The mailto: data together with EXTRA_EMAIL fills in the recipient from
                // resources. The chooser lets the user pick the mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.contact_us_email)});

                startActivity(Intent.createChooser(intent, "Send E-mail.."));
                break;
            case R.id.tell_friend_layout:
                // The subject is the app name plus a fixed suffix, and the body comes from a
                // string resource.
                String subject = getString(R.string.app_name) + " Mobile App";
                String shareIntentBody = getString(R.string.share_app_msg);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareIntentBody);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(Intent.createChooser(shareIntent, "Share app via "));
                break;
            case R.id.like_page_layout:
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.facebook_link)));
                startActivity(facebookIntent);
                break;
            case R.id.voiced_feedback_layout:
                String lang = "en";
                // The match is exact, so only a bare "ar" locale selects Arabic. A regional locale
                // such as "ar_EG" does not equal "ar" and falls back to "en".
                String currentLang = Locale.getDefault().toString();
                if (currentLang.equals("ar")) {
                    lang = "ar";
                }
                // A new Voiced instance is made on each tap, from a key in string resources. The
                // dialog opens in a fixed hex color and the chosen language.
                Voiced feedback = Voiced.init(this.getResources().getString(R.string.voiced_library_key));
                feedback.dialogWithColorAndLang(this, "#97772a" , lang);
                break;
            case R.id.rate_app_layout:
                try {
                    // The market: scheme needs a store app to handle it. If none is installed,
                    // startActivity throws ActivityNotFoundException, and the catch shows a toast
                    // instead.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=" + getPackageName()));
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tutorial_layout:
                // The tutorial screen gets its image names as a string array extra under the key
                // "drawables".
                Intent tutorialIntent = new Intent(this, TutorialActivity.class);
                tutorialIntent.putExtra("drawables", getResources().getStringArray(
                        R.array.full_tutorial_drawable_names_array));
                startActivity(tutorialIntent);
                break;
        }
    }
}
