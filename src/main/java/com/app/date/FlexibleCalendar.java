/*
 * A GregorianCalendar subclass that sets its own time from a string by trying several formats in a
 * fixed order: a millisecond count, a minute-precision ISO-style pattern, RFC 1123, RFC 1036, then
 * asctime. The first parser that succeeds wins. It can also format itself back to the ISO-style
 * form or RFC 1123. The three text formats are shared static SimpleDateFormat objects set to GMT,
 * and each use of one is guarded by synchronizing on that instance.
 */
package com.app.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("static-access")
public class FlexibleCalendar extends GregorianCalendar {
	/**
	 * Matches a four-digit year, month 0–12 and day 0–31 with optional leading zeros, hour 0–24
	 * and minute 0–59, with no seconds and a required trailing Z or z.
	 */
	private static final Pattern isoPattern = Pattern
			.compile("^([0-9]{4})-(0?[0-9]|1[0-2])-([0-2]?[0-9]|3[01])" +
					"[Tt]((?:[0-1]?[0-9])|(?:2[0-4])):([0-5]?[0-9])[Zz]$");

	public FlexibleCalendar() {

	}

	/**
	 * The calendar starts at the current time and is then overwritten by parse, so a string no
	 * format accepts makes the constructor throw.
	 */
	public FlexibleCalendar(String s) throws ParseException {
		parse(s);
	}

	/**
	 * Magic method that will try to parse the given string.
	 *
	 * @param s The "raw" date as string
	 */
	public void parse(String s) throws ParseException {
		/* UNIX timestamp */
		try {
			// Any string Long.parseLong accepts, negative numbers included, is read as
			// milliseconds since the epoch. An all-digit string therefore never reaches the other
			// formats.
			setTimeInMillis(Long.parseLong(s));
			return;
		} catch (NumberFormatException e) { /* nothing found */
		}

		/* ISO date */
		try {
			parseIso8601(s);
			return;
		} catch (ParseException e) { /* nothing found */
		}

		/* RFC1123 date */
		try {
			parseRfc1123(s);
			return;
		} catch (ParseException e) { /* nothing found */
		}

		/* RFC1036 date */
		try {
			parseRfc1036(s);
			return;
		} catch (ParseException e) { /* nothing found */
		}

		/* ANSI asctime() date */
		try {
			parseAsctime(s);
			return;
		} catch (ParseException e) { /* nothing found */
		}
		// Reached only after every parser has thrown; the reported error offset is always 0.
		throw new ParseException("Could not parse '" + s
				+ "' as unix timestamp (milliseconds)," 
				+ " iso8601, rfc1123, rfc1036 or asctime", 0);
	}

	public String toIso8601() {
		// The year is not padded, while the month, day, hour and minute go through padField.
		// Seconds and milliseconds are dropped, and the fields are read in the calendar's own time
		// zone.
		return "" + get(Calendar.YEAR) + "-" + padField(MONTH) + "-"
				+ padField(DAY_OF_MONTH) + "T" + padField(HOUR_OF_DAY) + ":"
				+ padField(MINUTE) + "Z"; 
	}

	public void parseIso8601(String s) throws ParseException {
		Matcher m = isoPattern.matcher(s);

		// Calendar months are zero-based, so group 2 has 1 subtracted. Seconds are set to 0 and
		// milliseconds cleared so no earlier value survives.
		if (m.matches()) {
			set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
					Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
					Integer.parseInt(m.group(5)), 0);
			set(MILLISECOND, 0);
		} else
			throw new ParseException("Could not parse " + s
					+ " as an ISO date", 0);
	}

	public String padField(int field) {
		// Adds 1 only for MONTH to undo the zero base, so MONTH 0 gives "01", while a day of 7
		// gives "07" and 12 gives "12".
		int f = get(field) + (field == MONTH ? 1 : 0);
		return f < 10 ? "0" + f : "" + f;
	}

	/**
	 * These formatters are shared static SimpleDateFormat instances; each is used only while
	 * holding its own lock.
	 */
	private static final SimpleDateFormat rfc1123Format = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

	private static final SimpleDateFormat rfc1036Format = new SimpleDateFormat(
			"EEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US);
	
	private static final SimpleDateFormat asctimeFormat = new SimpleDateFormat(
			"EEE MMM d HH:mm:ss yyyy", Locale.US);

	static {
		// Every two-digit year parsed by these formats is resolved into the hundred-year window
		// starting at January 1, 2000, for example "99" becomes 2099.
		Calendar c = Calendar.getInstance();
		c.set(2000, 0, 1, 0, 0);
		rfc1123Format.setTimeZone(TimeZone.getTimeZone("GMT"));
		rfc1123Format.set2DigitYearStart(c.getTime());
		rfc1036Format.setTimeZone(TimeZone.getTimeZone("GMT"));
		rfc1036Format.set2DigitYearStart(c.getTime());
		asctimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		asctimeFormat.set2DigitYearStart(c.getTime());
	}

	public String toRfc1123() {
		// SimpleDateFormat keeps internal state between calls, so each shared instance is only
		// used while holding its lock.
		synchronized (rfc1123Format) {
			return rfc1123Format.format(getTime());
		}
	}

	public void parseRfc1123(String s) throws ParseException {
		synchronized (rfc1123Format) {
			// SimpleDateFormat.parse(String) reads from the start of the string and can ignore
			// text left over after a full match.
			setTime(rfc1123Format.parse(s));
		}
	}

	public void parseRfc1036(String s) throws ParseException {
		synchronized (rfc1036Format) {
			setTime(rfc1036Format.parse(s));
		}
	}

	public void parseAsctime(String s) throws ParseException {
		synchronized (asctimeFormat) {
			setTime(asctimeFormat.parse(s));
		}
	}

}
