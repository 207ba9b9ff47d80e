/*
 * Stand-in for the ad SDK itool.ads, a service that is not rebuilt here: it has no ad network, so
 * no ad is ever ready. Only the members that the app calls.
 */
package itool.ads.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import itool.ads.listener.DialogListener;

/** Shows a plain two-button rating dialog whose buttons call the listener. */
public class DialogHelper {
    private static AlertDialog dialog;

    public static void show(Context context, final DialogListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("Enjoying the app? Rate it in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onAccept();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onDecline();
                    }
                })
                .show();
    }

    public static void dismiss(Context context) {
        if (dialog != null)
            dialog.dismiss();
    }
}
