/*
 * Builds the feedback dialog's view tree in code and routes its touches to the FeedbackDialog
 * passed in. The constructor does all the work, locking the activity's orientation, creating the
 * message, round record button and close button, and showing 15 on the record button. getUI hands
 * the root to whoever hosts it. setCountdown and activateSending only change views created in the
 * constructor. The lang given there is also used for the later translated texts.
 */
package com.lanvino.voiced;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvino.voiced.ui.Buttons;

/**
 * The feedback dialog's content, built in code: the instructions, a round button to hold while
 * recording (it shows the seconds left) and a cancel button. After a recording the round button
 * goes away, the text thanks the user and the cancel button becomes the confirm button.
 */
@SuppressWarnings("deprecation")
public class FeedbackLayout {

    private LinearLayout root    = null;
    private TextView     message = null;
    private Button       record  = null;
    private Button       close   = null;
    /**
     * Kept from the constructor so that activateSending translates its texts into the same
     * language as the initial ones.
     */
    private String       lang    = "en";

    public FeedbackLayout(Activity container, String colorHex, String lang, final FeedbackDialog dialog) {
        this.lang = lang;

        // keep the orientation while the dialog is open; the dialog releases it on dismiss
        boolean landscape = container.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The configuration only tells landscape apart from everything else, so any orientation
        // that is not landscape is locked as portrait.
        container.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Buttons buttons = new Buttons(container, Color.parseColor(colorHex));
        float density = container.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and truncates. At density 2.0 the padding is 32 px and the button
        // is 240 px square; at 1.5 they are 24 px and 180 px.
        int padding = (int) (16 * density);
        int size = (int) (120 * density);

        root = new LinearLayout(container);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        message = new TextView(container);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.DKGRAY);
        message.setText(Locales.getInstance().translate(lang, "Instructions"));
        root.addView(message);

        record = new Button(container);
        // setBackgroundDrawable is deprecated API, which is why the class suppresses deprecation
        // warnings.
        record.setBackgroundDrawable(buttons.btn_bg_circle);
        record.setTextColor(Color.WHITE);
        record.setTextSize(32);
        // holding the button records, lifting the finger ends the recording
        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dialog.record();
                    break;
                case MotionEvent.ACTION_UP:
                // ACTION_CANCEL also ends the recording, so a gesture taken over by a parent view
                // still stops it and does not leave it running.
                case MotionEvent.ACTION_CANCEL:
                    dialog.finished();
                    break;
                }
                // Returning false leaves the event unconsumed, so the Button's own touch handling,
                // such as its pressed state, still runs after this listener.
                return false;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, padding, 0, padding);
        root.addView(record, params);
        // Shows the starting value before any countdown update arrives.
        setCountdown(15);

        close = new Button(container);
        close.setBackgroundDrawable(buttons.btn_bg_square);
        close.setTextColor(Color.WHITE);
        close.setText(Locales.getInstance().translate(lang, "CancelDialog"));
        // This listener is never replaced, so after activateSending relabels the button as
        // confirm, a click still calls dialog.cancel().
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The close button takes the full width and only the height of its text.
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getUI() {
        return root;
    }

    public void setCountdown(long seconds) {
        // Prints the number as given, with no formatting or clamping.
        record.setText(String.valueOf(seconds));
    }

    public void activateSending() {
        // GONE also removes the button's space from the layout, so the dialog shrinks to the
        // message and the close button.
        record.setVisibility(View.GONE);
        message.setText(Locales.getInstance().translate(lang, "Thankyou"));
        close.setText(Locales.getInstance().translate(lang, "ConfirmDialog"));
    }
}
