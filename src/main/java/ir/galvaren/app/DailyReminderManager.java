/*
 * Schedules, cancels and posts a once-a-day study reminder notification. A chosen time is stored
 * in a private SharedPreferences file and turned into one alarm whose PendingIntent broadcasts
 * ACTION_REMINDER to DailyReminderReceiver. cancelDailyReminder rebuilds an equal PendingIntent so
 * the alarm manager can match it and drop it. showNotification creates the channel if needed,
 * checks the notification permission, and posts either a fixed test message or a random phrase
 * pair that opens MainActivity when tapped. The getters read the stored time back, defaulting to
 * 20:00 and disabled.
 */
package ir.galvaren.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Random;

public class DailyReminderManager {
    public static final String ACTION_REMINDER = "ir.galvaren.app.DAILY_REMINDER";
    public static final String CHANNEL_ID = "galvaren_daily_reminder_channel";
    public static final String KEY_ENABLED = "reminder_enabled";
    public static final String KEY_HOUR = "reminder_hour";
    public static final String KEY_MINUTE = "reminder_minute";
    /**
     * The ID is fixed, so each posted reminder replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 5001;
    public static final String PREFS_NAME = "galvaren_daily_reminder_prefs";
    /**
     * Scheduling and cancelling must use this same request code, or cancel will not find the
     * alarm.
     */
    public static final int REMINDER_REQUEST_CODE = 4001;

    /**
     * Each row is a pair: index 0 is the notification title and index 1 is the body.
     */
    private static final String[][] PRACTICE_PHRASES = {
            new String[]{"\u0641\u0648\u0646\u062a\u06cc\u06a9\u0627 - \u0648\u0642\u062a \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc\u0647! \ud83c\udfaf", "\u0641\u0642\u0637 \u06f5 \u062f\u0642\u06cc\u0642\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0627\u0645\u0631\u0648\u0632\u060c \u0645\u0647\u0627\u0631\u062a \u0632\u0628\u0627\u0646\u062a \u0631\u0648 \u0645\u062a\u062d\u0648\u0644 \u0645\u06cc\u200c\u06a9\u0646\u0647! \ud83d\udd25"},
            new String[]{"\u0632\u0646\u062c\u06cc\u0631\u0647 \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc\u200c\u0627\u062a \u0631\u0648 \u062d\u0641\u0638 \u06a9\u0646! \ud83c\udfaf", "\u0686\u0646\u062f \u0648\u0627\u0698\u0647 \u062c\u062f\u06cc\u062f \u062f\u0631 \u062c\u0639\u0628\u0647 \u0644\u0627\u06cc\u062a\u0646\u0631 \u0645\u0646\u062a\u0638\u0631 \u0645\u0631\u0648\u0631 \u0634\u0645\u0627\u0633\u062a. \u0628\u06cc\u0627 \u0634\u0631\u0648\u0639 \u06a9\u0646\u06cc\u0645!"},
            new String[]{"\u06f5 \u062f\u0642\u06cc\u0642\u0647 \u0628\u0631\u0627\u06cc \u0622\u06cc\u0646\u062f\u0647\u200c\u0627\u062a \u23f3", "\u067e\u06cc\u0648\u0633\u062a\u06af\u06cc \u062f\u0631 \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc \u0631\u0645\u0632 \u0645\u0648\u0641\u0642\u06cc\u062a\u0647! \u062a\u0645\u0631\u06cc\u0646 \u0627\u0645\u0631\u0648\u0632\u062a \u0631\u0648 \u0627\u0646\u062c\u0627\u0645 \u062f\u0627\u062f\u06cc\u061f"},
            new String[]{"\u062a\u0645\u0631\u06cc\u0646 \u0631\u0648\u0632\u0627\u0646\u0647 \u0627\u0646\u06af\u0644\u06cc\u0633\u06cc \u2728", "\u06cc\u06a9 \u0645\u06a9\u0627\u0644\u0645\u0647 \u06a9\u0648\u062a\u0627\u0647 \u0628\u0627 \u0647\u0648\u0634 \u0645\u0635\u0646\u0648\u0639\u06cc Fono AI \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634 \u0648 \u0632\u0628\u0627\u0646\u062a \u0631\u0648 \u062a\u0642\u0648\u06cc\u062a \u06a9\u0646!"},
            new String[]{"\u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc \u0631\u0648 \u0645\u062a\u0648\u0642\u0641 \u0646\u06a9\u0646 \ud83d\ude80", "\u0642\u062f\u0645\u200c\u0647\u0627\u06cc \u06a9\u0648\u0686\u06a9 \u0631\u0648\u0632\u0627\u0646\u0647\u060c \u0646\u062a\u0627\u06cc\u062c \u0628\u0632\u0631\u06af \u0645\u06cc\u200c\u0633\u0627\u0632\u0646\u062f. \u06f5 \u062f\u0642\u06cc\u0642\u0647 \u0628\u0627 \u0641\u0648\u0646\u062a\u06cc\u06a9\u0627 \u062a\u0645\u0631\u06cc\u0646 \u06a9\u0646!"},
            new String[]{"\u0648\u0642\u062a \u0645\u0631\u0648\u0631 \u0648\u0627\u0698\u06af\u0627\u0646\u0647 \ud83d\udcda", "\u062d\u0627\u0641\u0638\u0647 \u0628\u0644\u0646\u062f\u0645\u062f\u062a \u0628\u0627 \u0645\u0631\u0648\u0631 \u0645\u0646\u0638\u0645 \u0634\u06a9\u0644 \u0645\u06cc\u200c\u06af\u06cc\u0631\u0647. \u0648\u0627\u0698\u0647\u200c\u0647\u0627\u06cc \u0627\u0645\u0631\u0648\u0632\u062a \u0631\u0648 \u0686\u06a9 \u06a9\u0646!"}
    };

