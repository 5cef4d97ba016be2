/*
 * Holds one khatma record: its overall range, its werd (daily portion) range, the current
 * position, the reminder weekdays and alarm times, and the notification counters. A record is
 * filled either from a database Cursor row or through its setters. Dates are kept as
 * underscore-separated strings and turned into Calendar values by splitting them with getAlarm, so
 * both date getters share that parser. Weekdays are kept as a comma-separated list of numbers
 * counted from Saturday. getCalendarWeekDaysArray maps those numbers to Calendar constants, and
 * getExpectedDayCountBetweenDates uses that mapping to count scheduled days between two dates.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanvivex.android.mohafez.lite.R;

/**
 * Serializable so an instance can be written out whole; every field is a primitive or a String, so
 * all of them serialize along with it.
 */
public class Khatma implements Serializable {
	/**
	 * Row key, read from the _id column.
	 */
	private int id;

	private int bookmarkId;
	/**
	 * Holds a numeric index as text; getKhatmaTypeValue parses it to pick a label from the
	 * khatma_types string array, and an empty string means no type.
	 */
	private String khatmaType;
	private String khatmaOtherTitle;
	private int startSuraId;
	private String startSuraName;
	private int startVerseId;
	/**
	 * Not read by the Cursor constructor, so it stays 0 unless setStartPage is called; endPage and
	 * currentPage behave the same way.
	 */
	private int startPage;
	private int endSuraId;
	private String endSuraName;
	private int endVerseId;
	private int endPage;
	private int durationDays;
	private int doneDays;
	/**
	 * Stored as three numbers joined by underscores; getKhatmaStartDate hands them to Calendar.set
	 * as year, month and day, so the middle number is read as a zero-based month.
	 */
	private String khatmaStartDate;
	private int dailyAmount;
	private String dailyAmountType;
	private int werdStartSuraId;
	private String werdStartSuraName;
	private int werdStartVerseId;
	private int werdStartPage;
	private int werdEndSuraId;
	private String werdEndSuraName;
	private int werdEndVerseId;
	private int werdEndPage;
	/**
	 * Uses the same underscore-separated date format as khatmaStartDate and is parsed by
	 * getWerdDueDateAsDate.
	 */
	private String werdDueDate;
	private int currentSuraId;
	private String currentSuraName;
	private int currentVerseId;
	private int currentPage;
	/**
	 * Comma-separated day numbers from 0 to 6, where 0 is Saturday and 6 is Friday, as mapped in
	 * getCalendarWeekDaysArray.
	 */
	private String weekdays;
	private String alarmTime1;
	private String alarmTime2;
	private String alarmTime3;
	private int notificationId;
	private int notificationsCreated;
	private int totalNotifications;
	private boolean werdEndMsgShown;
	private boolean isSystemDefined;
	private boolean isActive;

	public Khatma() {
		super();
	}

