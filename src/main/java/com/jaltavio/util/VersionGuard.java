/*
 * Offers one empty method that lint restricts to API level Q.
 */
package com.jaltavio.util;

import android.os.Build;

import androidx.annotation.RequiresApi;

public abstract class VersionGuard {

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void ensure() {
        // Intentionally empty.
    }
}
