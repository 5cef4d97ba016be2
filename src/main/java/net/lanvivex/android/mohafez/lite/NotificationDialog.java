/*
 * Shows one text message in a dialog fragment titled with the app name, taking the text from the
 * fragment arguments.
 */
package net.lanvivex.android.mohafez.lite;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NotificationDialog extends DialogFragment {
    /**
     * Callers put the message string under this key in the arguments before showing the dialog,
     * since onCreateView reads it from getArguments().
     */
    public static final String MESSAGE_BUNDLE_KEY = "MESSAGE_BUBDLE_KEY";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.app_name);
        Bundle bundle = getArguments();

        TextView textView = (TextView) inflater.inflate(R.layout.dialog_notification,container);
        textView.setText(bundle.getString(MESSAGE_BUNDLE_KEY));
        return textView;
    }
}
