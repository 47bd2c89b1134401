package com.quarelia.sqlitemasterpro2.util;

import java.util.Date;

/**
 * Callback from the date and time pickers to the screen that schedules a job.
 */
public interface DateTimeOps {
	Date GetCurrentDate();
	void SetCurrentDate(Date d);
	void SetCurrentTime(int h, int m, int s);
}
