package com.json.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The pattern, or else the date and time styles, that a date factory formats with.
 */
public final class DateFormatSpec {
	private final String pattern;
	private final int dateStyle;
	private final int timeStyle;

	public DateFormatSpec(String pattern) {
		this(pattern, DateFormat.DEFAULT, DateFormat.DEFAULT);
	}

	public DateFormatSpec(int dateStyle, int timeStyle) {
		this(null, dateStyle, timeStyle);
	}

	private DateFormatSpec(String pattern, int dateStyle, int timeStyle) {
		this.pattern = pattern;
		this.dateStyle = dateStyle;
		this.timeStyle = timeStyle;
	}

	/**
	 * A new format on each call, since a DateFormat is not safe to share between threads.
	 */
	public DateFormat newFormat() {
		if (pattern != null) {
			return new SimpleDateFormat(pattern, Locale.US);
		}
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US);
	}
}
