package ir.galvaren.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the one-shot daily reminder alarm, and the boot broadcast, since alarms do not survive
 * a reboot.
 */
public class DailyReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DailyReminderManager.ACTION_REMINDER.equals(action)) {
            DailyReminderManager.showNotification(context, false);
            // The saved time has just passed, so this arms tomorrow's reminder.
            rearm(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) && DailyReminderManager.isEnabled(context)) {
            rearm(context);
        }
    }

    private static void rearm(Context context) {
        DailyReminderManager.scheduleDailyReminder(
                context, DailyReminderManager.getHour(context), DailyReminderManager.getMinute(context));
    }
}
