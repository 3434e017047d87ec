package com.lanratro.biogarden;

import java.util.Date;

public class SharedUtility 
{
	/**
	 * Arguments are swapped so the result is never negative; the earlier Date is changed in place.
	 */
	public static int daysBetweenDates(Date d1, Date d2) 
	{
		if(d1.after(d2))
		{
			Date temp = d1;
			d1 = d2;
			d2 = temp;
		}
		
		// only the earlier date is moved to the start of its day
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
	     
	     long difference =  d2.getTime() - d1.getTime();
	     // Division truncates: 36 hours apart gives 1 day.
	     long days = difference / (24 * 60 * 60 * 1000);

	     return (int)days;
	}
}
