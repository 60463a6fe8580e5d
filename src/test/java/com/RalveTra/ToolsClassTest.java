/*
 * Checks ToolsClass's time-zone conversions, day-level date comparison, seconds formatting and
 * compass naming. The JVM default zone is pinned to Asia/Shanghai (UTC+8, no daylight saving) so
 * each conversion gives a fixed result.
 */
package com.RalveTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ToolsClassTest {
	private final ToolsClass tools = new ToolsClass();
	private TimeZone saved;

	@Before
	public void shanghai() {
		// The previous default is kept so restore can put it back, because TimeZone.setDefault is
		// JVM-wide and would otherwise leak into later tests.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void convertsBetweenUtcAndLocalInBothForms() {
		// Adding eight hours to 16:30 UTC crosses midnight, giving 00:30 on the next day; the form
		// with seconds keeps its seconds.
		assertEquals("2026-12-10 00:30", tools.getStringToCal("2026-12-09 16:30"));
		assertEquals("2026-12-10 00:30:15", tools.getStringToCal("2026-12-09 16:30:15"));
		assertEquals("2026-12-09 16:30", tools.getStringToUTC("2026-12-10 00:30"));
		assertEquals("2026-12-09 16:00:00", tools.getStringToUTC("2026-12-10 00:00:00"));
		assertEquals("", tools.getStringToUTC(""));
	}

	@Test
	public void dateCompareIsAtDayPrecision() throws Exception {
		assertTrue(tools.DateCompare("2026-12-11", "2026-12-10 23:59:59"));
		// The same day with a later time of day does not count as after, so only the day is
		// compared.
		assertFalse(tools.DateCompare("2026-12-10", "2026-12-10 00:00:01"));
		assertFalse(tools.DateCompare("2026-12-09", tools.getCurrentTime()));
	}

	@Test
	public void secondsAndDirectionsAreFormatted() {
		// 3665 seconds is 1 hour, 1 minute and 5 seconds, each padded to two digits.
		assertEquals("01:01:05", tools.SecondToTime("3665"));
		assertEquals("00:00:00", tools.SecondToTime("0"));
		assertEquals("North", tools.returnDirection(RuntimeEnvironment.getApplication(), "350"));
		assertEquals("East", tools.returnDirection(RuntimeEnvironment.getApplication(), "90"));
		assertEquals("Southwest", tools.returnDirection(RuntimeEnvironment.getApplication(), "220"));
	}
}