    /**
     * Settings are saved as enabled before anything else, so they read enabled even when there is
     * no alarm manager or scheduling throws. Only one alarm is set, for the next occurrence of
     * hour:minute.
     */
    public static void scheduleDailyReminder(Context context, int hour, int minute) {
        saveSettings(context, true, hour, minute);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context, DailyReminderReceiver.class);
        intent.setAction(ACTION_REMINDER);
        // An equal intent with the same request code and FLAG_UPDATE_CURRENT reuses the existing
        // PendingIntent, so calling again moves the alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                REMINDER_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Calendar now = Calendar.getInstance();
        Calendar reminderTime = Calendar.getInstance();
        // The time starts from the current date and overwrites the time of day; seconds and
        // milliseconds are zeroed so the alarm fires exactly on the minute.
        reminderTime.set(Calendar.HOUR_OF_DAY, hour);
        reminderTime.set(Calendar.MINUTE, minute);
        reminderTime.set(Calendar.SECOND, 0);
        reminderTime.set(Calendar.MILLISECOND, 0);

        // A time not strictly after now moves to tomorrow. For example, at 21:30 with hour 20 and
        // minute 0, today's 20:00 has passed, so the trigger becomes 20:00 tomorrow; at exactly
        // 20:00:00.000 it also moves a day.
        if (!reminderTime.after(now)) {
            reminderTime.add(Calendar.DAY_OF_YEAR, 1);
        }

