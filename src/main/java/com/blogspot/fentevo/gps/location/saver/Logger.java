/*
 * Gives the app one logging entry point that takes a tag and a message. Debug and info calls end
 * in empty bodies, and logError writes through android.util.Log. logErrorAndNotify reuses logError
 * before deciding whether to show AppUtils' report dialog.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.util.Log;

/**
 * Only errors reach the Android log; the debug and info methods drop their messages.
 */
public class Logger
{

    // Debug output is switched off.
    public static void logDebug(String TAG, String message)
    {
    }

    // Debug output is switched off.
    public static void logDebug(String TAG, String message, final boolean mark)
    {
    }

    // Info output is switched off.
    public static void logInfo(String TAG, String message)
    {
    }

    /**
     * Logs at error level under the caller's tag, which is where ShadowLog finds these lines in
     * the tests.
     */
    public static void logError(String TAG, String message)
    {
        Log.e(TAG, message);
    }

    public static void logErrorAndNotify(String TAG, String message, Activity activity)
    {
        Logger.logError(TAG, message);

        // The report dialog needs an activity and is shown to beta users only. Everyone else gets
        // just the log line.
        if (activity != null && AppUtils.isBetaUser())
        {
            AppUtils.showBugReportDialog(activity, message);
        }

    }

}
