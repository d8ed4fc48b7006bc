/*
 * Static helpers that schedule and cancel wake-up alarms which deliver a broadcast, and that
 * register or unregister the receivers for them. Android matches an alarm by its request code
 * together with its intent, so cancelAlarm must be given the same pair that scheduleAlarm used.
 * Most failures are logged rather than thrown; unregisterAlarmBroadcast has no catch.
 */
package com.selrator.coreengine.obfuscated;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class UserStateHandler {
    public static void scheduleAlarm(Context context, int requestCode, long triggerIn,
        Intent pendingIntent) {

        try {
            if (context == null) {
                DiagnosticLogger
                    .logDebugToFile(true, "ALM_H", "registerNewAlarm", "context == null");
            } else {
                AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
                // The request code also travels as an extra, so the receiver can tell which alarm
                // fired; FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                // PendingIntent.
                pendingIntent.putExtra("AlarmRequestCode", requestCode);
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;

                // From API 31 a PendingIntent must declare its mutability; this one is made
                // immutable.
                if (Build.VERSION.SDK_INT >= 31) {
                    flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }

                PendingIntent alarmIntent = PendingIntent
                    .getBroadcast(context, requestCode, pendingIntent, flag);
                // RTC_WAKEUP takes wall-clock time, so a triggerIn of 60000 fires about one minute
                // from now and wakes the device.
                long alarmTime = System.currentTimeMillis() + triggerIn;
                // On API 31 and later, exact alarms that also fire in idle mode need the
                // permission; otherwise an inexact alarm is set, which the system may delay.
                if (hasExactAlarmPermission(context)) {
                    alarmManager
                        .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
                }
            }
        } catch (SecurityException e) {
            // The intent's action is logged to show which alarm failed.
            DiagnosticLogger
                .logWithLevel(true, "ALM_H", "registerNewAlarm", "SecurityException: " + e
                    .getLocalizedMessage() + "\n from " + pendingIntent.getAction());
        } catch (Exception e) {
            DiagnosticLogger
                .logWithLevel(true, "ALM_H", "registerNewAlarm", "Exception: " + e
                    .getLocalizedMessage() + "\n from " + pendingIntent.getAction());
        }
    }

    public static void cancelAlarm(Context context, int requestCode, Intent pendingIntent) {
        try {
            if (context == null) {
                DiagnosticLogger
                    .logDebugToFile(true, "ALM_H", "unRegisterAlarm", "context == null");
            } else {
                AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
                // Builds the PendingIntent exactly as scheduleAlarm does so that it matches the
                // scheduled one; both the alarm and the PendingIntent are then cancelled.
                pendingIntent.putExtra("AlarmRequestCode", requestCode);
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;

                if (Build.VERSION.SDK_INT >= 31) {
                    flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }

                PendingIntent alarmIntent = PendingIntent
                    .getBroadcast(context, requestCode, pendingIntent, flag);
                if (alarmIntent != null) {
                    alarmManager.cancel(alarmIntent);
                    alarmIntent.cancel();
                }
            }
        } catch (Exception e) {
            DiagnosticLogger
                .logWithLevel(true, "ALM_H", "unRegisterAlarm", "Exception: " + e
                    .getLocalizedMessage());
        }
    }

    public static void unregisterAlarmBroadcast(Context context,
        BroadcastReceiver currentBroadcastReceiver) {
        if (context == null) {
            DiagnosticLogger
                .logDebugToFile(true, "ALM_H", "unRegisterAlarmBroadcast", "context == null");
        } else {
            // Not caught here: Android throws IllegalArgumentException for a receiver that is not
            // registered, and that exception reaches the caller.
            context.unregisterReceiver(currentBroadcastReceiver);
        }

    }

    public static void registerAlarmBroadcast(Context context,
        BroadcastReceiver currentBroadcastReceiver, String filterAction) {
        try {
            if (context == null) {
                DiagnosticLogger
                    .logDebugToFile(true, "ALM_H", "registerAlarmBroadcast", "context == null");
            } else {
                DebugLog.safeRegisterReceiver(context, currentBroadcastReceiver,
                        new IntentFilter(filterAction), true);
            }
        } catch (Exception e) {
            DiagnosticLogger
                .logWithLevel(true, "ALM_H", "registerAlarmBroadcast", "Exception: " + e
                    .getLocalizedMessage());
        }

    }

    public static boolean hasExactAlarmPermission(Context context) {
        // Before API 31, or with a null context, this reports true, so scheduleAlarm takes the
        // exact path.
        if (Build.VERSION.SDK_INT >= 31 && context != null) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return manager.canScheduleExactAlarms();
        }

        return true;
    }
}
