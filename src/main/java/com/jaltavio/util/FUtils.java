/*
 * Static helpers used by the SDK screens and REST classes: a connectivity check, null-to-empty
 * trimming, progress-bar tinting across API levels, and a cancel-confirmation dialog. The dialog's
 * Yes path finishes the activity and reports CANCEL_CODE to the JaltavioPay listener. Each UI
 * helper catches its own exceptions so a failure does not crash the caller.
 */
package com.jaltavio.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jaltavio.R;
import com.jaltavio.core.FPayListener;
import com.jaltavio.core.JaltavioPay;

public class FUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected; with no active
        // network the first check returns false.
        return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
    }

    public static String clearNull(String data) {
        // Example: "  abc " becomes "abc", and null becomes "".
        return data == null ? "" : data.trim();
    }

    @SuppressLint("NewApi")
    public static String changeProgressColor(@NonNull ProgressBar progressBar, @NonNull String color) {
        try {
            // Empty input falls back to the default color, which is then also the returned value.
            if (color.isEmpty())
                color = "#1654C3";
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            // The SDK check keeps the Android 10 path through BlendModeFilters off older devices,
            // which use the PorterDuff overload; the NewApi suppression relies on this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressDrawable.setColorFilter(
                        BlendModeFilters.colorFilter(Color.parseColor(color), BlendMode.SRC_IN));
            }else {
                progressDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public static AlertDialog showAlertDialog(Activity activity ) {
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(R.string.fls_con_cancel);
            alertDialogBuilder.setMessage(activity.getString(R.string.fls_alt_msg));
            // Not cancelable, so the dialog closes only through Yes or No.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.fls_yes, (dialog, which) -> FUtils.cancelTransaction(activity));
            alertDialogBuilder.setNegativeButton(R.string.fls_no, (dialog, which) -> dialog.dismiss());
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null when the dialog could not be built or shown.
            alertDialog = null;
        }
        return alertDialog;
    }

    private static void cancelTransaction(Activity activity) {
        try {
            // The activity finishes before the listener hears CANCEL_CODE, and with no listener
            // set the callback is skipped.
            activity.finish();
            FPayListener listener = JaltavioPay.getPayListener();
            if (listener != null)
                listener.onTransactionCancelled(ResponseCode.CANCEL_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissDialog(AlertDialog dialog) {
        try {
            // Does nothing for null or an already closed dialog.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            Log.e("Paygate SDK:", "dialog error");
        }
    }

}
