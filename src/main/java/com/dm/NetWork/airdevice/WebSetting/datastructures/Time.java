/*
 * Pairs a time value with a zone string and provides static helpers that turn epoch milliseconds
 * into date, time and zone text.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Time {
	private static final String TAG = "Time";
	public String value;
	public String zone;// GMT+X:XX

	public Time() {

		value = "";
		zone = "";
	}

	public Time(String time, String zone) {
		this.value = time;
		this.zone = zone;
	}

	/**
	 * @desc: local time as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String changeFileTime(long mtime) {
		DateFormat tformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date tdate = new Date(mtime);
		return tformat.format(tdate);
	}

	/**
	 * Uses the same pattern as changeFileTime but is fixed to UTC, so the result does not depend
	 * on the device's zone.
	 */
	public static String getGMTString(long mtime) {
		DateFormat tformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date tdate = new Date(mtime);
		tformat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return tformat.format(tdate);
	}

	/**
	 * Builds "GMT±H:MM" from the local offset at the given instant. getTimezoneOffset returns
	 * minutes behind UTC, so the value is negated. For UTC+5:30 it returns -330, zone becomes 330,
	 * hour 5 and minute 30, giving "GMT+5:30".
	 */
	public static String getZoneString(long mtime) {
		String GMT, temp;
		int zone, hour, minute;
		Date tdate = new Date(mtime);
		zone = tdate.getTimezoneOffset() * (-1);

		if (zone >= 0) {
			GMT = "GMT+";
		} else {
			GMT = "GMT-";
			// The sign goes into the prefix, so the division and remainder below work on a
			// positive count.
			zone = zone * (-1);
		}

		hour = zone / 60;
		minute = zone % 60;

		if (minute == 0) {
			temp = GMT + zone / 60 + ":" + "00";
		} else {
			temp = GMT + zone / 60 + ":" + minute;
		}

		return temp;

	}

	/**
	 * @desc: local date as "yyyyMMdd"
	 */
	public static String getCurDate(long mtime) {
		DateFormat tformat = new SimpleDateFormat("yyyyMMdd");
		Date tdate = new Date(mtime);
		return tformat.format(tdate);
	}

}
