/*
 * Plain holder for a date and time split into six integer fields.
 */
package com.quarelia.sqlitemasterpro2;

class DateTimeMy {
    public int iYear;
    public int iMonth;
    public int iDay;
    public int iHr;
    public int iMin;
    public int iSec;
}