        long triggerAt = reminderTime.getTimeInMillis();
        // The outer catch swallows any failure, including one from the inexact fallback, so this
        // method never throws while scheduling.
        try {
            try {
                // From Android 12 exact alarms depend on a special permission, so
                // canScheduleExactAlarms picks between an exact and an inexact alarm. Both
                // variants still fire while the device is idle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                    } else {
                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                    }
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                }
            } catch (SecurityException ignored) {
                // Exact alarms not permitted: fall back to an inexact one.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } catch (Exception ignored) {
        }
    }

    public static void cancelDailyReminder(Context context) {
        // The stored hour and minute are kept and only the enabled flag becomes false, so the
        // previous time can still be read back later.
        saveSettings(context, false, getHour(context), getMinute(context));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context, DailyReminderReceiver.class);
        intent.setAction(ACTION_REMINDER);
        // This must be built exactly as in scheduleDailyReminder (same receiver, action and
        // request code) for cancel to match the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                REMINDER_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * When test is true, a fixed confirmation title and body are shown instead of a random
     * practice phrase.
     */
    public static void showNotification(Context context, boolean test) {
        // From Android 8 a notification needs an existing channel, so the channel is created
        // before posting, even if the permission check below then returns.
        createNotificationChannel(context);
        // On Android 13 and later, without the POST_NOTIFICATIONS grant, the method returns
        // silently; it neither posts nor asks for the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        String title;
        String body;
        if (test) {
            title = "\u0641\u0648\u0646\u062a\u06cc\u06a9\u0627 - \u062a\u0633\u062a \u0627\u0639\u0644\u0627\u0646 \u0645\u0648\u0641\u0642\u06cc\u062a\u200c\u0622\u0645\u06cc\u0632 \u0628\u0648\u062f! \ud83c\udfaf";
            body = "\u06cc\u0627\u062f\u0622\u0648\u0631 \u0631\u0648\u0632\u0627\u0646\u0647 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a \u0648 \u0627\u0632 \u0627\u06cc\u0646 \u067e\u0633 \u0647\u0631 \u0631\u0648\u0632 \u062f\u0631 \u0633\u0627\u0639\u062a \u062a\u0639\u06cc\u06cc\u0646\u200c\u0634\u062f\u0647 \u0628\u0647 \u0634\u0645\u0627 \u06cc\u0627\u062f\u0622\u0648\u0631\u06cc \u062e\u0648\u0627\u0647\u062f \u06a9\u0631\u062f.";
        } else {
            // nextInt(PRACTICE_PHRASES.length) returns 0 to 5 for the six rows, so every pair can
            // be picked.
            String[] selected = PRACTICE_PHRASES[new Random().nextInt(PRACTICE_PHRASES.length)];
            title = selected[0];
            body = selected[1];
        }

        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setAction(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse("https://www.learning-app.example/review"));
        // NEW_TASK is needed because the caller's context may not be an activity. CLEAR_TOP brings
        // an existing MainActivity forward and finishes any activities above it.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
        // refreshes it with the current intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // PRIORITY_HIGH only matters before Android 8; from then on the channel's importance
        // decides how the notification alerts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // A failure while posting is ignored, so a reminder can be dropped without any error
        // reaching the caller.
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (Exception ignored) {
        }
    }

    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Returns early if the channel already exists, so the name, description, lights and
        // vibration below apply only when the channel is first created.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return;

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "\u06cc\u0627\u062f\u0622\u0648\u0631 \u0631\u0648\u0632\u0627\u0646\u0647 \u0645\u0637\u0627\u0644\u0639\u0647 \u0641\u0648\u0646\u062a\u06cc\u06a9\u0627",
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u06cc\u0627\u062f\u0622\u0648\u0631\u06cc \u0631\u0648\u0632\u0627\u0646\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0632\u0628\u0627\u0646 \u0641\u0648\u0646\u062a\u06cc\u06a9\u0627");
        channel.enableVibration(true);
        channel.enableLights(true);
        // The pattern alternates off and on durations in milliseconds: no delay, 250 on, 150 off,
        // 250 on.
        channel.setVibrationPattern(new long[]{0, 250, 150, 250});
        manager.createNotificationChannel(channel);
    }

    /**
     * apply() writes to disk asynchronously, but the new values are visible at once to the getters
     * below in the same process.
     */
    public static void saveSettings(Context context, boolean enabled, int hour, int minute) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(KEY_ENABLED, enabled)
                .putInt(KEY_HOUR, hour)
                .putInt(KEY_MINUTE, minute)
                .apply();
    }

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static int getHour(Context context) {
        // 20 is returned when no hour has been saved yet, which pairs with the minute default of 0
        // to give 20:00.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_HOUR, 20);
    }

    public static int getMinute(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_MINUTE, 0);
    }
}
