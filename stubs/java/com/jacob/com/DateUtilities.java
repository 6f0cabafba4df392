// Stand-in for JACOB's com.jacob.com.DateUtilities: OLE automation dates (days since 1899-12-30,
// a wall-clock time without a zone) to java.util.Date in this machine's zone.
package com.jacob.com;

import java.util.Date;
import java.util.TimeZone;

public class DateUtilities {
    public static Date convertWindowsTimeToDate(double comTime) {
        long wallClock = Math.round((comTime - 25569.0) * 86400000.0);
        return new Date(wallClock - TimeZone.getDefault().getOffset(wallClock));
    }
}
