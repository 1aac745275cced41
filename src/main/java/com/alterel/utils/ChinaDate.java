/*
 * today_nongli finds the new moons that begin the 11th months on either side of today, counts
 * months forward from the first of them to today, and formats the month and day in Chinese. All
 * days are whole days since 1970-01-01, and astronomical times are shifted to Beijing time before
 * flooring.
 */
package com.alterel.utils;

import java.util.Calendar;

/**
 * Today's date in the Chinese lunar calendar, worked out from the calendar's rules: a month starts
 * on the day (Beijing time) of a new moon, the month holding the winter solstice is the 11th, and
 * in a year of 13 months from one 11th month to the next the first month without a major solar
 * term is the leap month. New moons after Meeus (ch. 49), the sun's longitude after Meeus (ch. 25).
 */
public class ChinaDate {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final double SYNODIC = 29.530588861;
    /** Julian day at 1970-01-01 00:00 UT */
    private static final double EPOCH = 2440587.5;

    /** e.g. "六月初八", "闰二月十五", "腊月廿九" */
    public static String today_nongli() {
        Calendar c = Calendar.getInstance();
        // Today is counted in the device's local time, including daylight saving.
        int day = (int) Math.floor((c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000.0);
        int year = c.get(Calendar.YEAR);
        int k = lunationOf(solsticeDay(year - 1));
        int kNext = lunationOf(solsticeDay(year));
        // Once this year's 11th month has begun, the count starts from it, and the following 11th
        // month comes from next year's solstice.
        if (day >= newMoonDay(kNext)) {
            k = kNext;
            kNext = lunationOf(solsticeDay(year + 1));
        }
        boolean leapYear = kNext - k == 13;
        int month = 11;
        boolean leap = false;
        int i = k + 1;
        // In a 13-month span, the first month without a major term repeats the previous number as
        // a leap month. Other months count on, with 12 wrapping to 1 as 12 % 12 + 1.
        for (; newMoonDay(i) <= day; i++) {
            if (leapYear && noMajorTerm(i)) {
                leapYear = false;
                leap = true;
            } else {
                month = month % 12 + 1;
                leap = false;
            }
        }
        int d = day - newMoonDay(i - 1) + 1;
        // d = 8 gives 初 plus DIGITS[7], that is 初八; d = 15 gives 十五; 20 and 30 are written out in
        // full.
        String dayText = d == 20 ? "二十" : d == 30 ? "三十" : new String[] {"初", "十", "廿"}[(d - 1) / 10] + DIGITS[(d - 1) % 10];
        return (leap ? "闰" : "") + MONTHS[month - 1] + "月" + dayText;
    }

    /** Day (days since 1970-01-01, Beijing time) of new moon number k, k = 0 at 2000-01-06. */
    private static int newMoonDay(int k) {
        double t = k / 1236.85;
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        double m = Math.toRadians(2.5534 + 29.10535670 * k - 0.0000014 * t * t);
        double mm = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t + 0.00001238 * t * t * t);
        double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t - 0.00000227 * t * t * t);
        double om = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t * t);
        double jde = 2451550.09766 + SYNODIC * k + 0.00015437 * t * t
                - 0.40720 * Math.sin(mm) + 0.17241 * e * Math.sin(m) + 0.01608 * Math.sin(2 * mm)
                + 0.01039 * Math.sin(2 * f) + 0.00739 * e * Math.sin(mm - m) - 0.00514 * e * Math.sin(mm + m)
                + 0.00208 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(mm - 2 * f) - 0.00057 * Math.sin(mm + 2 * f)
                + 0.00056 * e * Math.sin(2 * mm + m) - 0.00042 * Math.sin(3 * mm) + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * mm - m) - 0.00017 * Math.sin(om);
        // For k = 0 the mean term gives 2451550.09766 - 2440587.5 + 0.333, about 10962.93, hence
        // day 10962.
        return (int) Math.floor(jde - EPOCH + 8 / 24.0);
    }

    /** Number of the new moon that starts the month holding the given day. */
    private static int lunationOf(int day) {
        // Starts one above the mean-lunation estimate so that only downward steps are needed, and
        // ends at the largest k whose new moon is not after day.
        int k = (int) Math.floor((day + EPOCH - 2451550.09766) / SYNODIC) + 1;
        while (newMoonDay(k) > day) {
            k--;
        }
        return k;
    }

    /** Apparent longitude of the sun in degrees at Julian day jd. */
    private static double sunLongitude(double jd) {
        double t = (jd - 2451545) / 36525;
        double m = Math.toRadians(357.52911 + 35999.05029 * t);
        double l = 280.46646 + 36000.76983 * t + (1.914602 - 0.004817 * t) * Math.sin(m)
                + 0.019993 * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m)
                - 0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * t));
        // Java's % keeps the sign, so -10 becomes 350 and 370 becomes 10.
        return (l % 360 + 360) % 360;
    }

    /** Day (Beijing time) of the winter solstice (sun at 270 degrees) of the given year. */
    private static int solsticeDay(int year) {
        double jd = 2451900.07 + 365.2422 * (year - 2000);
        for (int i = 0; i < 3; i++) {
            // 58.13 is 365.2422 / 2π, which turns a small angular gap into days: at 269° one step
            // adds about 1.015 days.
            jd += 58.13 * Math.sin(Math.toRadians(270 - sunLongitude(jd)));
        }
        return (int) Math.floor(jd - EPOCH + 8 / 24.0);
    }

    /** Whether month k passes no multiple of 30 degrees of the sun's longitude (a major term). */
    private static boolean noMajorTerm(int k) {
        // Compares the 30° sectors at Beijing midnight of this month's first day and the next
        // month's first day. For example, 295° and 320° fall in sectors 9 and 10, so that month
        // has a term.
        return (int) (sunLongitude(newMoonDay(k) + EPOCH - 8 / 24.0) / 30)
                == (int) (sunLongitude(newMoonDay(k + 1) + EPOCH - 8 / 24.0) / 30);
    }
}
