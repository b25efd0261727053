/*
 * Checks the reminder alarms. Leaving MainActivity or MainTopicActivity, or a boot broadcast, sets
 * twenty alarms at 20:00 on fixed days counted from the stored last access, and a fired alarm
 * opens ReminderDialogActivity with one of the reminder texts. scheduled reads Robolectric's alarm
 * list sorted by trigger time and can cancel every alarm in it, so each step starts with no
 * alarms. today20 builds the expected 20:00 times in the default time zone. The schedule test
 * calls ReminderBroadcastReceiver.setAlarmReminder directly for several stored last-access days
 * and works out which alarms should still lie ahead.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.belneza.kompas.official.elements.ReminderDialogActivity;
import com.belneza.kompas.official.receivers.ReminderBroadcastReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Preference key for the last access, kept as a millisecond time in the preferences file named
	 * by R.string.TAG.
	 */
	private static final String LAST_ACCESS = "Prefs.Reminder.LastAccessTimeStamp";
	private Application app;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** The alarms set, earliest first; cancels them when asked to. */
	private List<ScheduledAlarm> scheduled(boolean cancel) {
		// Copied before sorting, because cancel below removes alarms from the shadow's own list.
		List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>(shadowOf(alarms).getScheduledAlarms());
		list.sort((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
		for (int i = 0; cancel && i < list.size(); i++) {
			alarms.cancel(list.get(i).operation);
		}
		return list;
	}

	/**
	 * 20:00:00.000 on the day that lies the given number of days from today, in the default time
	 * zone; for example, -40 gives 20:00 forty days ago.
	 */
	private static long today20(int days) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 20);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, days);
		return cal.getTimeInMillis();
	}

	@Test
	public void leavingTheHomeListSchedulesRemindersThatOpenTheDialog() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		// Leaving the home list stores today at 20:00 as the last access, not the moment of
		// leaving.
		assertEquals(today20(0), app.getSharedPreferences(app.getString(R.string.TAG), 0).getLong(LAST_ACCESS, 0));
		// Cancelled once counted, so the next activity's alarms are counted on their own.
		assertEquals(20, scheduled(true).size());

		Robolectric.buildActivity(MainTopicActivity.class).setup().pause().stop();
		assertEquals(20, scheduled(true).size());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		List<ScheduledAlarm> set = scheduled(false);
		// Not cancelled this time, because the alarms below are fired.
		assertEquals(20, set.size());

		// the third alarm: the third text; Open starts the app at the splash
		shadowOf(alarms).fireAlarm(set.get(2));
		ShadowLooper.idleMainLooper();
		// The alarm's broadcast starts the dialog through the application, so the dialog's intent
		// is taken from the app's started activities.
		ReminderDialogActivity dialog = Robolectric.buildActivity(ReminderDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.dialog_reminder_content_3), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.button_ok).performClick();
		assertEquals(KompasSplashScreenActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		// Cancel only closes it
		shadowOf(alarms).fireAlarm(set.get(0));
		ShadowLooper.idleMainLooper();
		dialog = Robolectric.buildActivity(ReminderDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		dialog.findViewById(R.id.button_cancel).performClick();
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void reminderScheduleDaysAndTexts() throws Exception {
		// Days after the last access, each at 20:00: every second day up to 16, then every 30 days
		// from 32 to 362. Alarm i carries text index i % 7; for example, day 32 is i = 8, so text
		// 1.
		int[] days = { 2, 4, 6, 8, 10, 12, 14, 16, 32, 62, 92, 122, 152, 182, 212, 242, 272, 302, 332, 362 };
		ReminderBroadcastReceiver receiver = new ReminderBroadcastReceiver();
		// last access today, 40 days ago, a year ago: only the alarms still ahead, counted from it;
		// none stored (2): today is stored, and the schedule counts from two days before it
		for (int base : new int[] { 0, -40, -361, -400, 2 }) {
			SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.TAG), 0);
			if (base == 2) {
				prefs.edit().remove(LAST_ACCESS).commit();
				base = -2;
			} else {
				prefs.edit().putLong(LAST_ACCESS, today20(base)).commit();
			}
			receiver.setAlarmReminder(app);
			// The receiver writes the last access back: today when none was stored, otherwise the
			// stored value unchanged.
			assertEquals(today20(base == -2 ? 0 : base), prefs.getLong(LAST_ACCESS, 0));
			List<ScheduledAlarm> set = scheduled(true);
			int first = 0;
			// Alarms whose time has passed are skipped. For example, with base -40, days 2 to 32
			// fall on or before day -8, so first is 9 and 11 alarms remain, the earliest 22 days
			// ahead; base -400 leaves none.
			while (first < days.length && today20(base + days[first]) <= System.currentTimeMillis()) {
				first++;
			}
			assertEquals("base " + base, days.length - first, set.size());
			for (int i = first; i < days.length; i++) {
				ScheduledAlarm alarm = set.get(i - first);
				assertEquals(today20(base + days[i]), alarm.triggerAtTime);
				// The text index keeps the alarm's place in the full schedule, not its place among
				// the alarms that remain.
				assertEquals(i % 7, shadowOf(alarm.operation).getSavedIntent().getIntExtra("dialogReminderContent", -1));
			}
		}
	}
}
