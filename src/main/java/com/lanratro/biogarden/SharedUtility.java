package com.lanratro.biogarden;

import java.util.Date;

public class SharedUtility 
{
	/**
	 * Arguments are swapped so the result is never negative; neither Date is changed.
	 */
	public static int daysBetweenDates(Date d1, Date d2) 
	{
		if(d1.after(d2))
		{
			Date temp = d1;
			d1 = d2;
			d2 = temp;
		}
		
		// only a copy of the earlier date is moved to the start of its day, milliseconds too
		d1 = new Date(d1.getTime() / 1000 * 1000);
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
	     
	     // read on the wall clock, so a daylight saving change in between costs no hour
	     long difference =  (d2.getTime() - d2.getTimezoneOffset() * 60000L) - (d1.getTime() - d1.getTimezoneOffset() * 60000L);
	     // Division truncates: 36 hours apart gives 1 day.
	     long days = difference / (24 * 60 * 60 * 1000);

	     return (int)days;
	}

	/**
	 * daysBetweenDates with a sign: negative when d2 is before d1.
	 */
	public static int signedDaysBetweenDates(Date d1, Date d2) 
	{
		int days = daysBetweenDates(d1, d2);
		return d2.before(d1) ? -days : days;
	}
}
