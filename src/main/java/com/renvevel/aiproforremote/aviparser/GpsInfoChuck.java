/*
 * Holds one GPS record as readGPS fills it: raw latitude and longitude before degree conversion,
 * and a UTC time kept as separate bytes.
 */
package com.renvevel.aiproforremote.aviparser;

public class GpsInfoChuck {
    public double dwLat;
    public double dwLon;
    public double dwDirection;
    public int dummy;
    public NMEATIME sUTC = new NMEATIME();

    public class NMEATIME {
        public byte iYear;
        public byte iMon;
        public byte iDay;
        public byte iHour;
        public byte iMin;
        public byte iSec;
        public byte iHsec;
    }

}
