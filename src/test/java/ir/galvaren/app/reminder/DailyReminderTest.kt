/*
 * Tests the daily reminder against Robolectric's AlarmManager and NotificationManager shadows. One
 * test schedules at the current minute, fires the alarm's PendingIntent and checks the
 * notification and the rearmed alarm. Another cancels and checks what stays saved.
 */
package ir.galvaren.app.reminder

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.DailyReminderManager
import ir.galvaren.app.GalvarenApp
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DailyReminderTest {
    private val app = ApplicationProvider.getApplicationContext<GalvarenApp>()
    /**
     * This is the shadow of the system AlarmManager, used to read the next scheduled alarm.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun firedReminderPostsItsNotificationAndArmsTheNextDay() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val now = Calendar.getInstance()
        // Schedules for the hour and minute read from the clock now.
        DailyReminderManager.scheduleDailyReminder(app, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
        val first = alarms.peekNextScheduledAlarm()!!
        // The minute has begun already, so the first reminder is tomorrow's.
        assertTrue(first.triggerAtTime > System.currentTimeMillis())

        // Sending the PendingIntent delivers its broadcast, and idling the main looper runs the
        // receiver.
        first.operation!!.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, posted.size)
        val next = alarms.peekNextScheduledAlarm()!!
        // The clock has not moved, so the rearmed alarm falls at the same time: tomorrow at this
        // minute.
        assertEquals(first.triggerAtTime, next.triggerAtTime)
        assertTrue(DailyReminderManager.isEnabled(app))
    }

    @Test
    fun cancelRemovesTheAlarmAndDisablesTheReminder() {
        DailyReminderManager.scheduleDailyReminder(app, 20, 0)
        DailyReminderManager.cancelDailyReminder(app)
        assertNull(alarms.peekNextScheduledAlarm())
        assertFalse(DailyReminderManager.isEnabled(app))
        // Cancelling disables the reminder but keeps the saved hour.
        assertEquals(20, DailyReminderManager.getHour(app))
    }
}
