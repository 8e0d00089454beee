/*
 * Converts calendar dates and hours to display strings.
 */
package com.alamkanak.view;

import java.util.Calendar;

public interface DateTimeInterpreter {
    String interpretDate(Calendar date);
    String interpretTime(int hour);
}
