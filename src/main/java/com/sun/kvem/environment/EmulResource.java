package com.sun.kvem.environment;

import java.util.ResourceBundle;

/**
 * Locale-specific formatting of times and dates for the emulator display.
 */
public interface EmulResource {

    /**
     * Sets the bundle that the localized strings below are taken from.
     */
    void setBundle( ResourceBundle emulBundle );
    
    /**
     * Query the locale-specified time string.
     * @param hour the string representation of the hour
     * @param minute the string representation of the minute
     * @param second the string representation of the second
     * @param meridiem the string representation of the ampm suffix
     * @return the String
     */
    String getLocalizedTimeString(String hour, String minute, String second,
                                  String meridiem);

    /**
     * Determine the first day of the week.
     * @return the first day of the week
     */
    int getLocalizedFirstDayOfWeek();

    /**
     * True when the meridiem suffix follows the time in this locale rather than coming before it.
     */
    boolean isLocalizedAMPMafterTime();

    /**
     * Query the locale-specified date string.
     * @param dayOfWeek the string representation of the day of the week
     * @param day the string representation of the day of the month
     * @param month the string representation of the Calendar month
     * @param year the string representation of the 4-digit year
     * @return the String
     */
    String getLocalizedDateString(String dayOfWeek, String day, String month, String year);

    /**
     * All parts are passed as strings, with milliseconds as an extra field next to the date and
     * time.
     */
    String getLocalizedDateTimeString(String dayOfWeek, String day, String month, String year,
                                String hour, String minute, String second, String millis);
}
