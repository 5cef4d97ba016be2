package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The khatma planner's werd arithmetic and the weekday / alarm rules of its first reminder. */
@RunWith(RobolectricTestRunner.class)
public class KhatmaRulesTest {

	private TimeZone hostZone;

	/** Puts local time near noon, so that 12 AM has passed today and 11 PM has not; returns the host's zone. */
	static TimeZone toNoon() {
		TimeZone host = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%+03d:00", 12 - utcHour)));
		return host;
	}

	@Before
	public void atNoon() {
		hostZone = toNoon();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(hostZone);
	}

	/** The planner as the reader's drop on a verse opens it. */
	static AddBookmarkActivity planner(int page, int sura, int verse, int khatmaType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBookmarkActivity.class);
		intent.putExtra("type_extra", "Quraan");
		intent.putExtra("book_id_extra", 0);
		intent.putExtra("page_id_extra", page);
		intent.putExtra("article_id_extra", sura);
		intent.putExtra("verse_id_extra", verse);
		intent.putExtra("rewaya_id_extra", 1);
		AddBookmarkActivity add = Robolectric.buildActivity(AddBookmarkActivity.class, intent).setup().get();
		((Spinner) add.findViewById(R.id.spinner_khatma_type)).setSelection(khatmaType);
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}

	static void unit(AddBookmarkActivity add, int unit) {
		((Spinner) add.findViewById(R.id.spinner_werd_unit)).setSelection(unit);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the werd into its field and leaves it, as a user does. */
	static void typeWerd(AddBookmarkActivity add, int werd) {
		EditText field = (EditText) add.findViewById(R.id.tv_werd);
		field.setText(String.valueOf(werd));
		add.onFocusChange(field, false);
	}

	static void alarm(AddBookmarkActivity add, int slot, String hours, String minutes, boolean pm) {
		int[][] ids = { { R.id.tv_alarm1_hours, R.id.tv_alarm1_mins, R.id.spinner_alarm1_ampm },
				{ R.id.tv_alarm2_hours, R.id.tv_alarm2_mins, R.id.spinner_alarm2_ampm } };
		((EditText) add.findViewById(ids[slot - 1][0])).setText(hours);
		((EditText) add.findViewById(ids[slot - 1][1])).setText(minutes);
		((Spinner) add.findViewById(ids[slot - 1][2])).setSelection(pm ? 1 : 0);
	}

	/** Confirms the planner and reads back the stored khatma. */
	static Khatma save(AddBookmarkActivity add) {
		add.findViewById(R.id.confirm_add_bookmark).performClick();
		int id = shadowOf(add).getResultIntent().getIntExtra("bookmark_id_extra", -1);
		return DataBaseAccess.getInstance(add).loadKhatmaFromBookmarkId(id);
	}

	/** When the alarm of this khatma's bookmark is set to ring, or 0. */
	static long alarmOf(Context context, Khatma khatma) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("bookmark_id_extra", -1) == khatma.getBookmarkId())
				return alarm.triggerAtTime;
		}
		return 0;
	}

	/** Today plus some days, at the given time of day, to the minute. */
	static Calendar day(int plusDays, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plusDays);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	static String minute(long millis) {
		return String.format(Locale.ENGLISH, "%tF %<tR", millis);
	}

	static String minute(Calendar c) {
		return minute(c.getTimeInMillis());
	}

	static String dueDate(Calendar c) {
		return c.get(Calendar.YEAR) + "_" + c.get(Calendar.MONTH) + "_" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void werdEndFollowsTheUnit() throws Exception {
		TestApp.start();
		// 8 verses from al-Fatiha 5 run over into al-Baqara
		AddBookmarkActivity add = planner(1, 1, 5, 2);
		unit(add, 0);
		typeWerd(add, 8);
		Khatma k = save(add);
		assertEquals(8, k.getDailyAmount());
		assertEquals(2, k.getWerdEndSuraId());
		assertEquals(5, k.getWerdEndVerseId());
		// one part from page 1 ends with the first juz' (al-Baqara 141, page 21)
		k = save(planner(1, 1, 1, 2));
		assertEquals(30, k.getDurationDays());
		assertEquals(21, k.getWerdEndPage());
		assertEquals(141, k.getWerdEndVerseId());
		// one quarter ends on the verse before the next quarter begins
		add = planner(104, 4, 163, 2);
		unit(add, 2);
		k = save(add);
		assertEquals(4, k.getWerdEndSuraId());
		assertEquals(176, k.getWerdEndVerseId());
		add = planner(247, 12, 101, 2);
		unit(add, 2);
		k = save(add);
		assertEquals(13, k.getWerdEndSuraId());
		assertEquals(4, k.getWerdEndVerseId());
	}

	@Test
	public void daysSnapToWhatDividesThePagesLeft() throws Exception {
		TestApp.start();
		AddBookmarkActivity add = planner(1, 1, 1, 2);
		unit(add, 1);
		typeWerd(add, 200);
		// 604 pages: 200 a day does not divide them, the next werd that does is 302 (2 days)
		assertEquals("302", ((EditText) add.findViewById(R.id.tv_werd)).getText().toString());
		assertEquals("2", ((EditText) add.findViewById(R.id.tv_khatma_days)).getText().toString());
		// both numbers have room beside their buttons
		for (int id : new int[] { R.id.tv_khatma_days, R.id.tv_werd }) {
			EditText field = (EditText) add.findViewById(id);
			assertTrue(field.getWidth() > field.getTotalPaddingLeft() + field.getTotalPaddingRight()
					+ field.getPaint().measureText(field.getText().toString()));
		}
		add.findViewById(R.id.btn_increase_days).performClick();
		// 3 days would not divide them either: 4 days of 151 pages
		assertEquals("4", ((EditText) add.findViewById(R.id.tv_khatma_days)).getText().toString());
		add.findViewById(R.id.btn_decrease_days).performClick();
		assertEquals("2", ((EditText) add.findViewById(R.id.tv_khatma_days)).getText().toString());
		Khatma k = save(add);
		assertEquals(302, k.getDailyAmount());
		assertEquals(303, k.getWerdEndPage());
		// from page 2's basmala line (verse 0) the verses left are 2:1 to the end, 6229, a prime
		add = planner(2, 2, 0, 2);
		unit(add, 0);
		EditText days = (EditText) add.findViewById(R.id.tv_khatma_days);
		days.setText("2");
		add.onFocusChange(days, false);
		int werd = Integer.parseInt(((EditText) add.findViewById(R.id.tv_werd)).getText().toString());
		assertEquals(6229, Integer.parseInt(days.getText().toString()) * werd);
	}

	@Test
	public void firstReminderFollowsAlarmsAndWeekdays() throws Exception {
		Context app = TestApp.start().get().getApplicationContext();
		// 12 AM has passed today: the first reminder is tomorrow's
		AddBookmarkActivity add = planner(1, 1, 1, 2);
		alarm(add, 1, "12", "0", false);
		Khatma k = save(add);
		assertEquals(minute(day(1, 0, 0)), minute(alarmOf(app, k)));
		assertEquals(dueDate(day(1, 0, 0)), k.getWerdDueDate());
		// with a later alarm today, that one comes first
		add = planner(1, 1, 1, 2);
		alarm(add, 1, "12", "0", false);
		alarm(add, 2, "11", "15", true);
		k = save(add);
		assertEquals(minute(day(0, 23, 15)), minute(alarmOf(app, k)));
		assertEquals(6, k.getTotalNotifications());
		assertEquals(2, DataBaseAccess.getInstance(app).loadKhatmaFromBookmarkId(k.getBookmarkId()).getNotificationsCreated());
		// werd on the day after tomorrow only (boxes run Saturday .. Friday)
		add = planner(1, 1, 1, 2);
		int target = day(2, 0, 0).get(Calendar.DAY_OF_WEEK) % 7;
		int[] boxes = { R.id.cb_saturday, R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
				R.id.cb_thursday, R.id.cb_friday };
		for (int i = 0; i < 7; i++)
			((CheckBox) add.findViewById(boxes[i])).setChecked(i == target);
		alarm(add, 1, "7", "5", false);
		k = save(add);
		assertEquals(String.valueOf(target), k.getWeekdays());
		assertEquals(minute(day(2, 7, 5)), minute(alarmOf(app, k)));
		// al-Kahf on Fridays: the next Friday whose alarm is still ahead
		add = planner(1, 1, 1, 1);
		alarm(add, 1, "11", "0", true);
		k = save(add);
		Calendar friday = day(0, 23, 0);
		while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
			friday.add(Calendar.DATE, 1);
		assertEquals(minute(friday), minute(alarmOf(app, k)));
		assertEquals(18, k.getStartSuraId());
	}

	@Test
	public void anEditedKhatmaDropsAClearedAlarmAndTheFridayKhatmaKeepsFriday() throws Exception {
		Context app = TestApp.start().get().getApplicationContext();
		// the only alarm of a khatma cleared in the editor: no reminder is left
		AddBookmarkActivity add = planner(1, 1, 1, 2);
		alarm(add, 1, "7", "5", false);
		Khatma k = save(add);
		Intent intent = new Intent(app, AddBookmarkActivity.class);
		intent.putExtra("type_extra", "Quraan");
		intent.putExtra("edit_bookmark_id_extra", k.getBookmarkId());
		add = Robolectric.buildActivity(AddBookmarkActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		alarm(add, 1, "", "", false);
		add.findViewById(R.id.confirm_add_bookmark).performClick();
		k = DataBaseAccess.getInstance(app).loadKhatmaFromBookmarkId(k.getBookmarkId());
		assertEquals("", k.getAlarmTime1());
		assertEquals(0, k.getTotalNotifications());
		// Friday unticked on a regular khatma, then the al-Kahf khatma chosen: it is still on Fridays
		add = planner(1, 1, 1, 2);
		((CheckBox) add.findViewById(R.id.cb_friday)).setChecked(false);
		((Spinner) add.findViewById(R.id.spinner_khatma_type)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		alarm(add, 1, "11", "0", true);
		assertEquals("6", save(add).getWeekdays());
	}
}
