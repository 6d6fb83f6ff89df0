/*
 * Wraps BlendModeColorFilter creation in a class marked for API level Q; FUtils calls it only
 * after checking SDK_INT.
 */
package com.jaltavio.util;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.Q)
public abstract class BlendModeFilters {
    public static BlendModeColorFilter colorFilter(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
