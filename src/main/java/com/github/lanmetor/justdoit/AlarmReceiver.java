/*
 * Schedules, cancels and handles the alarm broadcasts for ScheduleEvent reminders. setAlarm picks
 * start or cancel from the event's alarm flag. startAlarm hands AlarmManager a broadcast
 * PendingIntent keyed by the event id modulo 10000, repeating daily for repeating events. When the
 * broadcast arrives, onReceive reloads the event by id and posts a notification that opens
 * NotifyActivity. Scheduling and cancelling must build matching intents, with the same action and
 * request code, so AlarmManager treats them as the same alarm.
 */
package com.github.lanmetor.justdoit;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.NotificationCompat;

import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.ralnozo.template.base.util.ToastUtil;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * PendingIntent matching compares the action but not the extras, so every method here must use
     * this same action.
     */
    public static final String JUST_DO_IT_ALARM_ACTION = "JustDoItAlarmAction";
    /**
     * Extra that carries the event id from the scheduled intent to onReceive.
     */
    public static final String INTENT_KEY_ID="id";


    private static SharedPreferences sharedPreferences;

    /**
     * The same id modulo 10000 serves as both request code and notification id, so a later
     * notification for the same event replaces the earlier one instead of stacking.
     */
    private void showNotification(ScheduleEvent scheduleEvent, Context context) {

        Intent it = NotifyActivity.newIntent(context, scheduleEvent);
        // FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent with this code for the
        // new event data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (scheduleEvent.id % 10000),
                it,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.mipmap.icon)
                .setContentTitle("Just do it !")
                .setContentText(scheduleEvent.name);
        NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) (scheduleEvent.id % 10000), builder.build());

    }

    /**
     * Schedules a one-shot alarm at the given time and skips the completion and past-time checks
     * of the other overload; with the same action and code it replaces any alarm already set for
     * this event, repeating ones included.
     */
    public static void startAlarm(Context context, ScheduleEvent scheduleEvent,long timeInMilliseconds) {
        Intent intent = new Intent(JUST_DO_IT_ALARM_ACTION);
        intent.putExtra(INTENT_KEY_ID, scheduleEvent.id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (scheduleEvent.id % 10000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
    }

    /**
     * Only incomplete events are scheduled; a one-time event whose time has passed gets a toast
     * and no alarm.
     */
    public static void startAlarm(Context context, ScheduleEvent scheduleEvent) {
        if(!scheduleEvent.isComplete) {
            long timeInMilliseconds = DateUtil.getAlarmTime(scheduleEvent);
            // A past time for a repeating event moves forward by exactly one day, once, so a time
            // more than a day old stays past.
            if (timeInMilliseconds < System.currentTimeMillis())
                if (scheduleEvent.isRepeat) {
                    // Example: a repeating event due at 08:00, checked at 09:00, is first
                    // scheduled for 08:00 tomorrow.
                    timeInMilliseconds += DateUtil.DAY_MILISECOND;
                } else {
                    ToastUtil.showShortToast("提醒时间已过，请重新设置");
                    return;
                }

            Intent intent = new Intent(JUST_DO_IT_ALARM_ACTION);
            intent.putExtra(INTENT_KEY_ID, scheduleEvent.id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (scheduleEvent.id % 10000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
            if (scheduleEvent.isRepeat) {
                // Fires first at the computed time, then every DAY_MILISECOND after that.
                am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMilliseconds, DateUtil.DAY_MILISECOND, pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
            }
        }
    }

    /**
     * Flags 0 returns the existing PendingIntent with this action and code when there is one, and
     * cancel removes any alarm matching it.
     */
    public static void cancelAlarm(Context context, ScheduleEvent scheduleEvent) {
        Intent intent = new Intent(JUST_DO_IT_ALARM_ACTION);
        intent.putExtra(INTENT_KEY_ID, scheduleEvent.id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (scheduleEvent.id % 10000), intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    public static void setAlarm(Context context, ScheduleEvent scheduleEvent) {
        if (scheduleEvent.alarm) {
            startAlarm(context, scheduleEvent);
        } else {
            cancelAlarm(context, scheduleEvent);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields id 0, which is looked up like any other id; a null result, such
        // as a deleted event, posts nothing.
        long id = intent.getLongExtra(INTENT_KEY_ID, 0);
        ScheduleEvent scheduleEvent = ScheduleEventDao.getById(id);
        // A repeating alarm keeps firing until it is cancelled, so these checks keep completed
        // events and disabled alarms from notifying.
        if (scheduleEvent != null && !scheduleEvent.isComplete) {
            if (scheduleEvent.alarm)
                showNotification(scheduleEvent, context);
        }
    }
}
