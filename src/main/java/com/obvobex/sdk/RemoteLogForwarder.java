/*
 * Passes each log call unchanged to MIBRemoteLogService.handleLog.
 */
package com.obvobex.sdk;

import android.content.Context;

public class RemoteLogForwarder
{
    public static void forward(Context context, MIBLog.Level level, String tag, String message, Throwable throwable)
    {
        MIBRemoteLogService.handleLog(context, level, tag, message, throwable);
    }
}
