/*
 * Each call goes straight to android.util.Log with the caller's tag, and no wrapper checks
 * enablePrintLog. Callers therefore guard with it themselves, which also skips the String.format
 * work done by the format overloads.
 */
package com.telvinex.OSMPUtils;

import android.util.Log;

/**
 * Logging used by every class of the library. Debug logs are wanted only when the "voLog" tag is
 * raised to DEBUG (adb shell setprop log.tag.voLog DEBUG).
 */
public class voLog
{
    private static final String TAG = "voLog";

    public static boolean enablePrintLog()
    {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void v(String tag, String msg)
    {
        Log.v(tag, msg);
    }

    public static void v(String tag, String format, Object... args)
    {
        Log.v(tag, String.format(format, args));
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args)
    {
        Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void i(String tag, String format, Object... args)
    {
        // String.format throws IllegalFormatException when the format does not fit the arguments,
        // for example %d given a String.
        Log.i(tag, String.format(format, args));
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void w(String tag, String format, Object... args)
    {
        Log.w(tag, String.format(format, args));
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void e(String tag, String format, Object... args)
    {
        Log.e(tag, String.format(format, args));
    }

    /**
     * Logs at error level under the fixed "voLog" tag instead of a caller's tag.
     */
    public static void e2(String msg)
    {
        Log.e(TAG, msg);
    }
}