	/**
	 * Reads each column by name from the row the cursor is positioned on, so the caller must move
	 * the cursor onto a row before constructing.
	 */
	public Khatma(Cursor c) {
		super();
		id= c.getInt(c.getColumnIndex("_id"));
		bookmarkId = c.getInt(c.getColumnIndex("bookmark_id"));
		khatmaType = c.getString(c.getColumnIndex("khatma_type"));
		khatmaOtherTitle = c.getString(c.getColumnIndex("khatma_other_title"));
		startSuraId = c.getInt(c.getColumnIndex("start_sura_id"));
		startSuraName = c.getString(c.getColumnIndex("start_sura_name"));
		startVerseId = c.getInt(c.getColumnIndex("start_verse_id"));
		endSuraId = c.getInt(c.getColumnIndex("end_sura_id"));
		endSuraName = c.getString(c.getColumnIndex("end_sura_name"));
		endVerseId = c.getInt(c.getColumnIndex("end_verse_id"));
		durationDays = c.getInt(c.getColumnIndex("duration_days"));
		doneDays = c.getInt(c.getColumnIndex("done_days"));
		khatmaStartDate = c.getString(c.getColumnIndex("khatma_start_date"));
		dailyAmount = c.getInt(c.getColumnIndex("daily_amount"));
		dailyAmountType = c.getString(c.getColumnIndex("daily_amount_type"));
		werdStartSuraId = c.getInt(c.getColumnIndex("werd_start_sura_id"));
		werdStartSuraName = c.getString(c.getColumnIndex("werd_start_sura_name"));
		werdStartVerseId = c.getInt(c.getColumnIndex("werd_start_verse_id"));
		werdStartPage = c.getInt(c.getColumnIndex("werd_start_page"));
		werdEndSuraId = c.getInt(c.getColumnIndex("werd_end_sura_id"));
		werdEndSuraName = c.getString(c.getColumnIndex("werd_end_sura_name"));
		werdEndVerseId = c.getInt(c.getColumnIndex("werd_end_verse_id"));
		werdEndPage = c.getInt(c.getColumnIndex("werd_end_page"));
		werdDueDate = c.getString(c.getColumnIndex("werd_due_date"));
		currentSuraId = c.getInt(c.getColumnIndex("current_sura_id"));
		currentSuraName = c.getString(c.getColumnIndex("current_sura_name"));
		currentVerseId = c.getInt(c.getColumnIndex("current_verse_id"));
		weekdays = c.getString(c.getColumnIndex("weekdays"));
		alarmTime1 = c.getString(c.getColumnIndex("alarm_time_1"));
		alarmTime2 = c.getString(c.getColumnIndex("alarm_time_2"));
		alarmTime3 = c.getString(c.getColumnIndex("alarm_time_3"));
		notificationId = c.getInt(c.getColumnIndex("notification_id"));
		notificationsCreated = c.getInt(c.getColumnIndex("notifications_created"));
		totalNotifications = c.getInt(c.getColumnIndex("total_notifications"));
		// Boolean flags come back from the database as integers; 0 becomes false and any other
		// value becomes true.
		werdEndMsgShown = c.getInt(c.getColumnIndex("werd_end_msg_shown")) == 0 ? false : true;
		isSystemDefined = c.getInt(c.getColumnIndex("is_system_defined")) == 0 ? false : true;
		isActive = c.getInt(c.getColumnIndex("is_active")) == 0 ? false : true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(int bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public String getKhatmaType() {
		return khatmaType;
	}

	public void setKhatmaType(String khatmaType) {
		this.khatmaType = khatmaType;
	}

	public String getKhatmaOtherTitle() {
		return khatmaOtherTitle;
	}

	public void setKhatmaOtherTitle(String khatmaOtherTitle) {
		this.khatmaOtherTitle = khatmaOtherTitle;
	}

	public int getStartSuraId() {
		return startSuraId;
	}

	public void setStartSuraId(int startSuraId) {
		this.startSuraId = startSuraId;
	}

	public String getStartSuraName() {
		return startSuraName;
	}

	public void setStartSuraName(String startSuraName) {
		this.startSuraName = startSuraName;
	}

	public int getStartVerseId() {
		return startVerseId;
	}

	public void setStartVerseId(int startVerseId) {
		this.startVerseId = startVerseId;
	}

	public int getEndSuraId() {
		return endSuraId;
	}

	public void setEndSuraId(int endSuraId) {
		this.endSuraId = endSuraId;
	}

	public String getEndSuraName() {
		return endSuraName;
	}

	public void setEndSuraName(String endSuraName) {
		this.endSuraName = endSuraName;
	}

	public int getEndVerseId() {
		return endVerseId;
	}

	public void setEndVerseId(int endVerseId) {
		this.endVerseId = endVerseId;
	}

	public int getDurationDays() {
		return durationDays;
	}

	public void setDurationDays(int durationDays) {
		this.durationDays = durationDays;
	}

	public int getDoneDays() {
		return doneDays;
	}

	public void setDoneDays(int doneDays) {
		this.doneDays = doneDays;
	}

	/**
	 * Returns the raw stored string, whereas getKhatmaStartDate parses it.
	 */
	public String getKhatmaStartDateString() {
		return khatmaStartDate;
	}
	/**
	 * Parses the stored start date into a Calendar set to midnight. A null or empty string, or any
	 * value that does not split into exactly three parts, yields the current date and time
	 * instead. For example, a value of the form Y_M_D becomes year Y, month index M and day D. A
	 * non-numeric part makes Integer.parseInt throw NumberFormatException.
	 */
	public Calendar getKhatmaStartDate() {
		Calendar rightNow ;
		if(khatmaStartDate == null || khatmaStartDate.equals("")) {
			rightNow = Calendar.getInstance();
		} else {
			List<String> dateArray = getAlarm(khatmaStartDate);
			rightNow = Calendar.getInstance(); //  this sets it to current date and time
			if(dateArray.size() == 3) {
				rightNow.set(Integer.parseInt(dateArray.get(0)), 
						Integer.parseInt(dateArray.get(1)), 
						Integer.parseInt(dateArray.get(2)));
				// Clears the time of day so the result compares by date alone; milliseconds keep
				// whatever value the current time had.
				rightNow.set(Calendar.HOUR_OF_DAY, 0);
				rightNow.set(Calendar.MINUTE, 0);
				rightNow.set(Calendar.SECOND, 0);
			}
		}
		return rightNow;
	}

	public void setKhatmaStartDate(String khatmaStartDate) {
		this.khatmaStartDate = khatmaStartDate;
	}

	public int getDailyAmount() {
		return dailyAmount;
	}

	public void setDailyAmount(int dailyAmount) {
		this.dailyAmount = dailyAmount;
	}

	public String getDailyAmountType() {
		return dailyAmountType;
	}

	public void setDailyAmountType(String dailyAmountType) {
		this.dailyAmountType = dailyAmountType;
	}

	public int getWerdStartSuraId() {
		return werdStartSuraId;
	}

	public void setWerdStartSuraId(int werdStartSuraId) {
		this.werdStartSuraId = werdStartSuraId;
	}

	public String getWerdStartSuraName() {
		return werdStartSuraName;
	}

	public void setWerdStartSuraName(String werdStartSuraName) {
		this.werdStartSuraName = werdStartSuraName;
	}

	public int getWerdStartVerseId() {
		return werdStartVerseId;
	}

	public void setWerdStartVerseId(int werdStartVerseId) {
		this.werdStartVerseId = werdStartVerseId;
	}

	public int getWerdEndSuraId() {
		return werdEndSuraId;
	}

	public void setWerdEndSuraId(int werdEndSuraId) {
		this.werdEndSuraId = werdEndSuraId;
	}

	public String getWerdEndSuraName() {
		return werdEndSuraName;
	}

	public void setWerdEndSuraName(String werdEndSuraName) {
		this.werdEndSuraName = werdEndSuraName;
	}

	public int getWerdEndVerseId() {
		return werdEndVerseId;
	}

	public void setWerdEndVerseId(int werdEndVerseId) {
		this.werdEndVerseId = werdEndVerseId;
	}

	public int getCurrentSuraId() {
		return currentSuraId;
	}

	public void setCurrentSuraId(int currentSuraId) {
		this.currentSuraId = currentSuraId;
	}

	public String getCurrentSuraName() {
		return currentSuraName;
	}

	public void setCurrentSuraName(String currentSuraName) {
		this.currentSuraName = currentSuraName;
	}

	public int getCurrentVerseId() {
		return currentVerseId;
	}

	public void setCurrentVerseId(int currentVerseId) {
		this.currentVerseId = currentVerseId;
	}

	public String getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(String weekdays) {
		this.weekdays = weekdays;
	}

	public String getAlarmTime1() {
		return alarmTime1;
	}

	public void setAlarmTime1(String alarmTime1) {
		this.alarmTime1 = alarmTime1;
	}

	public String getAlarmTime2() {
		return alarmTime2;
	}

	public void setAlarmTime2(String alarmTime2) {
		this.alarmTime2 = alarmTime2;
	}

	public String getAlarmTime3() {
		return alarmTime3;
	}

	public void setAlarmTime3(String alarmTime3) {
		this.alarmTime3 = alarmTime3;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public int getNotificationsCreated() {
		return notificationsCreated;
	}

	public void setNotificationsCreated(int notificationsCreated) {
		this.notificationsCreated = notificationsCreated;
	}

	public int getTotalNotifications() {
		return totalNotifications;
	}

	public void setTotalNotifications(int totalNotifications) {
		this.totalNotifications = totalNotifications;
	}

	public boolean getWerdEndMsgShown() {
		return werdEndMsgShown;
	}

	public void setWerdEndMsgShown(boolean werdEndMsgShown) {
		this.werdEndMsgShown = werdEndMsgShown;
	}

	public boolean isSystemDefined() {
		return isSystemDefined;
	}

	public void setSystemDefined(boolean isSystemDefined) {
		this.isSystemDefined = isSystemDefined;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public int getWerdStartPage() {
		return werdStartPage;
	}

	public void setWerdStartPage(int werdStartPage) {
		this.werdStartPage = werdStartPage;
	}

	public int getWerdEndPage() {
		return werdEndPage;
	}

	public void setWerdEndPage(int werdEndPage) {
		this.werdEndPage = werdEndPage;
	}

	public String getWerdDueDate() {
		return werdDueDate;
	}
	
	/**
	 * Parses the due date the same way as getKhatmaStartDate but without the empty check. A null
	 * due date gives an empty list and an empty string gives one part, so both cases fall through
	 * to the current date and time.
	 */
	public Calendar getWerdDueDateAsDate() {
		List<String> dateArray = getAlarm(werdDueDate);
		Calendar rightNow = Calendar.getInstance(); //  this sets it to current date and time
		if(dateArray.size() == 3) {
			rightNow.set(Integer.parseInt(dateArray.get(0)), 
					Integer.parseInt(dateArray.get(1)), 
					Integer.parseInt(dateArray.get(2)));
			rightNow.set(Calendar.HOUR_OF_DAY, 0);
			rightNow.set(Calendar.MINUTE, 0);
			rightNow.set(Calendar.SECOND, 0);
		}
		return rightNow;
	}

	public void setWerdDueDate(String werdDueDate) {
		this.werdDueDate = werdDueDate;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Parses khatmaType as an index into the khatma_types resource array and returns that label.
	 * An empty type gives an empty string, and an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getKhatmaTypeValue(Context context) {
		String[] khatmaTypesArray = context.getResources().getStringArray(R.array.khatma_types);
		return getKhatmaType().equals("") ? "" : khatmaTypesArray[Integer.parseInt(getKhatmaType())];
	}

	/**
	 * Splits weekdays on commas and keeps only the entries that parse as integers; blank or
	 * non-numeric entries are skipped silently. Example: "0,3,x" gives [0, 3].
	 */
	public List<Integer> getWeekdaysArray() {
		List<Integer> weekDaysArray = new ArrayList<Integer>();
		String [] daysArray = weekdays.split(","); 
		for (String day : daysArray) {
			try {
				weekDaysArray.add(Integer.parseInt(day));
			} catch (NumberFormatException e) {
			}
		}
		return weekDaysArray;
	}

	/**
	 * Converts the stored day numbers to Calendar.DAY_OF_WEEK constants with the week starting on
	 * Saturday: 0 maps to SATURDAY, 1 to SUNDAY, and so on up to 6 for FRIDAY. Numbers outside 0
	 * to 6 and non-numeric entries are dropped. Example: "0,1,6" gives [SATURDAY, SUNDAY, FRIDAY],
	 * which is [7, 1, 6].
	 */
	public List<Integer> getCalendarWeekDaysArray() {
		List<Integer> weekDaysArray = new ArrayList<Integer>();
		getWeekdaysArray();
		String [] daysArray = weekdays.split(","); 
		for (String day : daysArray) {
			try {
				int tmpDay = Integer.parseInt(day);
				switch(tmpDay) {
				case 0:
					weekDaysArray.add(Calendar.SATURDAY);
					break;
				case 1:
					weekDaysArray.add(Calendar.SUNDAY);
					break;	
				case 2:
					weekDaysArray.add(Calendar.MONDAY);
					break;	
				case 3:
					weekDaysArray.add(Calendar.TUESDAY);
					break;
				case 4:
					weekDaysArray.add(Calendar.WEDNESDAY);
					break;
				case 5:
					weekDaysArray.add(Calendar.THURSDAY);
					break;
				case 6:
					weekDaysArray.add(Calendar.FRIDAY);
				}
			} catch (NumberFormatException e) {
			}
		}
		return weekDaysArray;
	}

	/**
	 * Splits a string on underscores into its parts, in order; in this class it parses the stored
	 * date strings. A null input gives an empty list. Example: "7_30" gives ["7", "30"].
	 */
	public List<String> getAlarm(String time) {
		List<String> timeArray = new ArrayList<String>();
		String [] splittedTime = null;
		if(time != null){
			splittedTime = time.split("_");
			for(String segment: splittedTime){
				timeArray.add(segment);
			}
		}
		return timeArray;
	}

	/**
	 * Counts how many days fall on a selected weekday, from the earlier date up to but not
	 * including the later one. Both arguments are modified: their time of day is cleared to
	 * midnight, and the earlier one is advanced day by day until it reaches the later one. Callers
	 * that still need the original values should pass copies.
	 */
	public int getExpectedDayCountBetweenDates(Calendar c1, Calendar c2) {
			int count = 0;
			// Truncating both dates to midnight makes the loop step over whole days and keeps a
			// partial day from adding an extra iteration.
			c2.set(Calendar.HOUR_OF_DAY, 0);
			c2.set(Calendar.MINUTE, 0);
			c2.set(Calendar.SECOND, 0);
			c2.set(Calendar.MILLISECOND, 0);
			c1.set(Calendar.HOUR_OF_DAY, 0);
			c1.set(Calendar.MINUTE, 0);
			c1.set(Calendar.SECOND, 0);
			c1.set(Calendar.MILLISECOND, 0);
			
			long durationInMillis = c2.getTimeInMillis() - c1.getTimeInMillis();
			Calendar toCalendar ;
			Calendar fromCalendar;
			// The span in whole days decides which argument is the start. Equal dates take the
			// else branch, where the loop then runs zero times and the count is 0.
			if((durationInMillis / (1000 * 60 * 60 * 24)) > 0) { //c2 is after c1
				toCalendar = c2;
				fromCalendar = c1;
			} else { // c2 is before c1
				toCalendar = c1;
				fromCalendar = c2;
			}
			// Example: from a Monday to the following Monday with weekdays "2,4" (Monday and
			// Wednesday), the loop checks the seven days from Monday to Sunday and returns 2; the
			// ending Monday is not counted.
			while (fromCalendar.before(toCalendar)) {
				if (getCalendarWeekDaysArray() != null
						&& getCalendarWeekDaysArray().contains(
								fromCalendar.get(Calendar.DAY_OF_WEEK))) {
					count++;
				}
				// Adding to DATE rolls over month and year boundaries, so a range may span them.
				fromCalendar.add(Calendar.DATE, 1);
			}
			return count;
	}
}
