/*
 * Caches the screen's display density from a Context; it stays 1 until init runs.
 */
package com.fs.AppActivity;

import android.content.Context;

/**
 * 屏幕密度
 */
public class DensityUtil
{
    private static float density=1;

    public static void init(Context context)
    {
        density=context.getResources().getDisplayMetrics().density;
    }
}
