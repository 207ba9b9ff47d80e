/*
 * Shows short, centred toasts that use a custom inflated layout. One lazily created instance and
 * one Toast are reused, so each call only swaps the text.
 */
package com.a;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valsania.valsania.R;

public class ToastHelper {
    TextView messageView;
    private static ToastHelper instance;
    private static Toast toast;

    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            // The first context passed builds the instance; contexts passed later are ignored.
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public ToastHelper(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_toast, null);
        messageView = view.findViewById(R.id.myTextViewMessage);
        // Each construction replaces the shared static toast, whose view holds this instance's
        // messageView.
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
    }

    public void show(String message) {
        messageView.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }



}
