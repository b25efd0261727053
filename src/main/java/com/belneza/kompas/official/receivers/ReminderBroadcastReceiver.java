/*
 * Shows reminder dialogs from scheduled alarms and rebuilds the alarm schedule after the device
 * boots. A boot broadcast schedules reminders only when the REMINDER_FLAG resource is true; every
 * other broadcast, including the alarms set here, starts ReminderDialogActivity as a new task with
 * the content index carried in the intent. Alarm times are counted from a base timestamp kept in
 * the app's SharedPreferences.
 */
package com.belneza.kompas.official.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.Toast;

import com.belneza.kompas.official.R;
import com.belneza.kompas.official.elements.ReminderDialogActivity;

import java.util.Calendar;

public class ReminderBroadcastReceiver extends BroadcastReceiver {
    /**
     * Base for alarm request codes; the loop adds 1 to 20, giving 2234 to 2253, so each alarm gets
     * its own PendingIntent, since extras alone are not part of PendingIntent matching.
     */
    public static final int RequestCodeReminderReceiver = 2233;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() != null
                &&  intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (context.getResources().getBoolean(R.bool.REMINDER_FLAG)) {
                if(context.getResources().getBoolean(R.bool.DEBUG_MODE)){
                    Toast.makeText(context, "BOOT_COMPLETED Reminder dijalankan gan!", Toast.LENGTH_LONG).show();
                }
                setAlarmReminder(context);
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ReminderBroadcastReceiverTAG");
            Intent intentReminder = new Intent(context, ReminderDialogActivity.class);
            intentReminder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Forwards the alarm's content index, defaulting to 0 when the extra is absent.
            intentReminder.putExtra("dialogReminderContent", intent.getExtras().getInt("dialogReminderContent", 0));
            context.startActivity(intentReminder);
        }
    }

    public void setAlarmReminder(Context context) {
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context, ReminderBroadcastReceiver.class);
        Calendar cal=Calendar.getInstance();

        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.TAG), Context.MODE_PRIVATE);

        long LastAccessTimeStamp = settings.getLong("Prefs.Reminder.LastAccessTimeStamp", 0);
        // With no stored base, today at 20:00 is saved and then moved back two days, so the first
        // alarm, two days after the base, lands on today at 20:00.
        if(LastAccessTimeStamp == 0){
            setLastAccessTimeStamp(context);
            LastAccessTimeStamp = settings.getLong("Prefs.Reminder.LastAccessTimeStamp", 0);

            cal.setTimeInMillis(LastAccessTimeStamp);
            cal.add(Calendar.DATE, -2);

            LastAccessTimeStamp = cal.getTimeInMillis();
        }

        // Schedule 20 reminders: every 2 days at first, then every 30 days
        for( int counter = 1; counter < 21; counter ++){
            cal.setTimeInMillis(LastAccessTimeStamp);

            // Days after the base: counters 1 to 8 give 2, 4 ... 16, counter 9 gives 32, counter
            // 10 gives 62, and counter 20 gives 362.
            int timeOffset  = counter < 9 ? (counter * 2) : ((counter - 8) * 30) + 2;
            cal.add(Calendar.DATE, timeOffset);

            // The content index cycles 0 to 6: counter 1 gives 0, 7 gives 6, 8 gives 0 again. Each
            // alarm gets its own copy, so no PendingIntent holds the Intent the next pass changes.
            intent = new Intent(intent).putExtra("dialogReminderContent", (counter-1) % 7);

            PendingIntent pi=PendingIntent.getBroadcast(context,(counter + RequestCodeReminderReceiver),intent,0);

            // Alarms whose time has already passed are not set, so a late boot only schedules the
            // remaining ones.
            if(cal.getTimeInMillis() > System.currentTimeMillis()){
                am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            }
        }

    }

    /**
     * Stores the current date at 20:00:00.000 in the default time zone; commit writes before
     * returning, so the read that follows in setAlarmReminder sees the new value.
     */
    public void setLastAccessTimeStamp(Context context) {
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 20);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        SharedPreferences settings  = context.getSharedPreferences(context.getResources().getString(R.string.TAG), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("Prefs.Reminder.LastAccessTimeStamp", cal.getTimeInMillis());
        editor.commit();
    }

}
