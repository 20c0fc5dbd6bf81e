/*
 * Shared static pedometer settings: the date pattern, the locale's first weekday, the first day of
 * the month and mutable step-counter and timing state.
 */
package com.zenmevan.weightbmiwatch.pedometer;

import java.util.Calendar;

public class PedometerConstants {
	public static String dateFormat = "yyyy-MM-dd";
	public static int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	public static int firstDayOfMonth = 1;
	
	public static int mCounterSteps = 0;
    public static int mSteps = 0;
    public static int mPreviousCounterSteps = 0;
    public static long mPreviousStepTimeInMil = 0;
    public static long activeStepTimeInMil = 0;
}
