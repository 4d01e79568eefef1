/*
 * A long-duration toast whose view is the inflated my_toast layout, shown at the bottom 50 pixels
 * up; setMessage writes into its text view.
 */
package com.lanrelio.nursingclient.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrelio.nursingclient.R;

public class CustomToast extends Toast {
    private static CustomToast mToast;

    private TextView messageTextView;

    public CustomToast(Context context) {
        super(context);
    }

    public CustomToast(Activity context, String msg) {
        super(context);

        View toastRoot = context.getLayoutInflater().inflate(R.layout.my_toast, null);

        this.setGravity(Gravity.BOTTOM, 0, 50);
        this.setView(toastRoot);
        this.setDuration(Toast.LENGTH_LONG);

        messageTextView = (TextView) toastRoot.findViewById(R.id.text);
    }

    /**
     * Does nothing for toasts built with the Context-only constructor, which never looks up
     * messageTextView.
     */
    public void setMessage(String msg) {
        if (messageTextView != null)
            messageTextView.setText(msg);

    }


}
